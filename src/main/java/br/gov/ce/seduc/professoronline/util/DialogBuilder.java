package br.gov.ce.seduc.professoronline.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import br.gov.ce.seduc.professoronline.R;

public class DialogBuilder<T> extends AlertDialog.Builder {

    public interface Callback<T> {
        void onSelected(T item);
    }

    public DialogBuilder(Context context) {
        super(context);
    }

    /**
     * Shows the lines as a plain list under the title set before, with an OK button to close it.
     */
    public void showListDialog(List<String> itens) {
        setItems(itens.toArray(new String[0]), null);
        setPositiveButton(R.string.ok, null);
        show();
    }

    /**
     * Shows the items by toString() with the selected one marked; a tap closes the dialog and
     * hands the tapped item to the callback.
     */
    public void showRadioButtonDialog(List<T> itens, T selected, Callback<T> callback) {
        String[] labels = new String[itens.size()];
        for (int i = 0; i < itens.size(); i++) {
            labels[i] = String.valueOf(itens.get(i));
        }
        setSingleChoiceItems(labels, itens.indexOf(selected), (dialog, which) -> {
            dialog.dismiss();
            callback.onSelected(itens.get(which));
        });
        show();
    }
}
