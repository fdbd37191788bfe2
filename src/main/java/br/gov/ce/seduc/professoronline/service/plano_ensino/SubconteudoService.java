package br.gov.ce.seduc.professoronline.service.plano_ensino;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

import java.util.List;

/**
 * Subcontents, and the contents and subcontents a teacher types in: these are written through
 * PlanoEnsinoContentProvider, unsynchronized, with the teacher as usuarioId.
 */
public class SubconteudoService extends GenericService {

    public SubconteudoService(Context context) {
        super(context);
    }

    /**
     * By the content's server key.
     */
    public List<Subconteudo> findByConteudo(Integer conteudoId) {
        return Subconteudo.result(query(PlanoEnsinoContentProvider.SUBCONTEUDO_URI, Subconteudo.PROJECTION,
                "conteudo_id = ? AND deleted = 0", conteudoId));
    }

    /**
     * By local id, or by server id when the local one is unknown, with its content; null if not
     * stored.
     */
    public Subconteudo findById(Integer id, Integer subconteudoId) {
        Subconteudo subconteudo = Subconteudo.row(porId(PlanoEnsinoContentProvider.SUBCONTEUDO_URI,
                Subconteudo.PROJECTION, Subconteudo.SUBCONTEUDO_ID, id, subconteudoId));
        if (subconteudo != null) {
            Conteudo conteudo = Conteudo.row(porId(PlanoEnsinoContentProvider.CONTEUDO_URI, Conteudo.PROJECTION,
                    Conteudo.CONTEUDO_ID, subconteudo.getConteudoIdSqlite(), subconteudo.getConteudoId()));
            if (conteudo != null) {
                subconteudo.setConteudo(conteudo);
            }
        }
        return subconteudo;
    }

    private Cursor porId(Uri uri, String[] projection, String colunaServidor, Integer id, Integer idServidor) {
        return id != null ? query(uri, projection, "_id = ?", id) : query(uri, projection, colunaServidor + " = ?", idServidor);
    }

    /**
     * The content of the list with that name (case and outer spaces ignored), or a new one of the
     * discipline, not yet stored.
     */
    public Conteudo getConteudoSelecionado(String nome, List<Conteudo> conteudos, Integer disciplinaId) {
        for (Conteudo conteudo : conteudos) {
            if (conteudo.getNome().trim().equalsIgnoreCase(nome.trim())) {
                return conteudo;
            }
        }
        Conteudo conteudo = new Conteudo();
        conteudo.setNome(nome.trim());
        conteudo.setDisciplinaId(disciplinaId);
        return conteudo;
    }

    /**
     * The subcontent of the list with that name under the named content; a content or subcontent
     * not found is created and stored, owned by usuarioId, so the result always has a local id.
     */
    public Subconteudo getSubconteudoSelecionado(String nomeSubconteudo, String nomeConteudo, List<Subconteudo> subconteudos,
                                                 List<Conteudo> conteudos, Integer disciplinaId, Integer usuarioId) {
        Conteudo conteudo = getConteudoSelecionado(nomeConteudo, conteudos, disciplinaId);
        if (conteudo.getId() == null) {
            conteudo.setUsuarioId(usuarioId);
            saveUnsynced(PlanoEnsinoContentProvider.CONTEUDO_URI, conteudo);
        }
        for (Subconteudo subconteudo : subconteudos) {
            boolean doConteudo = iguais(conteudo.getId(), subconteudo.getConteudoIdSqlite())
                    || iguais(conteudo.getConteudoId(), subconteudo.getConteudoId());
            if (doConteudo && subconteudo.getNome().trim().equalsIgnoreCase(nomeSubconteudo.trim())) {
                return subconteudo;
            }
        }
        Subconteudo subconteudo = new Subconteudo();
        subconteudo.setNome(nomeSubconteudo.trim());
        subconteudo.setConteudo(conteudo);
        subconteudo.setUsuarioId(usuarioId);
        saveUnsynced(PlanoEnsinoContentProvider.SUBCONTEUDO_URI, subconteudo);
        return subconteudo;
    }
}
