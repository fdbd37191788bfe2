/*
 * Binds each Evento of the ArrayAdapter's list into a list_evento row, reusing convertView when
 * the list hands one back.
 */
package br.gov.ce.seduc.professoronline.adapter.professor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.professor.Evento;

import java.util.List;

/**
 * One row per school event: its date (dd/MM) and description.
 */
public class EventoAdapter extends ArrayAdapter<Evento> {

    public EventoAdapter(Context context, List<Evento> eventos) {
        super(context, R.layout.list_evento, eventos);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_evento, parent, false);
        }
        // Day and month are padded to two digits: day 5 of month 3 shows "05/03". The year is not
        // shown.
        Evento evento = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtDia)).setText(String.format("%02d/%02d", evento.getDia(), evento.getMes()));
        ((TextView) convertView.findViewById(R.id.txtEvento)).setText(evento.getEvento());
        return convertView;
    }
}
