/*
 * Loads all schedule entries once when the screen is created, sorts them and shows them in an
 * expandable list, or shows a placeholder when there are none.
 */
package br.gov.ce.seduc.professoronline.activity.horarios;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.horario.HorarioAdapter;
import br.gov.ce.seduc.professoronline.model.professor.Horario;
import br.gov.ce.seduc.professoronline.service.horarios.HorarioService;
import br.gov.ce.seduc.professoronline.util.ListUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

public class HorariosActivity extends BackButtonActivity {

    private ExpandableListView expandableListView;
    private View nocontent;

    private HorarioService horarioService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horarios);

        showBackButton();
        initFields();
        initServices();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        // Runs only in onCreate, so the list is not reloaded when the user comes back to this
        // screen.
        consultarHorarios();
    }

    private void consultarHorarios() {
        List<Horario> horarios = horarioService.findAll();

        populateListView(horarios);
    }

    private void initFields() {
        nocontent = findViewById(R.id.containerNoContent);
        expandableListView = findViewById(R.id.expandableListView);
    }

    private void initServices() {
        horarioService = new HorarioService(this);
    }

    private void populateListView(List<Horario> horarios) {
        // When there are no entries, the placeholder is shown and no adapter is set.
        if (!ListUtils.isEmpty(horarios)) {
            // Sorts the loaded list in place by its natural order before it reaches the adapter.
            Collections.sort(horarios);
            nocontent.setVisibility(View.GONE);
            // The adapter also receives the list view itself.
            HorarioAdapter adapter = new HorarioAdapter(expandableListView.getContext(), horarios, expandableListView);
            expandableListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            nocontent.setVisibility(View.VISIBLE);
        }
    }

}
