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

    public void save(Avaliacao avaliacao) {
        saveUnsynced(AvaliacaoContentProvider.SUBCONTENT_URI, avaliacao);
    }

    /**
     * Soft-deletes the assessment and its grades.
     */
    public void delete(Avaliacao avaliacao) {
        for (AvaliacaoNota nota : avaliacaoNotaService.findByAvaliacao(avaliacao.getId())) {
            deleteSoft(AvaliacaoContentProvider.AVALIACAO_NOTA_URI, nota);
        }
        deleteSoft(AvaliacaoContentProvider.SUBCONTENT_URI, avaliacao);
    }
}
