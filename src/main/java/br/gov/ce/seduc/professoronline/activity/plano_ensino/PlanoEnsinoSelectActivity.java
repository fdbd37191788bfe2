/*
 * Builds the list of subject-and-class rows for which a teacher can open a teaching plan. onCreate
 * finds the views, creates the services and attaches the click listener before findItens reads the
 * class items. findDisciplinas turns each item into one map per subject, with the Disciplina under
 * "title" and the item under "subtitle". popularListView sorts those maps with MAP_COMPARATOR,
 * keeps them in the itens field and hands the same list to the adapter. A tap reads that field by
 * position and opens PlanoEnsinoExibirActivity with both objects as extras.
 */
package br.gov.ce.seduc.professoronline.activity.plano_ensino;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.RecyclerItemClickListener;
import br.gov.ce.seduc.professoronline.adapter.TitleSubTitleAdapter;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanoEnsinoSelectActivity extends BackButtonActivity {

    private TurmaService turmaService;
    private DisciplinaService disciplinaService;
    private TextView txtNoContent;
    private RecyclerView recyclerView;
    /**
     * Rows currently shown, in adapter order. It stays null until popularListView runs, and
     * onItemClick indexes straight into it.
     */
    private List<Map<String, Object>> itens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plano_ensino_select);
        showBackButton();

        // The views must exist before initListeners attaches to recyclerView and before findItens
        // fills it, so this order is required.
        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getClass().getName(), null);

        // Both services return lists directly, so the rows are read and shown before onCreate
        // returns.
        findItens();
    }

    private void findItens() {
        List<Turma.Item> turmaItens = turmaService.findItens();
        findDisciplinas(turmaItens);
    }

    private void findDisciplinas(List<Turma.Item> turmaItens) {
        List<Map<String, Object>> itens = new ArrayList<>();

        // The counter lets the list be handed to the view only after the last item is processed;
        // with no items it is handed over after the loop.
        int i = 0;
        for(Turma.Item item : turmaItens) {
            i++;

            // Captura as disciplinas do item
            List<Disciplina> disciplinas = disciplinaService.findByItem(item.getItemId());
            // The merged result replaces the fetched list, and that list is then sorted in place
            // with Collections.sort, which needs Disciplina to be Comparable.
            disciplinas = disciplinaService.mergeDisciplinasDoMesmoItem(disciplinas);
            Collections.sort(disciplinas);

            // Disciplinas encontradas do item
            for(Disciplina disciplina : disciplinas) {
                // Each subject becomes its own row; for example, an item with two subjects yields
                // two maps that share the same item as subtitle.
                Map<String, Object> map = new HashMap<>();
                map.put("title", disciplina);
                map.put("subtitle", item);
                itens.add(map);
            }

            if(i == turmaItens.size()) {
                popularListView(itens);
            }

        }
        // The in-loop call never fires for an empty item list, so without this the adapter and the
        // empty-state text would never be set.
        if(turmaItens.isEmpty()) {
            popularListView(itens);
        }
    }

    private void popularListView(List<Map<String, Object>> itens) {
        // The field is assigned before the null check, so a null list also clears it.
        this.itens = itens;

        if(itens != null) {
            // The adapter receives this same sorted list, so a position in onItemClick refers to
            // the row the user tapped.
            Collections.sort(itens, MAP_COMPARATOR);

            if(itens.isEmpty()) {
                txtNoContent.setVisibility(View.VISIBLE);
            } else {
                txtNoContent.setVisibility(View.GONE);
            }

            TitleSubTitleAdapter adapter = new TitleSubTitleAdapter(itens, R.layout.list_plano_ensino_disciplina_turma);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initServices() {
        turmaService = new TurmaService(this);
        disciplinaService = new DisciplinaService(this);
    }

    private void initFields() {
        TextView txtTitleInfo = findViewById(R.id.txtTitleInfo);
        txtTitleInfo.setText(R.string.title_plano_entino_select);

        txtNoContent = findViewById(R.id.txtNoContent);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void initListeners(){
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The touch listener's position is used directly as an index into itens.
                Map<String, Object> hmItem = itens.get(position);
                Disciplina disciplina = (Disciplina) hmItem.get("title");
                Turma.Item item = (Turma.Item) hmItem.get("subtitle");
                exibirPlanoEnsino(disciplina, item);
            }

            @Override public void onLongItemClick(View view, int position) {}
        }));
    }

    private void exibirPlanoEnsino(Disciplina disciplina, Turma.Item item) {
        Intent intent = new Intent(this, PlanoEnsinoExibirActivity.class);
        // putExtra only accepts these objects if Turma.Item and Disciplina are Serializable or
        // Parcelable.
        intent.putExtra("item", item);
        intent.putExtra("disciplina", disciplina);
        startActivity(intent);
    }

    // Comparator
    public final static Comparator<Map<String, Object>> MAP_COMPARATOR = (m1, m2) -> {
        Disciplina disciplina1 = (Disciplina) m1.get("title");
        Disciplina disciplina2 = (Disciplina) m2.get("title");

        // This is true when either value is null, since the non-short-circuit OR evaluates both
        // sides.
        boolean algumNulo = (disciplina1 == null | disciplina2 == null);
        if (!algumNulo) {
            int comparacao = disciplina1.compareTo(disciplina2);
            // Only a tie on subject falls through to the item comparison; for example, the same
            // subject in two classes is ordered by Turma.Item's compareTo.
            if(comparacao == 0) {
                Turma.Item item1 = (Turma.Item) m1.get("subtitle");
                Turma.Item item2 = (Turma.Item) m2.get("subtitle");

                algumNulo = (item1 == null | item2 == null);
                if(!algumNulo) {
                    comparacao = item1.compareTo(item2);
                } else {
                    return -1;
                }
            }

            return comparacao;
        }

        return -1;
    };
}
