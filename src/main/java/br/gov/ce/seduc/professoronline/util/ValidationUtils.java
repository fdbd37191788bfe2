package br.gov.ce.seduc.professoronline.util;

import android.content.Context;
import android.widget.TextView;

import br.gov.ce.seduc.professoronline.R;

public class ValidationUtils {

    /**
     * A blank field gets the required-field error and false; a filled one loses its error.
     */
    public static boolean validRequired(Context context, TextView field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(context.getString(R.string.campo_obrigatorio));
            return false;
        }
        field.setError(null);
        return true;
    }
}
