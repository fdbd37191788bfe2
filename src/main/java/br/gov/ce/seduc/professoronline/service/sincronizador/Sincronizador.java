package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;
import br.gov.ce.seduc.professoronline.model.GenericEntity;
import br.gov.ce.seduc.professoronline.provider.SyncContentProvider;
import br.gov.ce.seduc.professoronline.rest.RestApi;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Synchronizes one syncable with the server (a module uploads its pending rows, then downloads). The
 * same object serves SincronizadorManager (screens) and the platform's sync adapter (sync.SyncService).
 * Rows written from the server carry sincronizado=true, so the providers do not ask for another sync.
 * A run that reached the server and finished is recorded in the sync table (one row per syncable).
 */
public abstract class Sincronizador {
    protected final Context context;
    protected final ContentResolver resolver;

    public Sincronizador(Context context) {
        this.context = context.getApplicationContext();
        this.resolver = this.context.getContentResolver();
    }

    public abstract SyncUtils.Syncable getSyncable();

    /**
     * Does the work, off the main thread; any exception is the sync's error (the run failed).
     * Answers the server's message for a record it refused, which is kept for a later run; null when
     * it took everything.
     */
    public abstract String sincronizar() throws Exception;

    /**
     * Runs sincronizar() (one run of a class at a time, whoever starts it) and records a run that
     * ended, refused records or not, then broadcasts to the screens (RefreshActivity) that this
     * syncable finished. Answers the error text, null when all went well.
     */
    public String executar() {
        String erro = null;
        synchronized (getClass()) {
            try {
                erro = sincronizar();
                registrar();
            } catch (Exception e) {
                Log.e("ProfessorOnline", "Sincronização " + getClass().getSimpleName(), e);
                erro = e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }
        Intent intent = new Intent(RefreshActivity.ACTION_SYNC)
                .putExtra(RefreshActivity.EXTRA_SYNC_ID, getSyncable().getId())
                .putExtra(RefreshActivity.EXTRA_FINISHED, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return erro;
    }

    protected RestApi getApi() {
        return RestFactory.getApi(context);
    }

    private void registrar() {
        ContentValues valores = new ContentValues();
        valores.put("syncable_id", getSyncable().getId());
        if (resolver.update(SyncContentProvider.CONTENT_URI, valores, "syncable_id = ?", new String[]{String.valueOf(getSyncable().getId())}) == 0) {
            resolver.insert(SyncContentProvider.CONTENT_URI, valores);
        }
    }

    /**
     * The body of a successful call. A refused one throws with the server's message (a 401, the
     * server no longer knows the token, also ends the session); a server that can't be reached, with
     * R.string.erro_conexao.
     */
    protected <T> T executar(Call<T> call) throws IOException {
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new IOException(context.getString(R.string.erro_conexao), e);
        }
        // Offline, RestFactory answers a GET from the HTTP cache: the server was not reached.
        if (response.raw().networkResponse() == null) {
            throw new IOException(context.getString(R.string.erro_conexao));
        }
        if (!response.isSuccessful()) {
            if (response.code() == 401) {
                new AuthenticationService(context).encerrarSessao();
            }
            throw new IOException(RestFactory.getMensagemErro(response));
        }
        return response.body();
    }

    /**
     * Replaces every row of a reference table by the server's.
     */
    protected void substituir(Uri uri, List<? extends GenericEntity> itens) {
        resolver.delete(uri, null, null);
        ContentValues[] valores = new ContentValues[itens.size()];
        for (int i = 0; i < valores.length; i++) {
            valores[i] = itens.get(i).getContentValues();
        }
        resolver.bulkInsert(uri, valores);
    }

    /**
     * The rows not yet sent (sincronizado=0), deleted ones included.
     */
    protected Cursor pendentes(Uri uri, String[] projection) {
        return resolver.query(uri, projection, EntityEditableOffline.SINCRONIZADO + " = 0", null, null);
    }

    /**
     * Inserts a row that came from the server; answers its local id.
     */
    protected Integer inserir(Uri uri, EntityEditableOffline registro) {
        registro.setSincronizado(true);
        return (int) ContentUris.parseId(resolver.insert(uri, registro.getContentValues()));
    }

    /**
     * Writes a record the server took back into its row (registro.getId()): a deletion removes the
     * row, anything else is stored as synchronized, with the server's ids.
     */
    protected void gravar(Uri uri, EntityEditableOffline registro) {
        Uri linha = ContentUris.withAppendedId(uri, registro.getId());
        if (registro.getDeleted()) {
            resolver.delete(linha, null, null);
        } else {
            registro.setSincronizado(true);
            resolver.update(linha, registro.getContentValues(), null, null);
        }
    }

    /**
     * Stores a downloaded record on the row with the same server id (coluna), keeping its local id,
     * or in a new row.
     */
    protected void salvar(Uri uri, String coluna, Integer servidorId, EntityEditableOffline registro) {
        registro.setSincronizado(true);
        if (resolver.update(uri, registro.getContentValues(), coluna + " = ?", new String[]{String.valueOf(servidorId)}) == 0) {
            resolver.insert(uri, registro.getContentValues());
        }
    }

    /**
     * The local id of the row with this server id (coluna), null when there is none.
     */
    protected Integer localId(Uri uri, String coluna, Integer servidorId) {
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, coluna + " = ?", new String[]{String.valueOf(servidorId)}, null);
        Integer id = cursor.moveToFirst() ? cursor.getInt(0) : null;
        cursor.close();
        return id;
    }
}
