/*
 * Shows and records attendance for one class, subject, date and set of lessons, all passed in
 * through the launching intent. On start, after a save and after a sync finishes, findAll loads
 * the students and stored attendance records, merges them into one row per student and binds the
 * rows to the list. An icon appears when any loaded record is not yet synchronized. Saving first
 * confirms the user's password, splits the rows back into records, stores them, reloads, and
 * offers to open the lesson-record screen with the same selection.
 */
package br.gov.ce.seduc.professoronline.activity.frequencia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.activity.registroaula.RegistroAulaActivity;
import br.gov.ce.seduc.professoronline.adapter.frequencia.AulaFrequencia;
import br.gov.ce.seduc.professoronline.adapter.frequencia.FrequenciaAdapter;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.frequencia.AlunoFrequenciaPojo;
import br.gov.ce.seduc.professoronline.model.frequencia.Frequencia;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.frequencia.FrequenciaService;
import br.gov.ce.seduc.professoronline.service.notas.AlunoService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.security.LoginListener;
import br.gov.ce.seduc.professoronline.service.sincronizador.FrequenciaSincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.util.DataUtils;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FrequenciaLancarActivity extends RefreshActivity {

    private AlunoService alunoService;
    private FrequenciaService frequenciaService;
    private AuthenticationService authenticationService;
    private Sincronizador sincronizador;
    /**
     * Created in initListeners and removed in onDestroy; both calls must use this same instance.
     */
    private SincronizadorManager.Listener listener;
    private SincronizadorManager sincronizadorManager;

    private RecyclerView recyclerView;
    private TextView txtTurma;
    private TextView txtDisciplina;
    private TextView txtNoContent;
    private TextView txtEscola;

    private View imgSync;

    private Turma turmaSelecionada;
    private Disciplina disciplinaSelecionada;
    private Escola escolaSelecionada;
    private Date dataSelecionada;
    /**
     * Rows from the last findAll; save passes this list to the service as it stands.
     */
    private List<AlunoFrequenciaPojo> itens;

    private List<AulaFrequencia> aulasSelecionada;

    /**
     * Set to true by refresh and by save and never reset here; notifyUpdate reloads the list only
     * while it is true.
     */
    private boolean podeAtualizarTela;

    // Utils
    private Type typeAulas = new TypeToken<List<AulaFrequencia>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frequencias_lancar);
        showBackButton();
        initSwiper(this);
        // Views and services are created here, before onStart calls findAll, which uses both.
        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        Bundle extras = getIntent().getExtras();

        // The school, class, subject, date and lesson list all come from these extras.
        if (extras != null) {
            escolaSelecionada = (Escola) extras.getSerializable("escola");
            turmaSelecionada = (Turma) extras.getSerializable("turma");
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            dataSelecionada = (Date) extras.getSerializable("data");

            String json = extras.getString("aulas");
            // The lessons arrive as a JSON string; typeAulas gives Gson the full generic list type
            // so the elements become AulaFrequencia objects rather than generic maps.
            aulasSelecionada = JsonUtil.GSON_DEFAULT.fromJson(json, typeAulas);

            String date = DataUtils.formatDate(dataSelecionada);
            txtDisciplina.setText(String.format("%s - %s", disciplinaSelecionada.getNome(), date));
            txtTurma.setText(turmaSelecionada.toString());
            txtEscola.setText(escolaSelecionada.getNome());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so records changed elsewhere show up on
        // return.
        findAll();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed before the activity is torn down so the manager stops calling back into it.
        sincronizadorManager.unsubscribe(listener);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        podeAtualizarTela = true;
        // Only queues the attendance synchronizer; the result comes back through the listener and
        // notifyUpdate.
        sincronizadorManager.add(sincronizador);
    }

    @Override
    protected void notifyUpdate(int id, Bundle resultData) {
        // Only the attendance sync's finished event matters; progress events without
        // EXTRA_FINISHED are ignored, and the spinner stops even when the list is not reloaded.
        if (id == SyncUtils.FREQUENCIA.getId()) {
            if (resultData.getBoolean(EXTRA_FINISHED, false)) {
                if (podeAtualizarTela) {
                    findAll();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public void save(final View view) {
        // Records are stored only after confirmPassword reports success.
        authenticationService.confirmPassword(new LoginListener() {
            @Override
            public void success(Usuario usuario) {
                FrequenciaLancarActivity.this.save(view, itens);
            }

            @Override
            public void fail() {
                Snackbar.make(txtDisciplina, R.string.senha_incorreta, Snackbar.LENGTH_LONG).show();
                // On a wrong password this method is called again, so confirmPassword runs anew.
                FrequenciaLancarActivity.this.save(view);
            }
        });
    }

    private void findAll() {
        Integer turmaId = turmaSelecionada.getTurmaId();
        Integer disciplinaId = disciplinaSelecionada.getDisciplinaId();
        List<Aluno> alunos = alunoService.findByTurma(turmaId);
        List<Frequencia> frequencias = frequenciaService
                .findByTurmaAndDataAndAulas(turmaId, dataSelecionada, aulasSelecionada);

        // Hidden first, then shown on the first unsynchronized record; with records synced,
        // unsynced, synced the loop stops at the second and the icon is visible.
        imgSync.setVisibility(View.GONE);
        for (Frequencia f : frequencias) {
            if (!f.getSincronizado()) {
                imgSync.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The service merges students and records into one row per student for this date, subject
        // and class.
        itens = frequenciaService.agrupar(alunos, frequencias, dataSelecionada, disciplinaId, turmaId);

        popularListView(itens);
    }

    private void save(final View view, final List<AlunoFrequenciaPojo> itens) {
        // An empty row list saves nothing and shows a message instead.
        if (!itens.isEmpty()) {
            // Rows are split back into records for the lessons in aulasSelecionada before saving.
            List<Frequencia> frequencias = frequenciaService.desagrupar(itens, aulasSelecionada);
            frequenciaService.saveAllCascade(frequencias);

            podeAtualizarTela = true;
            // Reloading after the save refreshes the rows and turns on the sync icon for the new
            // unsynchronized records.
            findAll();

            showOptionToGoRegistroAula(view);
        } else {
            Snackbar.make(txtDisciplina, R.string.nenhuma_informacao_para_ser_enviada, Snackbar.LENGTH_LONG).show();
        }
    }

    private void showOptionToGoRegistroAula(View view) {
        // An indefinite snackbar stays until its action is tapped or it is dismissed.
        Snackbar.make(view, R.string.confirm_deseja_novo_registro_aula, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.sim, v -> irParaRegistroDeAula()).show();
    }

    private void irParaRegistroDeAula() {
        Intent i = new Intent(FrequenciaLancarActivity.this, RegistroAulaActivity.class);
        i.putExtra("escola", escolaSelecionada);
        i.putExtra("turma", turmaSelecionada);
        i.putExtra("disciplina", disciplinaSelecionada);
        i.putExtra("data", dataSelecionada);
        startActivity(i);
    }

    private void popularListView(List<AlunoFrequenciaPojo> alunoFrequenciaPojos) {
        // A null list leaves the current adapter in place.
        if (alunoFrequenciaPojos != null) {
            if (alunoFrequenciaPojos.isEmpty()) {
                txtNoContent.setVisibility(View.VISIBLE);
            } else {
                txtNoContent.setVisibility(View.GONE);
            }

            // Sorts in place; when called from findAll this also reorders the itens field that
            // save later uses.
            Collections.sort(alunoFrequenciaPojos);

            // A new adapter is built on every load instead of updating the old one.
            FrequenciaAdapter adapter = new FrequenciaAdapter(this, alunoFrequenciaPojos, aulasSelecionada);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initFields() {
        imgSync = findViewById(R.id.imgSync);
        txtTurma = findViewById(R.id.txtTurma);
        txtDisciplina = findViewById(R.id.txtDisciplina);
        txtNoContent = findViewById(R.id.txtNoContent);
        txtEscola = findViewById(R.id.txtEscola);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initServices() {
        alunoService = new AlunoService(this);
        frequenciaService = new FrequenciaService(this);
        authenticationService = new AuthenticationService(this);
    }

    private void initListeners() {
        sincronizador = new FrequenciaSincronizador(this);
        listener = new SincronizadorManager.Listener() {
            @Override
            public void onProgressUpdate(SincronizadorTask.Result result) {
                // Results are matched by the attendance syncable's id; on finish the list reloads
                // regardless of podeAtualizarTela, and any error is shown as a toast.
                if (result.hasId(sincronizador.getSyncable().getId())) {
                    if (result.isFinilizado()) {
                        findAll();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (result.getError() != null) {
                            Toast.makeText(mContext, result.getError(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onPostExecute() {
            }
        };
        // The manager that subscribe returns is the one kept for add and unsubscribe.
        sincronizadorManager = new SincronizadorManager().subscribe(listener);
    }

}
