/*
 * Grade-entry screen for a single assessment: it lists a grade entry per student of the
 * assessment's class, saves edits after a password check and refreshes through a pull-to-refresh
 * sync. onCreate reads school, class, period, subject and assessment from the extras, then sets up
 * views, services and the sync listener. onStart attaches the assessment group, fills the header
 * and calls findNotas, which merges the roster with stored grades into the notas field behind the
 * adapter; save filters and validates that same list before writing it. refresh queues an
 * AvaliacaoSincronizador on the SincronizadorManager, and its listener reloads grades once that
 * sync finishes.
 */
package br.gov.ce.seduc.professoronline.activity.avaliacao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.avaliacao.AvaliacaoNotaAdapter;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.model.avaliacao.TipoAvaliacao;
import br.gov.ce.seduc.professoronline.model.notas.PeriodoEnum;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoGrupoService;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoNotaService;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoService;
import br.gov.ce.seduc.professoronline.service.notas.AlunoService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.security.LoginListener;
import br.gov.ce.seduc.professoronline.service.sincronizador.AvaliacaoSincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.util.RecycleViewUtils;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AvaliacaoNotaActivity extends RefreshActivity {

    private AvaliacaoService avaliacaoService;
    private AvaliacaoNotaService avaliacaoNotaService;
    private AvaliacaoGrupoService avaliacaoGrupoService;
    private AlunoService alunoService;
    private AuthenticationService authenticationService;

    private RecyclerView recyclerView;
    private TextView txtTitleInfo;
    private TextView txtTurma;
    private TextView txtEscola;
    private View containerNoContent;

    private Escola escolaSelecionada;
    private Turma turmaSelecionada;
    private Disciplina disciplinaSelecionada;
    private Integer periodoId;

    /**
     * Required by onStart and findNotas, but only set when the "avaliacao" extra is present.
     */
    private Avaliacao avaliacao;
    /**
     * The list handed to the adapter and later read by save, so saving works on the same objects
     * the screen displays.
     */
    private List<AvaliacaoNota> notas;

    private FloatingActionButton fab;

    private SincronizadorManager sincronizadorManager;
    private SincronizadorManager.Listener listener;
    private Sincronizador sincronizador;

    /**
     * Starts false and gates the reload in notifyUpdate, so grades are re-read there only after a
     * refresh or a successful save has set it.
     */
    private boolean podeAtualizarTela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avaliacao_nota);

        showBackButton();
        initSwiper(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            escolaSelecionada = (Escola) bundle.getSerializable("escola");
            turmaSelecionada = (Turma) bundle.getSerializable("turma");
            periodoId = bundle.getInt("periodo", -1);
            // -1 stands for a missing "periodo" extra because getInt cannot return null; it is
            // then mapped to null, so an absent extra gives null while 3 stays 3.
            periodoId = periodoId.equals(-1) ? null : periodoId;

            disciplinaSelecionada = (Disciplina) bundle.getSerializable("disciplina");

            if (bundle.containsKey("avaliacao")) {
                avaliacao = (Avaliacao) bundle.getSerializable("avaliacao");
                getSupportActionBar().setTitle(avaliacao.getNome());
            }
        }

        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, getClass().getName(), null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen reloads the group and the grades;
        // the group is looked up by the assessment's SQLite group id.
        AvaliacaoGrupo avaliacaoGrupo = avaliacaoGrupoService.findById(avaliacao.getAvaliacaoGrupoIdSqlite());
        avaliacao.setAvaliacaoGrupo(avaliacaoGrupo);

        String nomePeriodo = PeriodoEnum.getPeriodo(periodoId).toString();
        // NORMAL assessments show the group's calculation-type label, while any other type shows
        // the assessment's own type name.
        String tipo = avaliacao.getTipo() == TipoAvaliacao.NORMAL ? avaliacaoGrupo.getTipo().label() : avaliacao.getTipo().toString();

        txtTitleInfo.setText(String.format("%s - %s - %s", nomePeriodo, tipo, disciplinaSelecionada));
        txtTurma.setText(turmaSelecionada.toString());
        txtEscola.setText(escolaSelecionada.getNome());

        findNotas();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before teardown so the manager no longer calls findNotas or touches views
        // on a destroyed activity.
        sincronizadorManager.unsubscribe(listener);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        podeAtualizarTela = true;
        // The result arrives asynchronously through the subscribed listener and through
        // notifyUpdate.
        sincronizadorManager.add(sincronizador);
    }

    @Override
    protected void notifyUpdate(int id, Bundle bundle) {
        // Reacts only to a finished AVALIACAO sync; the spinner is stopped whether or not the list
        // is reloaded.
        if (id == SyncUtils.AVALIACAO.getId()
                && bundle.getBoolean(EXTRA_FINISHED, false)) {
            if(podeAtualizarTela) {
                findNotas();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void findNotas() {
        List<Aluno> alunos = alunoService.findByTurma(avaliacao.getAvaliacaoGrupo().getTurmaId());
        List<AvaliacaoNota> notas = avaliacaoNotaService.findByAvaliacao(avaliacao.getId());

        // The merged result replaces the field, so any unsaved edits held in the previous list are
        // discarded.
        this.notas = avaliacaoNotaService.agrupar(avaliacao, alunos, notas);
        setupRecycleView(this.notas);
    }

    public void save(View view) {
        final List<AvaliacaoNota> notasParaSerSalvas = removerNotasVazias(notas);

        if (isNotasValida(view, notasParaSerSalvas)) {
            // Nothing is written until the password is confirmed; the filtered list is captured as
            // final for use inside the callback.
            authenticationService.confirmPassword(new LoginListener() {
                @Override
                public void success(Usuario usuario) {
                    // Grades are saved before the assessment, and the list is then reloaded from
                    // storage so the screen shows the saved state.
                    avaliacaoNotaService.saveAll(notasParaSerSalvas);
                    avaliacaoService.save(avaliacao);

                    podeAtualizarTela = true;

                    findNotas();

                    Snackbar.make(view, R.string.operacao_realizada_sucesso, Snackbar.LENGTH_LONG)
                            .show();
                }

                @Override
                public void fail() {
                    Snackbar.make(containerNoContent, R.string.senha_incorreta, Snackbar.LENGTH_LONG)
                            .show();
                    // Calling save again re-filters the current notas and asks for the password
                    // again.
                    save(view);
                }
            });
        }
    }

    /**
     * Skips rows with neither an id nor a grade, and marks every kept row as not synchronized,
     * mutating the objects shared with the adapter. For example, no id and no grade is skipped, no
     * id with a grade is kept, an id with a grade is kept, and an id with no grade is kept but
     * then rejected by isNotasValida.
     */
    private List<AvaliacaoNota> removerNotasVazias(List<AvaliacaoNota> notas) {
        List<AvaliacaoNota> notasParaSerSalvas = new ArrayList<>();
        for (AvaliacaoNota nota : notas) {
            if (nota.getId() == null && nota.getNota() == null) {
                continue;
            }
            nota.setSincronizado(false);
            notasParaSerSalvas.add(nota);
        }
        return notasParaSerSalvas;
    }

    /**
     * A stored grade (non-null id) that was cleared stops the save with a message at the first
     * such row; an empty list counts as valid.
     */
    private boolean isNotasValida(View view, List<AvaliacaoNota> notas) {
        for (AvaliacaoNota nota : notas) {
            boolean temIdMasNotaNull = nota.getId() != null && nota.getNota() == null;

            if (temIdMasNotaNull) {
                Snackbar.make(view, R.string.message_notas_podem_ser_alteradas_mas_nao_removidas, Snackbar.LENGTH_LONG)
                        .show();
                return false;
            }
        }
        return true;
    }

    private void setupRecycleView(List<AvaliacaoNota> notas) {
        // The adapter is replaced only when the helper reports there is content to show.
        if (RecycleViewUtils.deverExibirConteudo(notas, containerNoContent, recyclerView)) {
            AvaliacaoNotaAdapter avaliacaoNotaAdapter = new AvaliacaoNotaAdapter(this, notas);
            recyclerView.setAdapter(avaliacaoNotaAdapter);
        }
    }

    private void initFields() {
        fab = findViewById(R.id.fab);
        txtTitleInfo = findViewById(R.id.txtTitleInfo);
        txtTurma = findViewById(R.id.txtTurma);
        txtEscola = findViewById(R.id.txtEscola);
        recyclerView = findViewById(R.id.recyclerView);
        containerNoContent = findViewById(R.id.containerNoContent);

        // The layout manager must be set here, because the adapter is attached later in onStart.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void initServices() {
        alunoService = new AlunoService(this);
        authenticationService = new AuthenticationService(this);
        avaliacaoGrupoService = new AvaliacaoGrupoService(this);
        avaliacaoNotaService = new AvaliacaoNotaService(this);
        avaliacaoService = new AvaliacaoService(this);
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The action button hides on downward scroll and reappears on upward scroll; a dy
                // of 0 leaves it unchanged.
                if (dy > 0) {
                    // Scroll Down
                    fab.hide();
                } else if (dy < 0) {
                    // Scroll Up
                    fab.show();
                }
            }
        });

        // A single instance is shared by refresh, which queues it, and by the listener, which
        // matches results against its syncable id.
        sincronizador = new AvaliacaoSincronizador(this);
        listener = new SincronizadorManager.Listener() {
            @Override
            public void onProgressUpdate(SincronizadorTask.Result result) {
                // Only a finished result for this screen's syncable triggers the reload, which
                // happens regardless of podeAtualizarTela; any error is shown after the spinner
                // stops.
                if(result.hasId(sincronizador.getSyncable().getId()) && result.isFinilizado()) {
                    findNotas();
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

        // subscribe returns the manager itself, so the listener is registered in the same step
        // that stores the manager.
        sincronizadorManager = new SincronizadorManager().subscribe(listener);
    }
}
