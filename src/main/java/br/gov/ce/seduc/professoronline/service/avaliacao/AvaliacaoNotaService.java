/*
 * Reads and writes the grades of an assessment through AvaliacaoContentProvider.AVALIACAO_NOTA_URI
 * and prepares a grade sheet: agrupar pairs a class's student list with the grades already stored,
 * so a screen gets one row per student, and saveAll writes the rows back unsynchronized.
 */
package br.gov.ce.seduc.professoronline.service.avaliacao;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

import java.util.ArrayList;
import java.util.List;

public class AvaliacaoNotaService extends GenericService {

    public AvaliacaoNotaService(Context context) {
        super(context);
    }

    /**
     * By the assessment's local id.
     */
    public List<AvaliacaoNota> findByAvaliacao(Integer avaliacaoId) {
        // Matches by the assessment's local id and skips soft-deleted grades.
        return AvaliacaoNota.result(query(AvaliacaoContentProvider.AVALIACAO_NOTA_URI, AvaliacaoNota.PROJECTION,
                AvaliacaoNota.AVALIACAO_ID_SQLITE + " = ? AND deleted = 0", avaliacaoId));
    }

    /**
     * One grade per student, in the students' order; a student without one gets a new grade (no
     * id, no nota).
     */
    public List<AvaliacaoNota> agrupar(Avaliacao avaliacao, List<Aluno> alunos, List<AvaliacaoNota> notas) {
        List<AvaliacaoNota> result = new ArrayList<>();
        for (Aluno aluno : alunos) {
            AvaliacaoNota nota = new AvaliacaoNota();
            nota.setAlunoId(aluno.getAlunoId());
            // A linear scan for each student; if two stored grades share a student the last one
            // wins, and a null alunoId never matches because iguais is false for null. Stored
            // grades of students missing from the list are dropped. Example: students [A, B] with
            // a stored grade only for B give [new grade for A, B's stored grade].
            for (AvaliacaoNota salva : notas) {
                if (iguais(aluno.getAlunoId(), salva.getAlunoId())) {
                    nota = salva;
                }
            }
            // Both links are set on stored grades too, so every returned row reaches its
            // assessment and its student.
            nota.setAvaliacao(avaliacao);
            nota.setAluno(aluno);
            result.add(nota);
        }
        return result;
    }

    public void saveAll(List<AvaliacaoNota> notas) {
        for (AvaliacaoNota nota : notas) {
            // Each grade is inserted or updated depending on whether it has a local id, so new
            // rows from agrupar are inserted even when their nota is still null.
            saveUnsynced(AvaliacaoContentProvider.AVALIACAO_NOTA_URI, nota);
        }
    }
}
