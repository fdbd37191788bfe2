package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.ContentUris;
import android.content.Context;

import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.provider.ConteudoContentProvider;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the teacher's plans that have unsynchronized rows (the plan or its items, removed ones
 * included), after the new conteúdos and subconteúdos their items point at; then downloads the
 * teacher's plans. A refused plan stays unsynchronized and its error_message is the sync's error.
 */
public class PlanoEnsinoSincronizador extends Sincronizador {

    public PlanoEnsinoSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.PLANO_ENSINO;
    }

    @Override
    public String sincronizar() throws Exception {
        // Items can't go up before their conteúdos: a refused one holds them back.
        String recusa = new ConteudoSincronizador(context).sincronizar();
        if (recusa != null) {
            return recusa;
        }
        recusa = enviar();
        receber();
        return recusa;
    }

    /**
     * Answers the server's error_message of a refused plan, null when all were taken.
     */
    private String enviar() throws IOException {
        Map<Integer, PlanoEnsino> planos = new LinkedHashMap<>();
        for (PlanoEnsino plano : PlanoEnsino.result(pendentes(PlanoEnsinoContentProvider.CONTENT_URI, PlanoEnsino.PROJECTION))) {
            planos.put(plano.getId(), plano);
        }
        for (PlanoEnsinoItem item : PlanoEnsinoItem.result(pendentes(PlanoEnsinoContentProvider.SUBCONTENT_URI, PlanoEnsinoItem.PROJECTION))) {
            if (item.getSubconteudoId() == null) {
                item.setSubconteudoId(Subconteudo.row(resolver.query(ContentUris.withAppendedId(ConteudoContentProvider.SUBCONTENT_URI,
                        item.getSubconteudoIdSqlite()), Subconteudo.PROJECTION, null, null, null)).getSubconteudoId());
            }
            // One whose subconteúdo the server has not taken waits for it.
            if (item.getSubconteudoId() == null) {
                continue;
            }
            if (!planos.containsKey(item.getPlanoEnsinoIdSqlite())) {
                planos.put(item.getPlanoEnsinoIdSqlite(), PlanoEnsino.row(resolver.query(ContentUris.withAppendedId(
                        PlanoEnsinoContentProvider.CONTENT_URI, item.getPlanoEnsinoIdSqlite()), PlanoEnsino.PROJECTION, null, null, null)));
            }
            planos.get(item.getPlanoEnsinoIdSqlite()).getItens().add(item);
        }
        if (planos.isEmpty()) {
            return null;
        }

        String recusa = null;
        for (PlanoEnsino plano : executar(getApi().enviarPlanosEnsino(new ArrayList<>(planos.values())))) {
            if (plano.getErrorMessage() != null) {
                recusa = plano.getErrorMessage();
            } else {
                gravar(PlanoEnsinoContentProvider.CONTENT_URI, plano);
                for (PlanoEnsinoItem item : plano.getItens()) {
                    gravar(PlanoEnsinoContentProvider.SUBCONTENT_URI, item);
                }
            }
        }
        return recusa;
    }

    /**
     * Each plan of the server on the row with its server id; its synchronized items are replaced by
     * the server's, those still waiting for upload stay.
     */
    private void receber() throws IOException {
        for (PlanoEnsino plano : executar(getApi().getMeusPlanosEnsino())) {
            salvar(PlanoEnsinoContentProvider.CONTENT_URI, PlanoEnsino.PLANO_ENSINO_ID, plano.getPlanoEnsinoId(), plano);
            plano.setId(localId(PlanoEnsinoContentProvider.CONTENT_URI, PlanoEnsino.PLANO_ENSINO_ID, plano.getPlanoEnsinoId()));
            resolver.delete(PlanoEnsinoContentProvider.SUBCONTENT_URI, PlanoEnsinoItem.PLANO_ENSINO_ID_SQLITE + " = ? AND "
                    + PlanoEnsinoItem.SINCRONIZADO + " = 1", new String[]{String.valueOf(plano.getId())});
            for (PlanoEnsinoItem item : plano.getItens()) {
                item.setPlanoEnsino(plano);
                item.setSubconteudoIdSqlite(localId(ConteudoContentProvider.SUBCONTENT_URI, Subconteudo.SUBCONTEUDO_ID, item.getSubconteudoId()));
                inserir(PlanoEnsinoContentProvider.SUBCONTENT_URI, item);
            }
        }
    }
}
