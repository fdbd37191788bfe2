/*
 * Toggles a loading view: showLoading sets visibility directly and so needs the UI thread, while
 * hideLoading posts through runOnUiThread, so a worker thread may call it.
 */
package br.gov.ce.seduc.professoronline.util;

import android.app.Activity;
import android.view.View;

public class LoadingUtils {

    public static void showLoading(View loading) {
        loading.setVisibility(View.VISIBLE);
    }

    public static void hideLoading(Activity activity, View loading) {
        activity.runOnUiThread(() -> loading.setVisibility(View.GONE));
    }
}
