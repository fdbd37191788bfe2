package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.provider.ConteudoContentProvider;
import br.gov.ce.seduc.professoronline.provider.RegistroAulaContentProvider;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends the lesson records with something unsent (the record or one of its items, deleted ones
 * included), each with those items, then downloads the teacher's records. New conteúdos go up first,
 * as the items point at them. The items go without their registroAula object, which Gson would follow
 * back into the record's list. A refused record stays unsent with the server's error_message (listed
 * by RegistroAulaAnaliseSincronismoActivity) and its message is the sync's error.
 */
public class RegistroAulaSincronizador extends Sincronizador {
    private static final String PENDENTE = "(sincronizado = 0 OR _id IN (SELECT registro_aula_id_sqlite FROM registro_aula_item WHERE sincronizado = 0))";

    public RegistroAulaSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.REGISTRO_AULA;
    }

    @Override
    public String sincronizar() throws Exception {
        // Items can't go up before their conteúdos: a refused one holds them back.
        String recusa = new ConteudoSincronizador(context).sincronizar();
        if (recusa != null) {
            return recusa;
        }
        recusa = enviar();
        baixar();
        return recusa;
    }

    /**
     * Answers the error_message of a refused record, null when all were taken.
     */
    private String enviar() throws Exception {
        List<RegistroAula> registros = registros(PENDENTE);
        if (registros.isEmpty()) {
            return null;
        }
        for (RegistroAula registro : registros) {
            registro.setItens(RegistroAulaItem.result(resolver.query(RegistroAulaContentProvider.SUBCONTENT_URI, RegistroAulaItem.PROJECTION,
                    "registro_aula_id_sqlite = ? AND sincronizado = 0", new String[]{String.valueOf(registro.getId())}, null)));
            for (RegistroAulaItem item : registro.getItens()) {
                if (item.getSubconteudoId() == null) {
                    item.setSubconteudoId(Subconteudo.row(resolver.query(ContentUris.withAppendedId(ConteudoContentProvider.SUBCONTENT_URI,
                            item.getSubconteudoIdSqlite()), Subconteudo.PROJECTION, null, null, null)).getSubconteudoId());
                }
            }
        }

        String recusa = null;
        List<RegistroAula> respostas = executar(getApi().enviarRegistrosAula(registros));
        for (int i = 0; i < respostas.size(); i++) {
            RegistroAula registro = respostas.get(i);
            if (registro.getErrorMessage() == null) {
                gravar(RegistroAulaContentProvider.CONTENT_URI, registro);
                for (RegistroAulaItem item : registro.getItens()) {
                    gravar(RegistroAulaContentProvider.SUBCONTENT_URI, item);
                }
            } else {
                recusa = registro.getErrorMessage();
                // Written only when it changes: an unsynchronized write asks the platform for another sync.
                if (!recusa.equals(registros.get(i).getErrorMessage())) {
                    ContentValues valores = new ContentValues();
                    valores.put(RegistroAula.ERROR_MESSAGE, recusa);
                    resolver.update(ContentUris.withAppendedId(RegistroAulaContentProvider.CONTENT_URI, registro.getId()), valores, null, null);
                }
            }
        }
        return recusa;
    }

    /**
     * Stores the server's records on the rows of the same server id (their items replaced), except
     * those still waiting for upload, and removes the synchronized ones the server no longer has.
     */
    private void baixar() throws Exception {
        List<String> ids = new ArrayList<>();
        for (RegistroAula registro : executar(getApi().getRegistrosAula())) {
            String id = String.valueOf(registro.getRegistroAulaId());
            ids.add(id);
            if (!registros(RegistroAula.REGISTRO_AULA_ID + " = ? AND " + PENDENTE, id).isEmpty()) {
                continue;
            }
            registro.setId(localId(RegistroAulaContentProvider.CONTENT_URI, RegistroAula.REGISTRO_AULA_ID, registro.getRegistroAulaId()));
            if (registro.getId() == null) {
                registro.setId(inserir(RegistroAulaContentProvider.CONTENT_URI, registro));
            } else {
                gravar(RegistroAulaContentProvider.CONTENT_URI, registro);
            }
            resolver.delete(RegistroAulaContentProvider.SUBCONTENT_URI, RegistroAulaItem.REGISTRO_AULA_ID_SQLITE + " = ?",
                    new String[]{String.valueOf(registro.getId())});
            for (RegistroAulaItem item : registro.getItens()) {
                item.setRegistroAulaIdSqlite(registro.getId());
                item.setSubconteudoIdSqlite(localId(ConteudoContentProvider.SUBCONTENT_URI, Subconteudo.SUBCONTEUDO_ID, item.getSubconteudoId()));
                inserir(RegistroAulaContentProvider.SUBCONTENT_URI, item);
            }
        }

        String antigos = "SELECT _id FROM registro_aula WHERE registro_aula_id NOT IN ("
                + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ") AND NOT " + PENDENTE;
        String[] args = ids.toArray(new String[0]);
        resolver.delete(RegistroAulaContentProvider.SUBCONTENT_URI, RegistroAulaItem.REGISTRO_AULA_ID_SQLITE + " IN (" + antigos + ")", args);
        resolver.delete(RegistroAulaContentProvider.CONTENT_URI, "_id IN (" + antigos + ")", args);
    }

    private List<RegistroAula> registros(String selection, String... args) {
        return RegistroAula.result(resolver.query(RegistroAulaContentProvider.CONTENT_URI, RegistroAula.PROJECTION, selection, args, null));
    }
}
