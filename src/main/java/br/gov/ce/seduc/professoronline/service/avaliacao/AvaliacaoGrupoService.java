/*
 * Loads and stores assessment groups, one per class, discipline and period, through
 * AvaliacaoContentProvider: the group row from CONTENT_URI, its assessments from SUBCONTENT_URI by
 * the group's local id, and each assessment's grades through AvaliacaoNotaService.
 * findByTurmaAndDisciplinaAndPeriodo assembles the whole tree that MediaService.getMedias reads,
 * while findOrCreateByTurmaAndDisciplinaAndPeriodo makes sure a stored group exists so assessments
 * can point at its local id. Every save goes through saveUnsynced, so groups are written
 * unsynchronized.
 */
package br.gov.ce.seduc.professoronline.service.avaliacao;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoCalculoType;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

public class AvaliacaoGrupoService extends GenericService {
    /**
     * Shared helper that loads the grades of each assessment while the group tree is built.
     */
    private final AvaliacaoNotaService avaliacaoNotaService;

    public AvaliacaoGrupoService(Context context) {
        super(context);
        avaliacaoNotaService = new AvaliacaoNotaService(context);
    }

    /**
     * Never null: a missing group is stored, calculated by arithmetic mean.
     */
    public AvaliacaoGrupo findOrCreateByTurmaAndDisciplinaAndPeriodo(Integer turmaId, Integer disciplinaId, Integer periodoId) {
        AvaliacaoGrupo grupo = findByTurmaAndDisciplinaAndPeriodo(turmaId, disciplinaId, periodoId);
        // save goes through write, which inserts the row and sets the group's local id, so the
        // returned group can be used as a parent at once.
        if (grupo == null) {
            grupo = new AvaliacaoGrupo();
            grupo.setTurmaId(turmaId);
            grupo.setDisciplinaId(disciplinaId);
            grupo.setPeriodoId(periodoId);
            // A new group starts with the plain mean; only PONDERADA makes MediaService use each
            // assessment's peso.
            grupo.setTipo(AvaliacaoCalculoType.ARITMETICA);
            save(grupo);
        }
        return grupo;
    }

    /**
     * Null when there is no group; else with its assessments, each with its grades (every grade
     * pointing back to its assessment).
     */
    public AvaliacaoGrupo findByTurmaAndDisciplinaAndPeriodo(Integer turmaId, Integer disciplinaId, Integer periodoId) {
        // Soft-deleted groups are ignored, so a deleted group makes findOrCreate build a new one.
        AvaliacaoGrupo grupo = AvaliacaoGrupo.row(query(AvaliacaoContentProvider.CONTENT_URI, AvaliacaoGrupo.PROJECTION,
                "turma_id = ? AND disciplina_id = ? AND periodo_id = ? AND deleted = 0", turmaId, disciplinaId, periodoId));
        if (grupo != null) {
            // Assessments are matched by the group's local _id, not a server id, so the tree loads
            // even before the group was ever synchronized.
            grupo.setAvaliacoes(Avaliacao.result(query(AvaliacaoContentProvider.SUBCONTENT_URI, Avaliacao.PROJECTION,
                    Avaliacao.AVALIACAO_GRUPO_ID_SQLITE + " = ? AND deleted = 0", grupo.getId())));
            for (Avaliacao avaliacao : grupo.getAvaliacoes()) {
                avaliacao.setNotas(avaliacaoNotaService.findByAvaliacao(avaliacao.getId()));
                for (AvaliacaoNota nota : avaliacao.getNotas()) {
                    // The back-reference is needed by MediaService, which reads each grade's
                    // assessment to get its peso.
                    nota.setAvaliacao(avaliacao);
                }
            }
        }
        return grupo;
    }

    /**
     * By local id; the group alone.
     */
    public AvaliacaoGrupo findById(Integer id) {
        // Unlike the search above, this does not filter deleted rows and loads no assessments.
        return AvaliacaoGrupo.row(query(AvaliacaoContentProvider.CONTENT_URI, AvaliacaoGrupo.PROJECTION, "_id = ?", id));
    }

    public void save(AvaliacaoGrupo grupo) {
        saveUnsynced(AvaliacaoContentProvider.CONTENT_URI, grupo);
    }
}
