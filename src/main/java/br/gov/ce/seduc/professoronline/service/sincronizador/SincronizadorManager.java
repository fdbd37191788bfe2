package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.Context;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one queue of syncs: every instance shares the queue and the listeners, so a screen hears
 * the results of syncs started elsewhere too (Result.hasId tells them apart). Queued Sincronizadores
 * run one after another in a SincronizadorTask.
 */
public class SincronizadorManager {

    public interface Listener {
        /**
         * On the main thread, as each Sincronizador starts and finishes.
         */
        void onProgressUpdate(SincronizadorTask.Result result);

        /**
         * On the main thread, once the queue is empty.
         */
        void onPostExecute();
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<Sincronizador> FILA = new ArrayList<>();
    private static boolean executando;

    /**
     * Every Sincronizador of the app, in the order a full sync runs them; the sync adapter runs those
     * of the authority it is called for. New conteúdos go up before the modules whose items use them.
     */
    public static List<Sincronizador> todos(Context context) {
        return Arrays.asList(
                new ConteudoSincronizador(context),
                new ReferenciaSincronizador(context),
                new AvaliacaoSincronizador(context),
                new FrequenciaSincronizador(context),
                new PlanoEnsinoSincronizador(context),
                new RegistroAulaSincronizador(context),
                new TipoAtendimentoSincronizador(context));
    }

    public SincronizadorManager subscribe(Listener listener) {
        LISTENERS.add(listener);
        return this;
    }

    public void unsubscribe(Listener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Queues the Sincronizadores at once (so a full sync is one run of the task), but for those of a
     * syncable already waiting, and starts the task if none is running.
     */
    public void add(Sincronizador... sincronizadores) {
        synchronized (FILA) {
            for (Sincronizador sincronizador : sincronizadores) {
                if (!naFila(sincronizador.getSyncable())) {
                    FILA.add(sincronizador);
                }
            }
            if (executando) {
                return;
            }
            executando = true;
        }
        new SincronizadorTask().execute();
    }

    private static boolean naFila(SyncUtils.Syncable syncable) {
        for (Sincronizador naFila : FILA) {
            if (naFila.getSyncable().getId() == syncable.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next of the queue for the running task; null ends the task.
     */
    static Sincronizador proximo() {
        synchronized (FILA) {
            executando = !FILA.isEmpty();
            return executando ? FILA.remove(0) : null;
        }
    }

    static List<Listener> getListeners() {
        return LISTENERS;
    }
}
