package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.os.AsyncTask;

/**
 * Runs SincronizadorManager's queue off the main thread and reports to its listeners on the main
 * thread: a Result as each Sincronizador starts and another, finished, with its error, as it ends.
 */
public class SincronizadorTask extends AsyncTask<Void, SincronizadorTask.Result, Void> {

    @Override
    protected Void doInBackground(Void... nada) {
        Sincronizador sincronizador;
        while ((sincronizador = SincronizadorManager.proximo()) != null) {
            int id = sincronizador.getSyncable().getId();
            publishProgress(new Result(id, false, null));
            publishProgress(new Result(id, true, sincronizador.executar()));
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Result... results) {
        for (SincronizadorManager.Listener listener : SincronizadorManager.getListeners()) {
            listener.onProgressUpdate(results[0]);
        }
    }

    @Override
    protected void onPostExecute(Void nada) {
        for (SincronizadorManager.Listener listener : SincronizadorManager.getListeners()) {
            listener.onPostExecute();
        }
    }

    public static class Result {
        private final int id;
        private final boolean finalizado;
        private final String error;

        Result(int id, boolean finalizado, String error) {
            this.id = id;
            this.finalizado = finalizado;
            this.error = error;
        }

        /**
         * Whether this is about the syncable with that SyncUtils id.
         */
        public boolean hasId(int id) {
            return this.id == id;
        }

        public boolean isFinilizado() {
            return finalizado;
        }

        /**
         * Null unless the finished sync failed.
         */
        public String getError() {
            return error;
        }
    }
}
