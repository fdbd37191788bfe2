/*
 * Checks whether the installed app is too old. getVersao is queued through Retrofit, and when the
 * answer's versao_minima is above the installed versionName, a dialog that cannot be dismissed
 * sends the user to the store page and finishes the activity. Versions are compared as
 * dot-separated integers.
 */
package br.gov.ce.seduc.professoronline.service.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.factory.RestFactory;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppService {
    private final Context context;

    public AppService(Context context) {
        this.context = context;
    }

    /**
     * Asks the server for the lowest version still accepted; when the installed one is older, the
     * user is asked to update (the store opens and the screen closes). Offline, nothing happens.
     */
    public void checkVersion(Activity activity) {
        RestFactory.getApi(context).getVersao().enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // Only a successful answer is checked; comparar is negative when the installed
                // version is lower. For example, installed 1.2 against minimum 1.10 gives 2 - 10 =
                // -8, so the dialog shows.
                if (response.isSuccessful() && comparar(getVersaoInstalada(), response.body().get("versao_minima")) < 0) {
                    // With setCancelable(false) and a single button, the user cannot close the
                    // dialog and keep using the screen.
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.atualizacao_necessaria)
                            .setCancelable(false)
                            .setPositiveButton(R.string.atualizar, (dialog, which) -> {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + activity.getPackageName())));
                                activity.finish();
                            })
                            .show();
                }
            }

            // A network failure is ignored, so users without a connection keep using the app.
            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
            }
        });
    }

    private String getVersaoInstalada() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found; if the lookup fails, it surfaces as
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares dotted versions number by number ("1.10" is after "1.9").
     */
    private static int comparar(String versao, String outra) {
        String[] a = versao.split("\\.");
        String[] b = outra.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so 1.2 and 1.2.0 compare equal; a part that is not a
            // number makes parseInt throw NumberFormatException.
            int diferenca = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diferenca != 0) {
                return diferenca;
            }
        }
        return 0;
    }
}
