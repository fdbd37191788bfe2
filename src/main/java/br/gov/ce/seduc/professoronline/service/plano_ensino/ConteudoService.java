package br.gov.ce.seduc.professoronline.service.plano_ensino;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

import java.util.List;

/**
 * Reads the contents of one discipline through GenericService's query helper, skipping rows marked
 * deleted.
 */
public class ConteudoService extends GenericService {

    public ConteudoService(Context context) {
        super(context);
    }

    /**
     * The discipline's contents (server key), those created offline included.
     */
    public List<Conteudo> findByDisciplina(Integer disciplinaId) {
        // disciplinaId is the single bound argument. The deleted = 0 filter leaves soft-deleted
        // contents out.
        return Conteudo.result(query(PlanoEnsinoContentProvider.CONTEUDO_URI, Conteudo.PROJECTION,
                "disciplina_id = ? AND deleted = 0", disciplinaId));
    }
}
