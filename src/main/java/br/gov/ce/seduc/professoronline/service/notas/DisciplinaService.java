package br.gov.ce.seduc.professoronline.service.notas;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.provider.DisciplinaContentProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The disciplines the teacher has, one row per class (disciplinaId is the same in every class).
 */
public class DisciplinaService {
    private final Context context;

    public DisciplinaService(Context context) {
        this.context = context;
    }

    /**
     * By name.
     */
    public List<Disciplina> findByTurma(Integer turmaId) {
        return Disciplina.result(context.getContentResolver().query(DisciplinaContentProvider.CONTENT_URI, Disciplina.PROJECTION,
                Disciplina.TURMA_ID + " = ?", new String[]{String.valueOf(turmaId)}, Disciplina.NOME));
    }

    /**
     * With distintas, a discipline listed more than once for the class comes once.
     */
    public List<Disciplina> findByTurma(Integer turmaId, boolean distintas) {
        List<Disciplina> disciplinas = findByTurma(turmaId);
        return distintas ? mergeDisciplinasDoMesmoItem(disciplinas) : disciplinas;
    }

    /**
     * Any class's row of the discipline; null when the teacher does not have it.
     */
    public Disciplina findByDisciplinaId(Integer disciplinaId) {
        return Disciplina.row(context.getContentResolver().query(DisciplinaContentProvider.CONTENT_URI, Disciplina.PROJECTION,
                Disciplina.DISCIPLINA_ID + " = ?", new String[]{String.valueOf(disciplinaId)}, null));
    }

    /**
     * The rows of every class of the item.
     */
    public List<Disciplina> findByItem(Integer itemId) {
        return Disciplina.result(context.getContentResolver().query(DisciplinaContentProvider.CONTENT_URI, Disciplina.PROJECTION,
                Disciplina.TURMA_ID + " IN (SELECT " + Turma.TURMA_ID + " FROM turma WHERE " + Turma.ITEM_ID + " = ?)",
                new String[]{String.valueOf(itemId)}, Disciplina.NOME));
    }

    /**
     * One row per disciplinaId, the first of each, in the given order.
     */
    public List<Disciplina> mergeDisciplinasDoMesmoItem(List<Disciplina> disciplinas) {
        Map<Integer, Disciplina> unicas = new LinkedHashMap<>();
        for (Disciplina disciplina : disciplinas) {
            if (!unicas.containsKey(disciplina.getDisciplinaId())) {
                unicas.put(disciplina.getDisciplinaId(), disciplina);
            }
        }
        return new ArrayList<>(unicas.values());
    }
}
