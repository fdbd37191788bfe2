/*
 * Reads the students of one class from AlunoContentProvider, sorted by name.
 */
package br.gov.ce.seduc.professoronline.service.notas;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.provider.AlunoContentProvider;

import java.util.List;

/**
 * The students downloaded for the teacher's classes.
 */
public class AlunoService {
    private final Context context;

    public AlunoService(Context context) {
        this.context = context;
    }

    /**
     * By name.
     */
    public List<Aluno> findByTurma(Integer turmaId) {
        // The class id is bound as the only selection argument, so a null turmaId is bound as the
        // text "null".
        return Aluno.result(context.getContentResolver().query(AlunoContentProvider.CONTENT_URI, Aluno.PROJECTION,
                Aluno.TURMA_ID + " = ?", new String[]{String.valueOf(turmaId)}, Aluno.NOME));
    }
}
