/*
 * Lists the turmas returned by TurmaService in a vertical RecyclerView and opens
 * MinhasTurmasAlunosActivity for the turma the user taps. onCreate sets up the views, then the
 * service, then the touch listener, and only then loads the data. The turmas field holds the same
 * list that is handed to the adapter, so a tap position maps straight to the Turma that was
 * clicked.
 */
package br.gov.ce.seduc.professoronline.activity.professor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.RecyclerItemClickListener;
import br.gov.ce.seduc.professoronline.adapter.TurmaAdapter;
import br.gov.ce.seduc.professoronline.component.SimpleDividerItemDecoration;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MinhasTurmasActivity extends BackButtonActivity {

    /**
     * Same list instance given to TurmaAdapter, so adapter positions index it directly in the
     * click listener.
     */
    private List<Turma> turmas;
    private View noContent;
    private RecyclerView recyclerView;

    private TurmaService turmaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minhas_turmas);
        setSupportActionBar(findViewById(R.id.toolbar));
        showBackButton();

        // Order matters: initFields finds recyclerView before initListeners attaches to it, and
        // initServices creates turmaService before findTurmas uses it.
        this.initFields();
        this.initServices();
        this.initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        findTurmas();

    }

    private void findTurmas() {
        turmas = turmaService.findAll();
        popularListView(turmas);
    }

    /**
     * A null list changes nothing: no adapter is set and the empty notice keeps whatever
     * visibility the layout gave it. An empty list shows the notice and still installs an empty
     * adapter.
     */
    private void popularListView(List<Turma> turmas) {
        if (turmas != null) {

            if (turmas.isEmpty()) {
                noContent.setVisibility(View.VISIBLE);
            } else {
                noContent.setVisibility(View.GONE);
            }

            TurmaAdapter adapter = new TurmaAdapter(turmas);
            recyclerView.setAdapter(adapter);

        }
    }

    private void initFields() {
        noContent = findViewById(R.id.containerNoContent);
        recyclerView = findViewById(R.id.recyclerView);
        // Lets RecyclerView skip remeasuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initServices() {
        turmaService = new TurmaService(this);
    }

    private void initListeners() {
        this.recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The Turma goes in the "turma" extra, which MinhasTurmasAlunosActivity
                        // reads back with getSerializable.
                        Turma turma = turmas.get(position);
                        Intent intent = new Intent(MinhasTurmasActivity.this, MinhasTurmasAlunosActivity.class);
                        intent.putExtra("turma", turma);
                        startActivity(intent);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
    }

}
