/*
 * Shows, for each of six modules, whether it is synchronized or still waiting for upload, and runs
 * a full sync through AuthenticationService. The screen subscribes to a SincronizadorManager and
 * gets a call for each module's progress and one when the whole sync ends. Error lines collect in
 * txtErros, and that text also tells onPostExecute whether the run was clean. The status lines and
 * the refused-record buttons are rebuilt on every resume and after each sync.
 */
package br.gov.ce.seduc.professoronline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.activity.frequencia.FrequenciaAnaliseSincronismoActivity;
import br.gov.ce.seduc.professoronline.activity.registroaula.RegistroAulaAnaliseSincronismoActivity;
import br.gov.ce.seduc.professoronline.service.frequencia.FrequenciaService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.util.LoadingUtils;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * What each module still has to send, a full sync (at once when START_SYNC is true, then the screen
 * closes if everything went up), the errors of the last sync, and the records the server refused.
 */
public class SyncActivity extends BackButtonActivity implements SincronizadorManager.Listener {
    /**
     * When this boolean extra is true, onCreate starts a sync at once and arms the screen to close
     * after a clean finish.
     */
    public static final String START_SYNC = "start_sync";

    /**
     * MODULOS and NOMES are parallel arrays: index i of each names the same module. atualizar and
     * nome both rely on this pairing, so a new module goes into both at the same position.
     */
    private static final SyncUtils.Syncable[] MODULOS = {SyncUtils.FREQUENCIA, SyncUtils.AVALIACAO,
            SyncUtils.PLANO_ENSINO, SyncUtils.CONTEUDO, SyncUtils.REGISTRO_AULA, SyncUtils.TIPO_ATENDIMENTO};
    private static final int[] NOMES = {R.string.menu_frequencia, R.string.menu_avaliacao,
            R.string.menu_plano_ensino, R.string.conteudos, R.string.menu_registro_aula, R.string.tipo_atendimento};

    private AuthenticationService authenticationService;
    private SincronizadorManager manager;
    private TextView txtModulos;
    private TextView txtErros;
    private View loading;
    /**
     * True only for the sync started from START_SYNC. onPostExecute clears it, so a later sync
     * started by the button never closes the screen.
     */
    private boolean fecharAoTerminar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        showBackButton();

        txtModulos = findViewById(R.id.txtModulos);
        txtErros = findViewById(R.id.txtErros);
        loading = findViewById(R.id.loading);
        authenticationService = new AuthenticationService(this);
        // The manager is subscribed before any sync starts, so progress from the automatic sync
        // below reaches this screen. onDestroy undoes this.
        manager = new SincronizadorManager().subscribe(this);

        if (getIntent().getBooleanExtra(START_SYNC, false)) {
            fecharAoTerminar = true;
            // The view argument is not used by sincronizar, so null is enough here.
            sincronizar(null);
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, for example after leaving a refused-records
        // screen, so the status lines and buttons stay current.
        atualizar();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super stops progress calls from reaching a destroyed activity.
        manager.unsubscribe(this);
        super.onDestroy();
    }

    public void sincronizar(View view) {
        // Clearing first matters because onPostExecute reads the text's length to decide whether
        // this run had errors.
        txtErros.setText("");
        LoadingUtils.showLoading(loading);
        authenticationService.sincronizar();
    }

    public void abrirFrequenciasRecusadas(View view) {
        startActivity(new Intent(this, FrequenciaAnaliseSincronismoActivity.class));
    }

    public void abrirRegistrosRecusados(View view) {
        startActivity(new Intent(this, RegistroAulaAnaliseSincronismoActivity.class));
    }

    @Override
    public void onProgressUpdate(SincronizadorTask.Result result) {
        // Only finished results that carry an error add a line, in the form "module name: error".
        // Results still running or finished without error add nothing.
        if (result.isFinilizado() && result.getError() != null) {
            txtErros.append(nome(result) + ": " + result.getError() + "\n");
        }
    }

    @Override
    public void onPostExecute() {
        LoadingUtils.hideLoading(this, loading);
        atualizar();
        // The screen closes only when all three conditions hold: the sync came from START_SYNC, no
        // error line was written, and every module reports synchronized.
        if (fecharAoTerminar && txtErros.length() == 0 && authenticationService.isAllSynchronized()) {
            finish();
        }
        // The flag is cleared whether or not the screen closed, so only the first sync can close
        // it.
        fecharAoTerminar = false;
    }

    /**
     * One line per module: waiting for upload or synchronized; the buttons of the refused records
     * show only when there are some.
     */
    private void atualizar() {
        StringBuilder modulos = new StringBuilder();
        for (int i = 0; i < MODULOS.length; i++) {
            // Each line reads "name: synchronized" or "name: waiting for upload", depending on
            // isSynchronized for that module.
            modulos.append(getString(NOMES[i])).append(": ").append(getString(authenticationService.isSynchronized(MODULOS[i])
                    ? R.string.sincronizado : R.string.aguardando_envio)).append("\n");
        }
        txtModulos.setText(modulos);
        // Both refused-record buttons are recomputed from the local records with errors each time,
        // so they disappear once nothing is refused.
        findViewById(R.id.btnFrequenciasRecusadas).setVisibility(
                new FrequenciaService(this).findAllWithError().isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnRegistrosRecusados).setVisibility(
                new RegistroAulaService(this).findAllWithError().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the name of the first module whose id the result carries. A result matching none of
     * the six, for example the school data, is shown under dados_escolares.
     */
    private String nome(SincronizadorTask.Result result) {
        for (int i = 0; i < MODULOS.length; i++) {
            if (result.hasId(MODULOS[i].getId())) {
                return getString(NOMES[i]);
            }
        }
        return getString(R.string.dados_escolares);
    }
}
