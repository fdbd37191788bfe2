/*
 * Uploads in two passes that share one refusal name. Pending conteúdos go first, and gravar writes
 * back those the server accepts. Pending subconteúdos then read their parent's server id from that
 * written row. The result is a message naming a refused item, or null when everything sent was
 * taken.
 */
package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.ContentUris;
import android.content.Context;

import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.provider.ConteudoContentProvider;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the conteúdos and subconteúdos the teacher created offline, conteúdos first. Plan and lesson
 * items point at them, so the sincronizadores of those modules run this before their own upload; the
 * server's conteúdos come down with ReferenciaSincronizador.
 */
public class ConteudoSincronizador extends Sincronizador {

    public ConteudoSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.CONTEUDO;
    }

    @Override
    public String sincronizar() throws Exception {
        // Holds only the last refused name, and the subconteúdo pass overwrites it, so with two
        // refusals only the later one is reported.
        String recusado = null;
        List<Conteudo> conteudos = Conteudo.result(pendentes(ConteudoContentProvider.CONTENT_URI, Conteudo.PROJECTION));
        if (!conteudos.isEmpty()) {
            for (Conteudo conteudo : executar(getApi().enviarConteudos(conteudos))) {
                // A response without a server id counts as a refusal and is not written, so the
                // local row stays as it was.
                if (conteudo.getConteudoId() == null) {
                    recusado = conteudo.getNome();
                } else {
                    gravar(ConteudoContentProvider.CONTENT_URI, conteudo);
                }
            }
        }

        List<Subconteudo> subconteudos = new ArrayList<>();
        for (Subconteudo subconteudo : Subconteudo.result(pendentes(ConteudoContentProvider.SUBCONTENT_URI, Subconteudo.PROJECTION))) {
            if (subconteudo.getConteudoId() == null) {
                // Fills the server id from the parent's local row. Example: conteudoIdSqlite 7,
                // accepted above as server id 120, gives conteudoId 120. If row 7 was refused it
                // has no server id, so the value stays null and the subconteúdo is held back
                // below.
                subconteudo.setConteudoId(Conteudo.row(resolver.query(ContentUris.withAppendedId(ConteudoContentProvider.CONTENT_URI,
                        subconteudo.getConteudoIdSqlite()), Conteudo.PROJECTION, null, null, null)).getConteudoId());
            }
            // One whose conteúdo the server has not taken waits for it.
            if (subconteudo.getConteudoId() != null) {
                subconteudos.add(subconteudo);
            }
        }
        // Skips the request when nothing can be sent.
        if (!subconteudos.isEmpty()) {
            for (Subconteudo subconteudo : executar(getApi().enviarSubconteudos(subconteudos))) {
                if (subconteudo.getSubconteudoId() == null) {
                    recusado = subconteudo.getNome();
                } else {
                    gravar(ConteudoContentProvider.SUBCONTENT_URI, subconteudo);
                }
            }
        }

        return recusado != null ? "O servidor recusou o conteúdo " + recusado : null;
    }
}
