/*
 * Collects a multi-selection. The constructor builds an AlertDialog from one label and one checked
 * flag per item, and the check callback keeps the flag array in step with taps. OK walks the array
 * and hands the ticked items, in list order, to the listener. The cancel button and a back or
 * outside dismissal both report onCancel.
 */
package br.gov.ce.seduc.professoronline.component;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import br.gov.ce.seduc.professoronline.R;

/**
 * A dialog listing the items by toString() with a check box each. It is built once, so the
 * ticks stay as the user left them each time show() is called again.
 */
public class MultiChoiceListDialog<T> {

    public interface MultiChoiceListener<T> {
        void onOkay(List<T> items);

        void onCancel();
    }

    private final AlertDialog dialog;

    public MultiChoiceListDialog(Context context, @StringRes int title, List<T> items, MultiChoiceListener<T> listener) {
        String[] labels = new String[items.size()];
        // Both the check callback and the OK handler capture this one array, so the state that OK
        // reads is exactly what the taps left.
        boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // String.valueOf renders a null item as "null" instead of throwing.
            labels[i] = String.valueOf(items.get(i));
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // Built in list order, so ticking item 3 and then item 1 gives [item 1, item
                    // 3]. With nothing ticked, an empty list is still passed to onOkay.
                    List<T> selecionados = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (checked[i]) {
                            selecionados.add(items.get(i));
                        }
                    }
                    listener.onOkay(selecionados);
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
