package br.gov.ce.seduc.professoronline.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;

/**
 * The platform sync framework's entry (periodic syncs, and the upload a provider's notifyChange asks
 * for). The framework wants one adapter service per authority: each nested class below is declared in
 * the manifest with its res/xml/sync_*.xml, and all run the Sincronizadores of
 * SincronizadorManager.todos whose syncable has the authority they are called for.
 */
public class SyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AbstractThreadedSyncAdapter(getApplicationContext(), true) {
            @Override
            public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                                      SyncResult syncResult) {
                for (Sincronizador sincronizador : SincronizadorManager.todos(getContext())) {
                    if (sincronizador.getSyncable().getAuthority().equals(authority) && sincronizador.executar() != null) {
                        syncResult.stats.numIoExceptions++;
                    }
                }
            }
        }.getSyncAdapterBinder();
    }

    /**
     * Reference data; not asked for by local edits (supportsUploading=false).
     */
    public static class Professor extends SyncService {
    }

    public static class Conteudo extends SyncService {
    }

    public static class Avaliacao extends SyncService {
    }

    public static class Frequencia extends SyncService {
    }

    public static class PlanoEnsino extends SyncService {
    }

    public static class RegistroAula extends SyncService {
    }

    public static class TipoAtendimento extends SyncService {
    }
}
