/*
 * Lets the teacher add lesson-plan items to a class record for a given date, class and subject: a
 * period spinner filters the plan's items, and the checked items are saved as record items.
 * onCreate reads the plan (sent as JSON), class, subject and date from the launching intent and
 * looks up any record already saved for that date. Each period change runs findAll, which queries
 * the plan items, drops those already in the record and shows the rest with a selectable adapter.
 * confirm then gathers the checked items into the itens field, ensures the record exists, saves
 * it, saves one item per choice and closes the screen.
 */
package br.gov.ce.seduc.professoronline.activity.registroaula;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.PlanoEnsinoItemSelectAdapter;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.notas.PeriodoEnum;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoItemService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaItemService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaService;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RegistroAulaAddActivity extends BackButtonActivity {

    /**
     * Class, subject, plan and date all come from the intent extras and stay fixed for the life of
     * the screen.
     */
    private Turma turmaSelecionada;
    private Disciplina disciplinaSelecionada;
    private PlanoEnsino planoEnsinoSelecionado;
    private PlanoEnsinoItemService planoEnsinoItemService;
    private RegistroAulaItemService registroAulaItemService;
    private RegistroAulaService registroAulaService;
    /**
     * Null until a record exists for the date, class and subject; confirm fills it via
     * findOrCreate when needed.
     */
    private RegistroAula registroAulaSelecionado;
    /**
     * Items currently on screen, already filtered; getSelecionados reads their checked state, so
     * findAll must have run before confirm.
     */
    private List<PlanoEnsinoItem> itens;

    private TextView txtNoContent;
    private Spinner spPeriodo;
    private RecyclerView recyclerView;
    private Date dataSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_aula_add);
        showBackButton();
        initFields();
        initServices();
        initListeners();

        Bundle extras = getIntent().getExtras();

        // Without extras every selection field stays null, and findAll then shows an empty list
        // because the plan is null.
        if(extras != null){
            planoEnsinoSelecionado = JsonUtil.GSON_DEFAULT.fromJson(
                    extras.getString("planoEnsino"), PlanoEnsino.class);

            turmaSelecionada = (Turma) extras.getSerializable("turma");
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            dataSelecionada = (Date) extras.getSerializable("data");

            // Looked up here so removeAdicionados can hide items the record already holds.
            registroAulaSelecionado = registroAulaService.findByDataAndTurmaDisciplina(
                    dataSelecionada, turmaSelecionada.getTurmaId(), disciplinaSelecionada.getDisciplinaId());
        }
    }

    /**
     * Entry point for the confirm button; the View parameter fits the android:onClick signature.
     */
    public void confirm(View v){
        List<PlanoEnsinoItem> selecionados = getSelecionados();
        // Always false here, so the record and every new item are marked as not synchronized after
        // any change.
        boolean statusSync = false;

        // An empty selection shows a message and saves nothing, leaving the screen open.
        if(selecionados.isEmpty()){
            Snackbar.make(txtNoContent, "Nenhum item selecionado", Snackbar.LENGTH_LONG).show();
            return;
        }else if(registroAulaSelecionado == null){
            // Only reached when no record was found at startup; findOrCreate is given the subject
            // id first, then the class id, then the date.
            registroAulaSelecionado = registroAulaService.findOrCreate(
                    disciplinaSelecionada.getDisciplinaId(), turmaSelecionada.getTurmaId(), dataSelecionada);
        }

        registroAulaSelecionado.setSincronizado(statusSync);
        // The record is saved before its items so each item refers to the stored record.
        registroAulaService.save(registroAulaSelecionado);

        List<RegistroAulaItem> registroAulaItens = new ArrayList<>();
        for(PlanoEnsinoItem item: selecionados){
            RegistroAulaItem registroAulaItem = new RegistroAulaItem();
            registroAulaItem.setRegistroAula(registroAulaSelecionado);
            // Only the plan item's subcontent is copied; the new item is linked to the record and
            // carries no other plan data.
            registroAulaItem.setSubconteudo(item.getSubconteudo());
            registroAulaItem.setSincronizado(statusSync);
            registroAulaItens.add(registroAulaItem);
        }

        registroAulaItemService.saveAll(registroAulaItens);
        finish();
    }

    /**
     * Runs on every period selection, so changing the period replaces the list and discards any
     * checks already made.
     */
    private void findAll(){
        PeriodoEnum periodoSelecionado = (PeriodoEnum) SpinnerUtils.getSelectedItem(spPeriodo);
        // No plan in the extras gives an empty list rather than a query.
        List<PlanoEnsinoItem> itens = planoEnsinoSelecionado == null ? new ArrayList<>()
                : planoEnsinoItemService.findByPlanoEnsinoAndPeriodo(
                        planoEnsinoSelecionado.getId(), periodoSelecionado.value());

        popularListView(itens);
    }

    /**
     * Returns the checked items in display order; nothing checked gives an empty list.
     */
    private List<PlanoEnsinoItem> getSelecionados(){
        List<PlanoEnsinoItem> retorno = new ArrayList<>();
        for(PlanoEnsinoItem item: itens){
            if(item.isSelected()){
                retorno.add(item);
            }
        }
        return retorno;
    }

    private void popularListView(List<PlanoEnsinoItem> itens){
        // Filtering comes first so the empty-state message reflects what is actually shown: a
        // period with items A, B and C, where B is already in the record, shows only A and C.
        itens = removeAdicionados(itens);
        this.itens = itens;

        // The empty-state text shows only when the filtered list is empty; the adapter is replaced
        // either way.
        if(itens != null){
            if(itens.isEmpty()) {
                txtNoContent.setVisibility(View.VISIBLE);
            } else {
                txtNoContent.setVisibility(View.GONE);
            }

            PlanoEnsinoItemSelectAdapter adapter = new PlanoEnsinoItemSelectAdapter(itens);
            recyclerView.setAdapter(adapter);
        }
    }

    private List<PlanoEnsinoItem> removeAdicionados(List<PlanoEnsinoItem> itens) {
        // With no record yet nothing can be a duplicate, so the list is returned as it came.
        if (registroAulaSelecionado == null)
            return itens;

        List<PlanoEnsinoItem> retorno = new ArrayList<>();

        for (PlanoEnsinoItem item : itens) {
            // Membership is decided by the record's contains method on each plan item.
            if (!registroAulaSelecionado.contains(item)) {
                retorno.add(item);
            }
        }

        return retorno;
    }

    private void initFields() {
        txtNoContent = findViewById(R.id.txtNoContent);

        spPeriodo = findViewById(R.id.spPeriodo);
        // The spinner offers the four periods in this fixed order, from first to fourth.
        List<PeriodoEnum> periodos = Arrays.asList(
                PeriodoEnum.PRIMEIRO_PERIODO, PeriodoEnum.SEGUNDO_PERIODO,
                PeriodoEnum.TERCEIRO_PERIODO, PeriodoEnum.QUARTO_PERIODO);
        SpinnerUtils.popularSpinner(this, spPeriodo, periodos);

        recyclerView = findViewById(R.id.recyclerView);
        // Fixed size tells the RecyclerView that content changes won't resize the view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initServices() {
        planoEnsinoItemService = new PlanoEnsinoItemService(this);
        registroAulaItemService = new RegistroAulaItemService(this);
        registroAulaService = new RegistroAulaService(this);
    }

    private void initListeners() {
        // The selection callback is what loads the list, so no separate initial load is made in
        // onCreate.
        spPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                findAll();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
