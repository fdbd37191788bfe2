/*
 * Reads and writes the teacher's chosen atendimento type for each class, discipline and student in
 * the local database through TipoAtendimentoContentProvider. save first looks up the current
 * non-deleted row for the same three ids, so that a freshly built record updates that row instead
 * of adding a second one, and then stores it unsynchronized through GenericService.saveUnsynced.
 */
package br.gov.ce.seduc.professoronline.service;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.provider.TipoAtendimentoContentProvider;

public class TipoAtendimentoService extends GenericService {
    /**
     * The three ids fill the "?" in this order, as text; soft-deleted rows are skipped, so a
     * removed choice reads as none.
     */
    private static final String POR_TURMA_DISCIPLINA_ALUNO =
            "turma_id = ? AND disciplina_id = ? AND aluno_id = ? AND deleted = 0";

    public TipoAtendimentoService(Context context) {
        super(context);
    }

    /**
     * Null when the teacher has chosen none for the student.
     */
    public TipoAtendimento findByTurmaAndDisciplinaAndAluno(Integer turmaId, Integer disciplinaId, Integer alunoId) {
        return TipoAtendimento.row(query(TipoAtendimentoContentProvider.CONTENT_URI, TipoAtendimento.PROJECTION,
                POR_TURMA_DISCIPLINA_ALUNO, turmaId, disciplinaId, alunoId));
    }

    /**
     * One row per class, discipline and student: a record built without local id replaces the
     * stored one.
     */
    public void save(TipoAtendimento tipoAtendimento) {
        TipoAtendimento existente = findByTurmaAndDisciplinaAndAluno(tipoAtendimento.getTurmaId(),
                tipoAtendimento.getDisciplinaId(), tipoAtendimento.getAlunoId());
        // Only a record without a local id is merged: it takes the stored row's _id, so write
        // updates that row instead of inserting, and its tipoAtendimentoId and createdAt, so
        // saveUnsynced keeps the original creation date rather than stamping a new one.
        if (tipoAtendimento.getId() == null && existente != null) {
            tipoAtendimento.setId(existente.getId());
            tipoAtendimento.setTipoAtendimentoId(existente.getTipoAtendimentoId());
            tipoAtendimento.setCreatedAt(existente.getCreatedAt());
        }
        saveUnsynced(TipoAtendimentoContentProvider.CONTENT_URI, tipoAtendimento);
    }
}
