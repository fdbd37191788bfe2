/*
 * Shows the teaching plan of the class item and subject from the extras, grouped by the service,
 * and lets the teacher remove items, add content, start a copy or sync. onResume calls findAll,
 * which reads the plan from local storage. If no plan is found, findAll saves an empty one and
 * reads again. Pull-to-refresh queues a PlanoEnsinoSincronizador on a SincronizadorManager. When a
 * matching sync reports that it has finished, the listener set up in initListeners, or
 * notifyUpdate, reloads the plan and stops the spinner. The listener is unsubscribed in onDestroy.
 */
package br.gov.ce.seduc.professoronline.activity.plano_ensino;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.PlanoEnsinoDetalheAdapter;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoItemService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;
import br.gov.ce.seduc.professoronline.service.sincronizador.PlanoEnsinoSincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class PlanoEnsinoExibirActivity extends RefreshActivity {

    /**
     * Created in initListeners; its syncable id is used to filter the progress reports the
     * listener receives.
     */
    private Sincronizador sincronizador;
    private SincronizadorManager.Listener listener;
    private SincronizadorManager sincronizadorManager;

    private TextView txtTitle;
    private View noContent;
    private RecyclerView recyclerView;
    private PlanoEnsinoService planoEnsinoService;
    private PlanoEnsinoItemService planoEnsinoItemService;
    /**
     * Replaced on every findAll; copy and novoConteudo both read it.
     */
    private PlanoEnsino planoEnsinoSelecionado;
    private Turma.Item itemSelecionado;
    private Disciplina disciplinaSelecionada;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plano_ensino_exibir);
        showBackButton();
        initSwiper(this);
        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getClass().getName(), null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            itemSelecionado = (Turma.Item) extras.getSerializable("item");
            txtTitle.setText(String.format("%s %s",
                    disciplinaSelecionada.getNome(),
                    itemSelecionado.getItemDescricao())
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        findAll();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops the manager from calling into this screen's
        // views after it is gone.
        sincronizadorManager.unsubscribe(listener);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Only queues the sync. The refresh spinner is turned off later, when a finished result
        // arrives.
        sincronizadorManager.add(sincronizador);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plano_ensino_exibir, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_copy) {
            copy();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void copy() {
        // Copying is allowed only while the current plan has no items. A plan with any items shows
        // the error toast instead of opening the source list.
        if (planoEnsinoSelecionado != null && !planoEnsinoSelecionado.getItens().isEmpty()) {
            Toast.makeText(this, R.string.error_ja_existe_plano_de_ensino_nao_pode_copiar_modelo,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, PlanoEnsinoCopiarListActivity.class);
        intent.putExtra("item", itemSelecionado);
        intent.putExtra("disciplina", disciplinaSelecionada);
        startActivity(intent);
    }

    @Override
    protected void notifyUpdate(int id, Bundle resultData) {
        // Reacts only to the PLANO_ENSINO sync id, and only once EXTRA_FINISHED is true.
        if (id == SyncUtils.PLANO_ENSINO.getId()) {
            if (resultData.getBoolean(EXTRA_FINISHED, false)) {
                findAll();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void findAll() {
        // The plan is keyed by item id, subject id and the item's reference year, used as the
        // school year.
        planoEnsinoSelecionado = planoEnsinoService.findByItemAndDisciplinaAndAnoLetivo(
                itemSelecionado.getItemId(),
                disciplinaSelecionada.getDisciplinaId(),
                itemSelecionado.getAnoReferencia());

        if (planoEnsinoSelecionado == null) {
            // After saving, findAll calls itself to read back the stored plan. The recursion ends
            // once the lookup returns it.
            criarNovo();
            findAll();
        } else {
            popularListView(planoEnsinoSelecionado);
        }
    }

    private void criarNovo() {
        // The new plan carries only the school year, item and subject, with no items, so the first
        // display shows the empty state.
        PlanoEnsino planoEnsino = new PlanoEnsino();
        planoEnsino.setAnoLetivo(itemSelecionado.getAnoReferencia());
        planoEnsino.setItemId(itemSelecionado.getItemId());
        planoEnsino.setDisciplinaId(disciplinaSelecionada.getDisciplinaId());
        planoEnsinoService.save(planoEnsino);
    }

    public void novoConteudo(View view) {
        Intent intent = new Intent(this, ConteudoActivity.class);
        // The plan is sent as a Gson JSON string under "planoEnsino" rather than as a Serializable
        // extra.
        String modelo = JsonUtil.GSON_DEFAULT.toJson(planoEnsinoSelecionado);
        intent.putExtra("planoEnsino", modelo);
        startActivity(intent);
    }

    private void popularListView(PlanoEnsino planoEnsino) {
        // Each row's button opens a confirmation dialog. On yes, the item is deleted through the
        // item service and findAll reloads the whole plan, which builds a new adapter.
        PlanoEnsinoDetalheAdapter.OnButtonListener onButtonListener = (item -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remover)
                    .setMessage(R.string.confirm_remover)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        planoEnsinoItemService.delete(item);
                        findAll();
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        });

        List<PlanoEnsinoItem> itens = planoEnsino.getItens();
        SparseArray<List<PlanoEnsinoItem>> planoEnsinoGrupos = null;

        if (itens == null || itens.isEmpty()) {
            noContent.setVisibility(View.VISIBLE);
            planoEnsinoGrupos = new SparseArray<>();
        } else {
            noContent.setVisibility(View.GONE);
            planoEnsinoGrupos = planoEnsinoService.agrupar(itens);
        }

        PlanoEnsinoDetalheAdapter adapter = new PlanoEnsinoDetalheAdapter(planoEnsinoGrupos, onButtonListener);
        recyclerView.setAdapter(adapter);
        // The button is shown after every reload, which undoes any hide caused by scrolling.
        fab.show();
    }

    /*ADICIONA VINCULOS COM AS VIEWS E ÚNICA RESPONSABILIDADE DE INICIAR AS VIEWS*/
    private void initFields() {
        txtTitle = findViewById(R.id.txtTitle);
        noContent = findViewById(R.id.containerNoContent);
        fab = findViewById(R.id.fab);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initServices() {
        planoEnsinoService = new PlanoEnsinoService(this);
        planoEnsinoItemService = new PlanoEnsinoItemService(this);
    }

    /*PROGRAMAR OS EVENTOS DE INTERACAO COM A TELA*/
    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the button and scrolling up shows it; dy of 0 leaves it
                // unchanged.
                if (dy > 0) {
                    fab.hide();
                } else if (dy < 0) {
                    fab.show();
                }
            }
        });

        // sincronizador
        sincronizador = new PlanoEnsinoSincronizador(this);
        listener = new SincronizadorManager.Listener() {
            @Override
            public void onPostExecute() {

            }

            @Override
            public void onProgressUpdate(SincronizadorTask.Result result) {
                // Results for other sync ids are ignored. When a matching result is finished, the
                // plan is reloaded, the spinner stops, and any error text is shown as a toast.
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
        };
        // subscribe returns the manager, so it is created and the listener registered in one
        // expression.
        sincronizadorManager = new SincronizadorManager().subscribe(listener);
    }


}
