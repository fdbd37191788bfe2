/*
 * Queries the teacher's classes from TurmaContentProvider: all of them, by school, or by id. Lists
 * are ordered by the OFERTA column. findItens builds on findAll to collect the distinct items of
 * those classes.
 */
package br.gov.ce.seduc.professoronline.service.notas;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.provider.TurmaContentProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The teacher's classes.
 */
public class TurmaService {
    private final Context context;

    public TurmaService(Context context) {
        this.context = context;
    }

    /**
     * By oferta.
     */
    public List<Turma> findAll() {
        return Turma.result(context.getContentResolver().query(TurmaContentProvider.CONTENT_URI, Turma.PROJECTION,
                null, null, Turma.OFERTA));
    }

    /**
     * By oferta.
     */
    public List<Turma> findByEscolaId(Integer escolaId) {
        return Turma.result(context.getContentResolver().query(TurmaContentProvider.CONTENT_URI, Turma.PROJECTION,
                Turma.ESCOLA_ID + " = ?", new String[]{String.valueOf(escolaId)}, Turma.OFERTA));
    }

    /**
     * Null when the teacher does not have the class.
     */
    public Turma findByTurmaId(Integer turmaId) {
        // Single-row lookup with no sort order. HorarioService calls it once per timetable slot.
        return Turma.row(context.getContentResolver().query(TurmaContentProvider.CONTENT_URI, Turma.PROJECTION,
                Turma.TURMA_ID + " = ?", new String[]{String.valueOf(turmaId)}, null));
    }

    /**
     * The distinct items (grade and school year) of the classes.
     */
    public List<Turma.Item> findItens() {
        // LinkedHashSet keeps the first-seen order from findAll and drops items that are equal by
        // Turma.Item's equals. For example, classes A and B of one item plus class C of another
        // item give two entries.
        Set<Turma.Item> itens = new LinkedHashSet<>();
        for (Turma turma : findAll()) {
            itens.add(turma.getItem());
        }
        return new ArrayList<>(itens);
    }
}
