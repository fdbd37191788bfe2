/*
 * Saves and soft-deletes single assessments in AvaliacaoContentProvider.SUBCONTENT_URI, cascading
 * a deletion to their grades through AvaliacaoNotaService. save first merges ids from the stored
 * row, so an edit made on an outdated copy keeps the ids that are already stored.
 */
package br.gov.ce.seduc.professoronline.service.avaliacao;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

public class AvaliacaoService extends GenericService {
    private final AvaliacaoNotaService avaliacaoNotaService;

    public AvaliacaoService(Context context) {
        super(context);
        avaliacaoNotaService = new AvaliacaoNotaService(context);
    }

    /**
     * A copy read before a sync (a screen's Intent extra) lacks the server ids that sync stored on
     * the row; they are kept.
     */
    public void save(Avaliacao avaliacao) {
        // The row is read only for a copy that has a local id but no avaliacaoId; for example, a
        // copy with id 7 and avaliacaoId null reads row 7 and takes its avaliacaoId.
        Avaliacao salva = avaliacao.getId() != null && avaliacao.getAvaliacaoId() == null
                ? Avaliacao.row(query(AvaliacaoContentProvider.SUBCONTENT_URI, Avaliacao.PROJECTION, "_id = ?", avaliacao.getId())) : null;
        if (salva != null) {
            avaliacao.setAvaliacaoId(salva.getAvaliacaoId());
            // A group id already on the copy wins; only a missing one is filled from the stored
            // row.
            if (avaliacao.getAvaliacaoGrupoId() == null) {
                avaliacao.setAvaliacaoGrupoId(salva.getAvaliacaoGrupoId());
            }
        }
        saveUnsynced(AvaliacaoContentProvider.SUBCONTENT_URI, avaliacao);
    }

    /**
     * Soft-deletes the assessment and its grades.
     */
    public void delete(Avaliacao avaliacao) {
        // The grades go first, each marked deleted and unsynchronized, then the assessment itself,
        // so every removal is left pending for the next sync.
        for (AvaliacaoNota nota : avaliacaoNotaService.findByAvaliacao(avaliacao.getId())) {
            deleteSoft(AvaliacaoContentProvider.AVALIACAO_NOTA_URI, nota);
        }
        deleteSoft(AvaliacaoContentProvider.SUBCONTENT_URI, avaliacao);
    }
}
