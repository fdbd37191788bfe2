/*
 * Queries one school's calendar events for a given month and year from EventoContentProvider,
 * sorted by day.
 */
package br.gov.ce.seduc.professoronline.service.professor;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.professor.Evento;
import br.gov.ce.seduc.professoronline.provider.EventoContentProvider;

import java.util.List;

/**
 * The calendar of the teacher's schools.
 */
public class EventoService {
    private final Context context;

    public EventoService(Context context) {
        this.context = context;
    }

    /**
     * The school's events of the month (1 to 12), by day.
     */
    public List<Evento> findByEscolaAndMesAndAno(Integer escolaId, int mes, Integer ano) {
        // All three values are bound as strings, so a null escolaId or ano is bound as the text
        // "null". mes must use the same numbering as the stored MES column.
        return Evento.result(context.getContentResolver().query(EventoContentProvider.CONTENT_URI, Evento.PROJECTION,
                Evento.ESCOLA_ID + " = ? AND " + Evento.MES + " = ? AND " + Evento.ANO + " = ?",
                new String[]{String.valueOf(escolaId), String.valueOf(mes), String.valueOf(ano)}, Evento.DIA));
    }
}
