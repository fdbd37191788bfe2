/*
 * Reads schools from EscolaContentProvider and attaches to each school the periods of the current
 * calendar year, taken from the provider's sub-content URI. Both finders go through
 * carregarPeriodos, so every school they return carries its periods. This costs one extra query
 * per school.
 */
package br.gov.ce.seduc.professoronline.service.notas;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.notas.Periodo;
import br.gov.ce.seduc.professoronline.provider.EscolaContentProvider;

import java.util.Calendar;
import java.util.List;

/**
 * The teacher's schools, each with its periods of the current school year.
 */
public class EscolaService {
    private final Context context;

    public EscolaService(Context context) {
        this.context = context;
    }

    /**
     * By name.
     */
    public List<Escola> findAll() {
        List<Escola> escolas = Escola.result(context.getContentResolver().query(EscolaContentProvider.CONTENT_URI,
                Escola.PROJECTION, null, null, Escola.NOME));
        for (Escola escola : escolas) {
            carregarPeriodos(escola);
        }
        return escolas;
    }

    /**
     * Null when the teacher does not have the school.
     */
    public Escola findByEscolaId(Integer escolaId) {
        Escola escola = Escola.row(context.getContentResolver().query(EscolaContentProvider.CONTENT_URI, Escola.PROJECTION,
                Escola.ESCOLA_ID + " = ?", new String[]{String.valueOf(escolaId)}, null));
        // Periods are loaded only for a school that was found, because carregarPeriodos reads its
        // escolaId.
        if (escola != null) {
            carregarPeriodos(escola);
        }
        return escola;
    }

    private void carregarPeriodos(Escola escola) {
        // The year comes from the device clock, so once a new calendar year starts, periods stored
        // under the previous year are no longer loaded.
        String ano = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // Periods are matched by school id and year, both bound as strings, and are ordered by
        // PERIODO_ID.
        escola.setPeriodos(Periodo.result(context.getContentResolver().query(EscolaContentProvider.SUBCONTENT_URI,
                Periodo.PROJECTION, Periodo.ESCOLA_ID + " = ? AND " + Periodo.ANO_LETIVO + " = ?",
                new String[]{String.valueOf(escola.getEscolaId()), ano}, Periodo.PERIODO_ID)));
    }
}
