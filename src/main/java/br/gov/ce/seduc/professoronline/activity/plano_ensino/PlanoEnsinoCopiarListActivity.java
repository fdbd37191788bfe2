/*
 * Lists teaching plans that can serve as a copy source for the class item and subject given in the
 * extras. A radio group picks the source. The Seduc option queries the service synchronously. The
 * other option shows a search form, and consultar then fetches plans over REST by teacher name.
 * Both paths end in popularListView, which stores the list in origemList so the row click listener
 * can map a tapped position back to a plan. The click opens PlanoEnsinoCopiarDetalheActivity with
 * that plan's id and origin flag.
 */
package br.gov.ce.seduc.professoronline.activity.plano_ensino;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.PlanoEnsinoOrigemAdapter;
import br.gov.ce.seduc.professoronline.adapter.RecyclerItemClickListener;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.rest.CallbackAbstract;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;
import br.gov.ce.seduc.professoronline.util.LoadingUtils;
import br.gov.ce.seduc.professoronline.util.ValidationUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PlanoEnsinoCopiarListActivity extends RefreshActivity {

    private Turma.Item itemSelecionado;
    private Disciplina disciplinaSelecionada;
    /**
     * Holds the same list the current adapter was built from, and is replaced on every
     * popularListView call; row clicks index into it.
     */
    private List<PlanoEnsino> origemList;
    private RadioGroup rgOrigem;
    private RadioButton rbSeduc;
    private TextInputEditText searchInput;
    private LinearLayout searchForm;
    private View loading;
    private View containerNoContent;
    private RecyclerView recyclerView;
    private PlanoEnsinoService planoEnsinoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plano_ensino_origem_list);
        showBackButton();

        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getClass().getName(), null);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            itemSelecionado = (Turma.Item) extras.getSerializable("item");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTemplate();
    }

    @Override
    public void refresh() {
        // The branch follows the radio state at call time, so a refresh while in teacher mode
        // reruns the name search with whatever text is in the field.
        if (rbSeduc.isChecked()) {
            findFromSeduc();
        } else {
            findByProfessor();
        }
    }

    /**
     * Takes a View so it can act as a click handler. It always searches by teacher, whatever the
     * radio state.
     */
    public void consultar(View view) {
        findByProfessor();
    }

    private void findFromSeduc() {
        // Filters by item id, subject id and the item's reference year, used as the school year.
        List<PlanoEnsino> origens = planoEnsinoService.findFromSeducByItemAndDisciplinaAndAnoLetivo(
                itemSelecionado.getItemId(), disciplinaSelecionada.getDisciplinaId(), itemSelecionado.getAnoReferencia());
        popularListView(origens);
    }

    private void findByProfessor() {
        // When validRequired rejects the input, no request is made and the current list is left as
        // it is.
        if (ValidationUtils.validRequired(this, searchInput)) {

            // The typed text goes to the service unchanged, with no trimming.
            String nomeProfessor = searchInput.getText().toString();

            LoadingUtils.showLoading(loading);

            planoEnsinoService
                    .findByProfessorNomeLikeAndItemAndDisciplinaAndAnoLetivo(nomeProfessor,
                            itemSelecionado.getItemId(),
                            disciplinaSelecionada.getDisciplinaId(),
                            itemSelecionado.getAnoReferencia())
                    .enqueue(new CallbackAbstract<List<PlanoEnsino>>(this, loading) {
                        @Override
                        public void onSuccess(Response<List<PlanoEnsino>> response) {
                            List<PlanoEnsino> origens = response.body();
                            popularListView(origens);
                        }
                    });
        }
    }

    private void popularListView(List<PlanoEnsino> origens) {
        // Null is stored and given to the adapter as it is; only the empty-state view treats null
        // like an empty list.
        this.origemList = origens;

        if (origemList == null || origemList.isEmpty()) {
            containerNoContent.setVisibility(View.VISIBLE);
        } else {
            containerNoContent.setVisibility(View.GONE);
        }

        PlanoEnsinoOrigemAdapter adapter = new PlanoEnsinoOrigemAdapter(origemList);
        recyclerView.setAdapter(adapter);
    }

    /*ADICIONA VINCULOS COM AS VIEWS E ÚNICA RESPONSABILIDADE DE INICIAR AS VIEWS*/
    private void initFields() {
        loading = findViewById(R.id.loading);
        containerNoContent = findViewById(R.id.containerNoContent);
        rgOrigem = findViewById(R.id.rgOrigem);
        rbSeduc = findViewById(R.id.rbSeduc);
        searchInput = findViewById(R.id.searchInput);
        searchForm = findViewById(R.id.searchForm);
        // Hidden at start and shown only when the non-Seduc option is checked.
        searchForm.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initServices() {
        planoEnsinoService = new PlanoEnsinoService(this);
    }

    /*PROGRAMAR OS EVENTOS DE INTERACAO COM A TELA*/
    private void initListeners() {
        rgOrigem.setOnCheckedChangeListener((radioGroup, selectedId) -> {
            if (R.id.rbSeduc == selectedId) {
                searchForm.setVisibility(View.GONE);
                findFromSeduc();
            } else {
                searchForm.setVisibility(View.VISIBLE);
                // An empty list clears any Seduc results until the user runs a search.
                popularListView(new ArrayList<>());
            }
        });
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position is valid for origemList because the adapter was built from
                        // that same list.
                        PlanoEnsino origem = origemList.get(position);
                        // The flag tells the detail screen which lookup to use: the local findById
                        // for Seduc plans, the REST fetch for the others.
                        if (origem.isCreateBySeduc()) {
                            exibirDetalhes(origem.getPlanoEnsinoId(), true);
                        } else {
                            exibirDetalhes(origem.getPlanoEnsinoId(), false);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
    }

    /**
     * These extra keys must match the ones PlanoEnsinoCopiarDetalheActivity reads in onCreate.
     */
    private void exibirDetalhes(int planoEnsinoId, boolean fromSeduc) {
        Intent intent = new Intent(this, PlanoEnsinoCopiarDetalheActivity.class);
        intent.putExtra("isSeduc", fromSeduc);
        intent.putExtra("planoEnsinoId", planoEnsinoId);
        intent.putExtra("disciplina", disciplinaSelecionada);
        intent.putExtra("item", itemSelecionado);
        startActivity(intent);
    }
}
