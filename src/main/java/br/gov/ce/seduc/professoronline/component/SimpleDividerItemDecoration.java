package br.gov.ce.seduc.professoronline.component;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A line under each row of a vertical list, drawn with the theme's list divider.
 */
public class SimpleDividerItemDecoration extends DividerItemDecoration {

    public SimpleDividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
