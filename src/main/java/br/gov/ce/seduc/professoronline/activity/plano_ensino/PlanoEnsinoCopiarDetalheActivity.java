/*
 * Shows the items of one candidate teaching plan, picked on the list screen, so it can be copied
 * into the current class item and subject. The extras give the plan id, whether it came from the
 * Seduc source, and the subject and class item, which build the title and are passed on. refresh
 * runs on every onResume and loads the plan either through a synchronous service lookup or an
 * asynchronous REST call. Both paths pass the plan to popularListView, which groups its items for
 * the adapter. copiar copies the plan held in planoEnsinoSelecionado and opens
 * PlanoEnsinoExibirActivity with the same subject and item.
 */
package br.gov.ce.seduc.professoronline.activity.plano_ensino;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.PlanoEnsinoDetalheAdapter;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.rest.CallbackAbstract;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;
import br.gov.ce.seduc.professoronline.util.LoadingUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import retrofit2.Response;

public class PlanoEnsinoCopiarDetalheActivity extends RefreshActivity {

    private Integer planoEnsinoId;
    /**
     * A Boolean wrapper that stays null when the intent has no extras; findPlanoEnsino unboxes it,
     * so it must be set from the extras before refresh runs.
     */
    private Boolean isSeduc;
    private Turma.Item itemSelecionado;
    private Disciplina disciplinaSelecionada;
    /**
     * Set by findPlanoEnsino; it stays null until the REST call returns, or when the lookup yields
     * nothing.
     */
    private PlanoEnsino planoEnsinoSelecionado;

    private TextView txtTitleInfo;
    private View loading;
    private View noContent;
    private RecyclerView recyclerView;

    private PlanoEnsinoService planoEnsinoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plano_ensino_origem_detalhe);
        showBackButton();

        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getClass().getName(), null);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Falls back to 0 when the key is absent, and 0 is then used as the lookup id.
            planoEnsinoId = extras.getInt("planoEnsinoId", 0);
            isSeduc = extras.getBoolean("isSeduc", false);
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            itemSelecionado = (Turma.Item) extras.getSerializable("item");
            // When extras exist, both serialized objects must be present. The title is the subject
            // name and the item description joined by one space.
            txtTitleInfo.setText(String.format("%s %s", disciplinaSelecionada.getNome(), itemSelecionado.getItemDescricao()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refetches the plan when the user comes back from another
        // screen.
        refresh();
    }

    @Override
    public void refresh() {
        findPlanoEnsino();
    }

    private void findPlanoEnsino() {
        // A plan from the Seduc source is read synchronously through findById. Any other plan is
        // fetched over REST, with the loading view handed to CallbackAbstract together with the
        // context.
        if (isSeduc) {
            planoEnsinoSelecionado = findById(planoEnsinoId);
            popularListView(planoEnsinoSelecionado);
        } else {
            LoadingUtils.showLoading(loading);
            planoEnsinoService
                    .findByIdRest(planoEnsinoId)
                    .enqueue(new CallbackAbstract<PlanoEnsino>(mContext, loading) {
                        @Override
                        public void onSuccess(Response<PlanoEnsino> response) {
                            // The body may be null; popularListView treats a null plan the same as
                            // a plan with no items.
                            planoEnsinoSelecionado = response.body();
                            popularListView(planoEnsinoSelecionado);
                        }
                    });
        }
    }

    public void copiar(View view) {
        // The copy is started and the next screen opened in the same step, so copyFrom must finish
        // its work before PlanoEnsinoExibirActivity reads the plan in its onResume. Before the REST
        // fetch has returned, or after it failed, there is no plan and nothing happens.
        if (planoEnsinoSelecionado == null) {
            return;
        }
        planoEnsinoService.copyFrom(planoEnsinoSelecionado);
        exibirPlanoCopiado();
    }

    private void exibirPlanoCopiado() {
        Intent intent = new Intent(this, PlanoEnsinoExibirActivity.class);
        // With CLEAR_TOP, if a PlanoEnsinoExibirActivity is already on the back stack, the screens
        // above it (this one and the list) are removed and that instance gets the intent, so Back
        // does not lead back into the copy flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("item", itemSelecionado);
        intent.putExtra("disciplina", disciplinaSelecionada);
        startActivity(intent);
    }

    private PlanoEnsino findById(Integer id) {
        return planoEnsinoService.findById(id);
    }

    private void popularListView(PlanoEnsino planoEnsino) {
        // A null plan and a plan whose item list is null both fall into the empty branch below.
        List<PlanoEnsinoItem> itens = planoEnsino != null ? planoEnsino.getItens() : null;

        SparseArray<List<PlanoEnsinoItem>> grupos;

        if (itens == null || itens.isEmpty()) {
            noContent.setVisibility(View.VISIBLE);
            // An empty SparseArray instead of null, so the adapter always gets a container.
            grupos = new SparseArray<>();
        } else {
            noContent.setVisibility(View.GONE);
            grupos = planoEnsinoService.agrupar(itens);
        }

        // Built with the groups only, whereas PlanoEnsinoExibirActivity also passes a removal
        // listener.
        PlanoEnsinoDetalheAdapter adapter = new PlanoEnsinoDetalheAdapter(grupos);

        recyclerView.setAdapter(adapter);
    }

    /*ADICIONA VINCULOS COM AS VIEWS E ÚNICA RESPONSABILIDADE DE INICIAR AS VIEWS*/
    private void initFields() {
        this.loading = findViewById(R.id.loading);
        this.txtTitleInfo = findViewById(R.id.txtTitle);
        this.noContent = findViewById(R.id.containerNoContent);
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initServices() {
        planoEnsinoService = new PlanoEnsinoService(this);
    }

    private void initListeners() {
    }
}
