/*
 * Shows and edits the lesson record (RegistroAula) for one turma, discipline and day. That covers
 * its items in a list, its observation text, and buttons to add items freely or from the plano de
 * ensino. Turma, disciplina and an optional date arrive as Serializable extras. onResume reloads
 * both the record and the plan, while picking a date or finishing a REGISTRO_AULA sync reloads
 * only the record. registroAulaSelecionado is the shared state: findAll replaces it,
 * editarDescricao creates it on the first saved observation, and item taps index into its item
 * list.
 */
package br.gov.ce.seduc.professoronline.activity.registroaula;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.RecyclerItemClickListener;
import br.gov.ce.seduc.professoronline.adapter.registro_aula.RegistroAulaItemAdapter;
import br.gov.ce.seduc.professoronline.component.SimpleDividerItemDecoration;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaItemService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaService;
import br.gov.ce.seduc.professoronline.service.sincronizador.RegistroAulaSincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.util.DataUtils;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegistroAulaActivity extends RefreshActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Request codes for the two add screens. The record is reloaded in onResume when the user
     * comes back from them.
     */
    public static final int REQUEST_CODE_ADD = 10;
    public static final int REQUEST_CODE_ADD_AVULSO = 20;

    private FloatingActionMenu fab;
    private View containerNoContent;
    private RecyclerView recyclerView;
    private RegistroAulaService registroAulaService;
    private RegistroAulaItemService registroAulaItemService;
    private PlanoEnsinoService planoEnsinoService;
    private TextView txtDataString;
    private TextView txtDescricao;
    /**
     * Always assigned through setDataSelecionada, which passes it through DataUtils.clearTime
     * before it is used as the lookup key for the day's record.
     */
    private Date dataSelecionada;

    private Turma turmaSelecionada;
    private Disciplina disciplinaSelecionada;
    private PlanoEnsino planoEnsinoSelecionado;
    private RegistroAula registroAulaSelecionado;

    private SincronizadorManager.Listener listener;
    private SincronizadorManager sincronizadorManager;
    private Sincronizador sincronizador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_aula);

        showBackButton();

        initFields();
        initServices();
        initListeneres();

        // Called after initFields, so the views it works with have already been found.
        initSwiper(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Nothing is loaded here. onResume, which runs after onCreate, queries with these
            // values, so they must be present by then.
            turmaSelecionada = (Turma) bundle.getSerializable("turma");
            disciplinaSelecionada = (Disciplina) bundle.getSerializable("disciplina");

            Date data = (Date) bundle.getSerializable("data");
            if (data != null) {
                setDataSelecionada(data);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        findAll();
        findPlanoEnsino();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar_and_atualizar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the date picker item is handled here. Every other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_date_picker) {
            onClickDatePicker();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super stops sync callbacks from touching views after the activity
        // is destroyed.
        sincronizadorManager.unsubscribe(listener);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Only queues the sync. Completion is handled in the listener's onProgressUpdate, which
        // ends the refresh animation.
        sincronizadorManager.add(sincronizador);
    }

    @Override
    protected void notifyUpdate(int id, Bundle extras) {
        // Ignores progress signals and reloads only on the finished REGISTRO_AULA signal. extras
        // must be non-null whenever this id arrives.
        if (id == SyncUtils.REGISTRO_AULA.getId()
                && extras.getBoolean(EXTRA_FINISHED, false)) {
            findAll();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void onClickDatePicker() {
        Calendar calendar = Calendar.getInstance();

        // The picker opens on the day currently shown. Calendar.MONTH is zero-based, which is also
        // how onDateSet receives monthOfYear back.
        calendar.setTime(dataSelecionada);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                RegistroAulaActivity.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(ContextCompat.getColor(this, R.color.green_gov));
        dpd.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current instant, so the time of day is arbitrary until
        // setDataSelecionada clears it. All three fields are set before getTime, so the calendar
        // resolves them together.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.YEAR, year);

        setDataSelecionada(c.getTime());

        // Only the record is reloaded. The plano de ensino depends on turma, discipline and school
        // year, not on the day.
        findAll();
    }

    /**
     * Takes a View so it can be wired as a click handler. The date, turma and discipline go to the
     * add screen as Serializable extras.
     */
    public void addAvulso(View view) {

        Intent intent = new Intent(this, RegistroAulaAddAvulsoActivity.class);

        intent.putExtra("data", dataSelecionada);
        intent.putExtra("turma", turmaSelecionada);
        intent.putExtra("disciplina", disciplinaSelecionada);

        startActivityForResult(intent, REQUEST_CODE_ADD_AVULSO);

    }

    public void addDoPlanoDeEnsino(final View view) {

        // A missing plan and a plan with no items are handled the same way: a Snackbar message and
        // no navigation.
        if (planoEnsinoSelecionado == null || planoEnsinoSelecionado.getItens().isEmpty()) {
            Snackbar.make(view, R.string.message_nenhum_plano_de_ensino_criado_para_essa_disciplina, Snackbar.LENGTH_LONG).show();
        } else {

            Intent intent = new Intent(this, RegistroAulaAddActivity.class);

            intent.putExtra("data", dataSelecionada);
            intent.putExtra("turma", turmaSelecionada);
            intent.putExtra("disciplina", disciplinaSelecionada);
            // The plan is sent as a Gson JSON string rather than as a Serializable, so the
            // receiving screen must parse it with a compatible Gson setup.
            String planoDeEnsinoJson = JsonUtil.GSON_DEFAULT.toJson(planoEnsinoSelecionado);
            intent.putExtra("planoEnsino", planoDeEnsinoJson);

            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    }

    /**
     * Opens a dialog prefilled with the current observation. Text that is empty after trimming is
     * rejected with a toast and nothing is saved.
     */
    public void editarDescricao(View anchorView) {

        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_registro_aula_descricao, null);

        final EditText txtDescricao = dialogView.findViewById(R.id.txtDescricao);

        if (registroAulaSelecionado != null) {
            txtDescricao.setText(registroAulaSelecionado.getDescricao());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Observações");
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.save, (dialog, which) -> {
            String observacao = txtDescricao.getText().toString().trim();

            if (observacao.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.error_obs_nao_pode_ser_vazia, Toast.LENGTH_LONG).show();
            } else {

                if (registroAulaSelecionado == null) {
                    // The record is only created here, on the first non-empty observation. A day
                    // with no record gets one through findOrCreate with the current discipline,
                    // turma and day.
                    registroAulaSelecionado = registroAulaService.findOrCreate(disciplinaSelecionada.getDisciplinaId(), turmaSelecionada.getTurmaId(), dataSelecionada);
                }

                registroAulaSelecionado.setDescricao(observacao);
                registroAulaService.save(registroAulaSelecionado);
                // Refreshes only the header text. The item list is untouched because saving an
                // observation does not change it.
                setDescricao(registroAulaSelecionado);
                Snackbar.make(anchorView, R.string.operacao_realizada_sucesso, Snackbar.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Loads the single record for the selected day, turma and discipline. A null result means no
     * record exists yet, and setRegistroAulaSelecionado turns that into an empty list.
     */
    private void findAll() {
        RegistroAula registroAula = registroAulaService.findByDataAndTurmaDisciplina(
                dataSelecionada,
                turmaSelecionada.getTurmaId(),
                disciplinaSelecionada.getDisciplinaId());
        setRegistroAulaSelecionado(registroAula);
    }

    /**
     * The plan is keyed by the turma's item id, the discipline and the turma's anoReferencia, not
     * by the selected date.
     */
    private void findPlanoEnsino() {
        planoEnsinoSelecionado = planoEnsinoService.findByItemAndDisciplinaAndAnoLetivo(
                turmaSelecionada.getItemId(),
                disciplinaSelecionada.getDisciplinaId(),
                turmaSelecionada.getAnoReferencia());

    }

    private void setDescricao(RegistroAula registroAula) {
        // With no record, or a record whose description is empty, a prompt to add observations is
        // shown. This txtDescricao is the screen's header TextView, not the dialog's EditText of
        // the same name.
        if (registroAula == null || TextUtils.isEmpty(registroAula.getDescricao())) {
            txtDescricao.setText(R.string.clique_aqui_para_adicionar_observacoes);
        } else {
            txtDescricao.setText(registroAula.getDescricao());
        }
    }

    /**
     * Keeps the field, the header text and the list in step. Item taps depend on the adapter
     * having been built from this record's getItens list.
     */
    private void setRegistroAulaSelecionado(RegistroAula registroAula) {
        registroAulaSelecionado = registroAula;
        setDescricao(registroAula);
        popularListView(registroAula == null ? new ArrayList<>() : registroAula.getItens());
    }

    private void popularListView(List<RegistroAulaItem> atividadeAulas) {
        // Shown again on every reload because scrolling down may have hidden it.
        fab.setVisibility(View.VISIBLE);

        if (atividadeAulas.isEmpty()) {
            containerNoContent.setVisibility(View.VISIBLE);
        } else {
            containerNoContent.setVisibility(View.GONE);
        }

        RegistroAulaItemAdapter adapter = new RegistroAulaItemAdapter(atividadeAulas);
        recyclerView.setAdapter(adapter);

    }

    private void setDataSelecionada(Date date) {
        // The stored date has its time cleared, while the label formats the date exactly as it was
        // passed in.
        this.dataSelecionada = DataUtils.clearTime(date);
        this.txtDataString.setText(String.format("%s %s", getString(R.string.lb_aula_do_dia), DataUtils.formatDate(date)));
    }

    @SuppressLint("SetTextI18n")
    private void initFields() {
        fab = findViewById(R.id.fab);
        containerNoContent = findViewById(R.id.containerNoContent);
        txtDescricao = findViewById(R.id.txtDescricao);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // txtDataString must be found before setDataSelecionada writes the label into it.
        txtDataString = findViewById(R.id.txtDataString);
        setDataSelecionada(new Date());
    }

    private void initServices() {
        registroAulaService = new RegistroAulaService(this);
        registroAulaItemService = new RegistroAulaItemService(this);
        planoEnsinoService = new PlanoEnsinoService(this);
    }

    private void initListeneres() {
        this.recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // position indexes the current record's items, which is the same list the
                        // adapter displays. With no record the list is empty and there is nothing
                        // to tap.
                        RegistroAulaItem registroAulaItem = registroAulaSelecionado.getItens().get(position);

                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistroAulaActivity.this);
                        builder.setTitle(R.string.deseja_remover_este_conteudo)
                                .setMessage(String.format("Esta ação irá remover o conteúdo %s",
                                        registroAulaItem.getSubconteudo() != null ? registroAulaItem.getSubconteudo().getNome() : null))
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    // After deleting, findAll reloads the record so the field and
                                    // the list reflect the removal.
                                    registroAulaItemService.delete(registroAulaItem);
                                    findAll();
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the menu and scrolling up shows it. A zero dy leaves it as
                // it is.
                if (dy > 0) {
                    fab.setVisibility(View.GONE);
                } else if (dy < 0) {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });

        // Created before the listener because the listener matches results against this sync's
        // syncable id.
        sincronizador = new RegistroAulaSincronizador(this);
        listener = new SincronizadorManager.Listener() {
            @Override
            public void onProgressUpdate(SincronizadorTask.Result result) {
                // Only a finished result for this sync reloads the record. The reload happens even
                // when the result carries an error, which is then shown as a toast.
                if (result.hasId(sincronizador.getSyncable().getId()) && result.isFinilizado()) {
                    findAll();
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
        // subscribe returns the manager itself, so it is created and registered with the listener
        // in one step.
        sincronizadorManager = new SincronizadorManager().subscribe(listener);

    }
}
