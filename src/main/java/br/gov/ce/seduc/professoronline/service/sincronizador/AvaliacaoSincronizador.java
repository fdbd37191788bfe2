package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider.AVALIACAO_NOTA_URI;
import static br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider.CONTENT_URI;
import static br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider.SUBCONTENT_URI;

/**
 * Sends every group with something waiting for upload (the group, one of its avaliações or one of
 * their notas, deletions included) with all its avaliações and notas, and stores the server's ids on
 * them; a refused group stays unsynchronized and its error_message is the sync's error. Then stores
 * what the server keeps for the teacher: rows still waiting for upload are left as they are, other
 * rows the server no longer has are removed.
 */
public class AvaliacaoSincronizador extends Sincronizador {
    private static final String GRUPOS_PENDENTES = "sincronizado = 0 OR _id IN (SELECT avaliacao_grupo_id_sqlite FROM avaliacao"
            + " WHERE sincronizado = 0 OR _id IN (SELECT avaliacao_id_sqlite FROM avaliacao_nota WHERE sincronizado = 0))";

    public AvaliacaoSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.AVALIACAO;
    }

    @Override
    public String sincronizar() throws Exception {
        String recusa = null;
        List<AvaliacaoGrupo> grupos = AvaliacaoGrupo.result(resolver.query(CONTENT_URI, AvaliacaoGrupo.PROJECTION, GRUPOS_PENDENTES, null, null));
        for (AvaliacaoGrupo grupo : grupos) {
            grupo.setAvaliacoes(Avaliacao.result(filhos(SUBCONTENT_URI, Avaliacao.PROJECTION, Avaliacao.AVALIACAO_GRUPO_ID_SQLITE, grupo.getId())));
            for (Avaliacao avaliacao : grupo.getAvaliacoes()) {
                avaliacao.setNotas(AvaliacaoNota.result(filhos(AVALIACAO_NOTA_URI, AvaliacaoNota.PROJECTION, AvaliacaoNota.AVALIACAO_ID_SQLITE, avaliacao.getId())));
            }
        }
        if (!grupos.isEmpty()) {
            for (AvaliacaoGrupo grupo : executar(getApi().enviarAvaliacoes(grupos))) {
                if (grupo.getErrorMessage() != null) {
                    recusa = grupo.getErrorMessage();
                    continue;
                }
                gravar(CONTENT_URI, grupo);
                for (Avaliacao avaliacao : grupo.getAvaliacoes()) {
                    gravar(SUBCONTENT_URI, avaliacao);
                    for (AvaliacaoNota nota : avaliacao.getNotas()) {
                        gravar(AVALIACAO_NOTA_URI, nota);
                    }
                }
            }
        }

        Map<Uri, Set<Integer>> antigos = new HashMap<>();
        for (Uri uri : new Uri[]{CONTENT_URI, SUBCONTENT_URI, AVALIACAO_NOTA_URI}) {
            antigos.put(uri, sincronizados(uri));
        }
        for (AvaliacaoGrupo grupo : executar(getApi().getAvaliacoes())) {
            baixar(CONTENT_URI, AvaliacaoGrupo.AVALIACAO_GRUPO_ID, grupo.getAvaliacaoGrupoId(), grupo, antigos);
            for (Avaliacao avaliacao : grupo.getAvaliacoes()) {
                avaliacao.setAvaliacaoGrupo(grupo);
                baixar(SUBCONTENT_URI, Avaliacao.AVALIACAO_ID, avaliacao.getAvaliacaoId(), avaliacao, antigos);
                for (AvaliacaoNota nota : avaliacao.getNotas()) {
                    nota.setAvaliacao(avaliacao);
                    baixar(AVALIACAO_NOTA_URI, AvaliacaoNota.AVALIACAO_NOTA_ID, nota.getAvaliacaoNotaId(), nota, antigos);
                }
            }
        }
        for (Map.Entry<Uri, Set<Integer>> tabela : antigos.entrySet()) {
            for (Integer id : tabela.getValue()) {
                resolver.delete(ContentUris.withAppendedId(tabela.getKey(), id), null, null);
            }
        }

        return recusa;
    }

    /**
     * Every row of the parent's (deleted ones included).
     */
    private Cursor filhos(Uri uri, String[] projection, String coluna, Integer paiId) {
        return resolver.query(uri, projection, coluna + " = ?", new String[]{String.valueOf(paiId)}, null);
    }

    private Set<Integer> sincronizados(Uri uri) {
        Set<Integer> ids = new HashSet<>();
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, EntityEditableOffline.SINCRONIZADO + " = 1", null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Stores a downloaded record on the row with its server id (one waiting for upload is left as
     * it is) or in a new row, setting its local id, which is then kept off the rows to remove.
     */
    private void baixar(Uri uri, String coluna, Integer servidorId, EntityEditableOffline registro, Map<Uri, Set<Integer>> antigos) {
        Cursor cursor = resolver.query(uri, new String[]{"_id", EntityEditableOffline.SINCRONIZADO}, coluna + " = ?",
                new String[]{String.valueOf(servidorId)}, null);
        if (cursor.moveToFirst()) {
            registro.setId(cursor.getInt(0));
            if (cursor.getInt(1) == 1) {
                gravar(uri, registro);
            }
        } else {
            registro.setId(inserir(uri, registro));
        }
        cursor.close();
        antigos.get(uri).remove(registro.getId());
    }
}
