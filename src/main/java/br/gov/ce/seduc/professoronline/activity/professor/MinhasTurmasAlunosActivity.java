/*
 * Shows the students of one turma for the discipline chosen in a spinner, each with its stored
 * tipo de atendimento, and saves every change the adapter reports. The turma arrives in the
 * intent's "turma" extra. Its disciplines fill the spinner, and each spinner selection, finished
 * sync or refresh runs findAlunos again. Pull-to-refresh queues a TipoAtendimentoSincronizador on
 * a SincronizadorManager whose listener is subscribed in initListeners and unsubscribed in
 * onDestroy. A finished sync is reported through that listener or through notifyUpdate, and both
 * paths reload the list and stop the refresh indicator.
 */
package br.gov.ce.seduc.professoronline.activity.professor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.AlunoTipoAtendimentoAdapter;
import br.gov.ce.seduc.professoronline.component.SimpleDividerItemDecoration;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.service.TipoAtendimentoService;
import br.gov.ce.seduc.professoronline.service.notas.AlunoService;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.service.sincronizador.TipoAtendimentoSincronizador;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MinhasTurmasAlunosActivity extends RefreshActivity implements AdapterView.OnItemSelectedListener {

    private Spinner spDisciplina;
    private View noContent;
    private RecyclerView recyclerView;

    /**
     * Must be set from the "turma" extra before findDisciplinas and findAlunos run, because both
     * read its turma id.
     */
    private Turma turmaSelecionada;

    private EscolaService escolaService;
    private TipoAtendimentoService tipoAtendimentoService;
    private DisciplinaService disciplinaService;
    private AlunoService alunoService;

    /**
     * The listener is created alongside the manager in initListeners, and this same instance must
     * be passed to unsubscribe in onDestroy.
     */
    private SincronizadorManager.Listener listener;
    private Sincronizador sincronizador;
    private SincronizadorManager sincronizadorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minhas_turmas_alunos);

        setSupportActionBar(findViewById(R.id.toolbar));
        showBackButton();
        initSwiper(this);

        this.initFields();
        this.initServices();
        this.initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        // Only the extras are read here. The spinner and list are loaded below, after the views
        // and services exist.
        Bundle bundle = this.getIntent().getExtras();
        if( bundle != null ) {
            turmaSelecionada = (Turma) bundle.getSerializable("turma");

            TextView txtTurma = findViewById(R.id.txtTurma);
            TextView txtEscola = findViewById(R.id.txtEscola);

            txtTurma.setText(turmaSelecionada.getOferta());

            // The school is looked up locally by the turma's escola id. If no record is found, a
            // fixed fallback text is shown instead of a name.
            Escola escola = escolaService.findByEscolaId(turmaSelecionada.getEscolaId());

            txtEscola.setText(escola != null ? escola.getNome() : "Escola não encontrada");
        }

        // Disciplines fill the spinner first, so getDisciplinaSelecionada has a value when
        // findAlunos runs. Populating the spinner can also fire onItemSelected, which runs
        // findAlunos again.
        findDisciplinas();
        findAlunos();

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super stops the listener from reloading views after the activity is
        // destroyed.
        sincronizadorManager.unsubscribe(listener);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Only queues the sync. The result comes back through the listener's onProgressUpdate,
        // which ends the refresh animation.
        sincronizadorManager.add(sincronizador);
    }

    @Override
    protected void notifyUpdate(int id, Bundle extras) {

        // Progress updates are ignored; only the finished signal of the TIPO_ATENDIMENTO sync
        // reloads the list. extras must be non-null whenever this id arrives.
        if (id == SyncUtils.TIPO_ATENDIMENTO.getId()
                && extras.getBoolean(EXTRA_FINISHED, false)) {
            findAlunos();
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    private void findAlunos() {

        // Each student's tipo de atendimento is looked up by turma, discipline and student; with
        // none stored, the first entry of TIPO_ATENDIMENTO_AVALIABLE is used as the default.
        // A turma with no discipline stored has none to show, only the empty notice.
        if (getDisciplinaSelecionada() == null) {
            noContent.setVisibility(View.VISIBLE);
            return;
        }
        // Students are fetched by turma only. The discipline matters just for the per-student type
        // lookup below.
        List<Aluno> alunos = alunoService.findByTurma(turmaSelecionada.getTurmaId());

        // The loop writes the resolved type into the Aluno objects themselves, so the adapter
        // receives students that already carry it. getDisciplinaSelecionada is read again on each
        // iteration.
        for( Aluno aluno : alunos ) {
            TipoAtendimento tipoAtendimento =  tipoAtendimentoService.findByTurmaAndDisciplinaAndAluno(turmaSelecionada.getTurmaId(),
                    getDisciplinaSelecionada().getDisciplinaId(),
                    aluno.getAlunoId());

            aluno.setTipoAtendimento(
                    tipoAtendimento == null ? TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE.get(0) :
                    tipoAtendimento.getTipoAtendimento());

        }

        popularListView(alunos);
    }

    /**
     * Disciplines are fetched by the selected turma's id and handed to SpinnerUtils, which builds
     * the spinner's items.
     */
    private void findDisciplinas() {
        List<Disciplina> disciplinas = disciplinaService.findByTurma(turmaSelecionada.getTurmaId());
        popularDisciplinas(disciplinas);
    }


    /**
     * Returns the spinner's current item cast to Disciplina. findAlunos treats a null result as
     * "no discipline".
     */
    private Disciplina getDisciplinaSelecionada() {
        return (Disciplina) SpinnerUtils.getSelectedItem(spDisciplina);
    }

    private void popularDisciplinas(List<Disciplina> disciplinas) {
        SpinnerUtils.popularSpinner(this, spDisciplina, disciplinas);
    }

    /**
     * A null list leaves the screen unchanged. An empty one shows the notice but still installs an
     * adapter.
     */
    private void popularListView(List<Aluno> alunos) {
        if (alunos != null) {

            if (alunos.isEmpty()) {
                noContent.setVisibility(View.VISIBLE);
            } else {
                noContent.setVisibility(View.GONE);
            }

            // The adapter gets the turma and discipline ids so each record it builds is tied to
            // them. The callback saves every change at once through tipoAtendimentoService,
            // without reloading the list.
            AlunoTipoAtendimentoAdapter adapter = new AlunoTipoAtendimentoAdapter(this, alunos,
                    turmaSelecionada.getTurmaId(),
                    getDisciplinaSelecionada().getDisciplinaId(), tipoAtendimento -> {
                System.out.println(tipoAtendimento.getTipoAtendimento());
                tipoAtendimentoService.save(tipoAtendimento);
            });


            recyclerView.setAdapter(adapter);

        }
    }

    private void initFields() {
        noContent = findViewById(R.id.containerNoContent);
        spDisciplina = findViewById(R.id.spDisciplina);
        // Registered before the spinner is populated in onCreate, so selections made during setup
        // already reach findAlunos.
        spDisciplina.setOnItemSelectedListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initServices() {
        escolaService = new EscolaService(this);
        tipoAtendimentoService = new TipoAtendimentoService(this);
        disciplinaService = new DisciplinaService(this);
        alunoService = new AlunoService(this);
    }

    private void initListeners() {

        // Created before the listener because the listener compares result ids against
        // sincronizador.getSyncable().getId().
        sincronizador = new TipoAtendimentoSincronizador(this);
        listener = new SincronizadorManager.Listener() {
            @Override
            public void onProgressUpdate(SincronizadorTask.Result result) {
                // Only a finished result for this sync triggers a reload. The list is reloaded
                // even when the result carries an error, and the error is then shown as a toast.
                if (result.hasId(sincronizador.getSyncable().getId()) && result.isFinilizado()) {
                    findAlunos();
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.getError() != null) {
                        Toast.makeText(mContext, result.getError(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onPostExecute() {
            }
        };
        // subscribe returns the manager itself, so creating it and registering the listener happen
        // in one step.
        sincronizadorManager = new SincronizadorManager().subscribe(listener);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // findAlunos reads the selection again through getDisciplinaSelecionada instead of using
        // this value.
        Disciplina disciplina = (Disciplina) parent.getItemAtPosition(position);
        System.out.println(disciplina);
        findAlunos();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
