package br.gov.ce.seduc.professoronline.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerUtils {

    /**
     * Shows the items by toString(), the first one selected; a null list empties the spinner.
     */
    public static <T> void popularSpinner(Context context, Spinner spinner, List<T> itens) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                itens != null ? itens : new ArrayList<>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The selected item, or null when the spinner is empty.
     */
    public static Object getSelectedItem(Spinner spinner) {
        return spinner.getSelectedItem();
    }
}
