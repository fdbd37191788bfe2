/*
 * Keeps the full list in itens, while the ArrayAdapter holds a separate copy that every filtering
 * clears and refills. The filter normalizes both the typed text and each item's text, then keeps
 * the items whose text contains the typed text. Because filtering always starts from itens, a
 * narrowed result never shrinks later searches.
 */
package br.gov.ce.seduc.professoronline.adapter.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of an AutoCompleteTextView: the items whose text (toString) contains what was typed,
 * ignoring case and accents. The list given is only read; the adapter filters a copy of it.
 */
public class CustomAutoCompleteAdapter<T> extends ArrayAdapter<T> {
    /**
     * Source of every search; it is read but never modified here.
     */
    private final List<T> itens;

    public CustomAutoCompleteAdapter(Context context, List<T> itens) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(itens));
        this.itens = itens;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes "", and every text contains "", so all items are
                // suggested.
                String busca = normalizar(constraint);
                List<T> encontrados = new ArrayList<>();
                for (T item : itens) {
                    // Both sides are normalized, so "Joao" finds "João" and "JOÃO".
                    if (normalizar(item.toString()).contains(busca)) {
                        encontrados.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = encontrados;
                results.count = encontrados.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown copy is emptied and refilled with only the matches; itens is
                // untouched.
                clear();
                addAll((List<T>) results.values);
            }
        };
    }

    private static String normalizar(CharSequence texto) {
        // NFD splits accented letters into a base letter plus combining marks, and \p{M} removes
        // the marks, so "Ção" becomes "Cao" before lowercasing.
        String semAcento = Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Locale.ROOT keeps lowercasing the same whatever the device's language.
        return semAcento.toLowerCase(Locale.ROOT).trim();
    }
}
