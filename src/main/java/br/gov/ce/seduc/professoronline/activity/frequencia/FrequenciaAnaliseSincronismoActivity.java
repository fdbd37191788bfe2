/*
 * Lists attendance records that FrequenciaService reports as failed to sync and lets the user
 * discard one after confirming their password. findAll runs on every resume and on refresh. It
 * wraps each record in a FrequenciaPogo filled with its class, that class's school and its
 * subject, then passes the list to FrequenciaPogoErrorAdapter. The adapter's remove callback leads
 * to delete, which after a successful password check removes the record from the device and logs
 * an analytics event. It then reloads the list, or closes the screen when no failed records
 * remain.
 */
package br.gov.ce.seduc.professoronline.activity.frequencia;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.OnRemoveListener;
import br.gov.ce.seduc.professoronline.adapter.frequencia.FrequenciaPogoErrorAdapter;
import br.gov.ce.seduc.professoronline.factory.AmbienteFactory;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.frequencia.Frequencia;
import br.gov.ce.seduc.professoronline.model.frequencia.FrequenciaPogo;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.frequencia.FrequenciaService;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.security.LoginListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class FrequenciaAnaliseSincronismoActivity extends RefreshActivity {

    private RecyclerView recyclerView;
    private View nocontent;
    /**
     * Created once in initFields and passed to every new adapter, so each rebuilt list uses the
     * same delete path.
     */
    private OnRemoveListener<FrequenciaPogo> onRemoveListener;

    private FrequenciaService frequenciaService;
    private AuthenticationService authenticationService;

    private TurmaService turmaService;
    private EscolaService escolaService;
    private DisciplinaService disciplinaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequencia_analise_sincronismo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initFields();
        initServices();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getClass().getName(), null);

        showBackButton();
    }

    @Override
    public void refresh() {
        findAll();
    }

    /**
     * Loading here rather than in onCreate rebuilds the list each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findAll();
    }

    private void delete(final FrequenciaPogo frequenciaPogo) {
        // The deletion happens only in the success callback; on failure nothing is removed and a
        // Snackbar reports a wrong password.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void success(Usuario usuario) {
                frequenciaService.deleteDoCelular(frequenciaPogo.getId());
                // The event is built from the in-memory pogo, which still holds the class and
                // subject loaded by findAll after the stored record is gone.
                logDeleteDoCelular(frequenciaPogo);
                verificarPendentes();
            }

            @Override
            public void fail() {
                Snackbar.make(nocontent, R.string.senha_incorreta, Snackbar.LENGTH_LONG).show();
            }
        };

        authenticationService.confirmPassword(loginListener,
                "Esse item será descartado", "As informações desse item não serão mais sincronizadas.\n\nDigite sua senha para confirmar está ação.");
    }

    /**
     * Re-queries the failed records: if none remain the screen closes through onBackPressed,
     * otherwise the list is rebuilt.
     */
    private void verificarPendentes() {
        List<Frequencia> frequencias = frequenciaService.findAllWithError();

        if (frequencias.isEmpty()) {
            onBackPressed();
        } else {
            findAll();
        }
    }

    private void logDeleteDoCelular(FrequenciaPogo frequenciaPogo) {
        Bundle bundle = new Bundle();
        // Ids are sent as strings because the event bundle uses putString for every value.
        bundle.putString("escolaId", String.valueOf(frequenciaPogo.getTurma().getEscolaId()));
        bundle.putString("turmaId", String.valueOf(frequenciaPogo.getTurma().getTurmaId()));
        bundle.putString("disciplinaId", String.valueOf(frequenciaPogo.getDisciplina().getDisciplinaId()));
        bundle.putString("dataFrequencia", frequenciaPogo.getDataAula().toString());
        bundle.putString("numeroAula", String.valueOf(frequenciaPogo.getNumeroAula()));
        bundle.putString("errorMessage", frequenciaPogo.getErrorMessage());

        bundle.putString("env", AmbienteFactory.getAmbiente(this).getEnv());

        // The username is added only when a user is logged in.
        Usuario usuario = authenticationService.getUsuarioLogado();
        if (usuario != null) {
            bundle.putString("username", usuario.getCpf());
        }

        FirebaseAnalytics.getInstance(this).logEvent("frequencia_local_deleted", bundle);
    }

    private void findAll() {
        List<Frequencia> frequencias = frequenciaService.findAllWithError();
        List<FrequenciaPogo> pogos = new ArrayList<>();

        for (Frequencia frequencia : frequencias) {
            FrequenciaPogo pogo = new FrequenciaPogo(frequencia);

            Turma turma = turmaService.findByTurmaId(frequencia.getTurmaId());
            // The school is looked up through the class's escolaId and attached to the class, so
            // the adapter can reach both from the pogo.
            Escola escola = escolaService.findByEscolaId(turma.getEscolaId());
            turma.setEscola(escola);

            pogo.setTurma(turma);
            pogo.setDisciplina(disciplinaService.findByDisciplinaId(frequencia.getDisciplinaId()));
            pogos.add(pogo);
        }

        popularListView(pogos);
    }

    private void initFields() {
        nocontent = findViewById(R.id.containerNoContent);

        recyclerView = findViewById(R.id.recyclerView);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        onRemoveListener = (frequenciaPogo) -> delete(frequenciaPogo);
    }

    private void initServices() {
        this.frequenciaService = new FrequenciaService(this);
        this.authenticationService = new AuthenticationService(this);
        this.turmaService = new TurmaService(this);
        this.escolaService = new EscolaService(this);
        this.disciplinaService = new DisciplinaService(this);
    }

    private void popularListView(List<FrequenciaPogo> frequenciaPogos) {
        // A null list leaves the current adapter in place. An empty list shows the no-content
        // container and still sets an empty adapter, so old rows disappear.
        if (frequenciaPogos == null) {
            return;
        }

        if (frequenciaPogos.isEmpty()) {
            nocontent.setVisibility(View.VISIBLE);
        } else {
            nocontent.setVisibility(View.GONE);
        }

        FrequenciaPogoErrorAdapter adapter = new FrequenciaPogoErrorAdapter(this, frequenciaPogos, onRemoveListener);
        recyclerView.setAdapter(adapter);
    }
}
