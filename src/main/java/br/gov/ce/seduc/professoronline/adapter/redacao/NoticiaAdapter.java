/*
 * Feeds the given news list to list_noticia rows through ArrayAdapter, which works on that list,
 * so the adapter's add, remove and clear change what is shown.
 */
package br.gov.ce.seduc.professoronline.adapter.redacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.dashboard.Noticia;

import java.util.List;

/**
 * The home's news list: title and summary of each news item; getItem answers the Noticia.
 */
public class NoticiaAdapter extends ArrayAdapter<Noticia> {

    public NoticiaAdapter(Context context, List<Noticia> noticias) {
        super(context, R.layout.list_noticia, noticias);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Both text fields are set on every call, so no
        // earlier news item stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_noticia, parent, false);
        Noticia noticia = getItem(position);
        ((TextView) view.findViewById(R.id.txtTitulo)).setText(noticia.getTitulo());
        ((TextView) view.findViewById(R.id.txtResumo)).setText(noticia.getResumo());
        return view;
    }
}
