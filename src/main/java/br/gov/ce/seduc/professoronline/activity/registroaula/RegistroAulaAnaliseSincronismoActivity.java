/*
 * Lists the class records reported as failing to synchronize, for review. Each load asks the
 * record service for the failing records, then fetches each record's class (with its school) and
 * subject so the adapter can show names rather than ids. Loading runs on every resume and on each
 * refresh request from RefreshActivity, so the list reflects the current data whenever the screen
 * is shown. An empty result shows the no-content view instead of rows.
 */
package br.gov.ce.seduc.professoronline.activity.registroaula;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.registro_aula.RegistroAulaErrorAdapter;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaService;

import java.util.List;

public class RegistroAulaAnaliseSincronismoActivity extends RefreshActivity {

    private RegistroAulaService registroAulaService;
    private TurmaService turmaService;
    private EscolaService escolaService;
    private DisciplinaService disciplinaService;

    private RecyclerView recyclerView;
    private View nocontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_aula_analise_sincronismo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar from this layout becomes the activity's action bar.
        setSupportActionBar(toolbar);

        initFields();
        initServices();
        showBackButton();
    }

    @Override
    public void refresh() {
        findAll();
    }

    @Override
    protected void onResume() {
        // Reloading on resume picks up records fixed or synced on other screens before returning
        // here.
        super.onResume();
        findAll();
    }

    private void findAll() {
        List<RegistroAula> registroAulas = registroAulaService.findAllWithError();

        // Each record costs three extra lookups, one each for class, school and subject, run on
        // the calling thread.
        for (RegistroAula registroAula : registroAulas) {
            Turma turma = turmaService.findByTurmaId(registroAula.getTurmaId());
            // The school is looked up through the class's school id and attached to the class, not
            // to the record.
            turma.setEscola(escolaService.findByEscolaId(turma.getEscolaId()));
            registroAula.setTurma(turma);
            registroAula.setDisciplina(disciplinaService.findByDisciplinaId(registroAula.getDisciplinaId()));
        }

        popularListView(registroAulas);
    }

    private void initFields() {
        nocontent = findViewById(R.id.containerNoContent);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initServices() {
        registroAulaService = new RegistroAulaService(this);
        turmaService = new TurmaService(this);
        escolaService = new EscolaService(this);
        disciplinaService = new DisciplinaService(this);
    }

    private void popularListView(List<RegistroAula> itens) {
        // The no-content view and the adapter update together, so an empty list still replaces any
        // earlier rows.
        if (itens != null) {
            if (itens.isEmpty()) {
                nocontent.setVisibility(View.VISIBLE);
            } else {
                nocontent.setVisibility(View.GONE);
            }

            RegistroAulaErrorAdapter adapter = new RegistroAulaErrorAdapter(this, itens);
            recyclerView.setAdapter(adapter);
        }
    }
}
