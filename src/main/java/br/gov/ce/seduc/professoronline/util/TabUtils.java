package br.gov.ce.seduc.professoronline.util;

import android.content.Context;
import android.widget.TabHost;

public class TabUtils {

    /**
     * Adds a tab whose tag is the given tag (read back by the OnTabChangeListener) showing the
     * view contentId of the TabHost's tabcontent.
     */
    public static void addTab(Context context, String tag, int contentId, String titulo, TabHost tabHost) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        spec.setIndicator(titulo);
        spec.setContent(contentId);
        tabHost.addTab(spec);
    }
}
