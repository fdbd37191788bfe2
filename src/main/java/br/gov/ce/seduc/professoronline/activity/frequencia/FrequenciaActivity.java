/*
 * Lets a teacher pick a school, class, subject, date and lesson periods, then opens
 * FrequenciaLancarActivity with those choices as intent extras. The three spinners cascade:
 * onCreate loads schools, choosing a school loads its classes through TurmaService, and choosing a
 * class loads its subjects through DisciplinaService. The date is kept as formatted text in
 * txtData and parsed back when needed. The periods come from a multi-choice dialog built once from
 * FrequenciaService.getAulas and are stored in aulasSelecionadas. validaInputs checks every choice
 * in order and blocks the launch with a Snackbar on the first problem.
 */
package br.gov.ce.seduc.professoronline.activity.frequencia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.frequencia.AulaFrequencia;
import br.gov.ce.seduc.professoronline.component.MultiChoiceListDialog;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.service.frequencia.FrequenciaService;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.util.DataUtils;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FrequenciaActivity extends BackButtonActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    private Spinner spEscola;
    private Spinner spTurma;
    private Spinner spDisciplina;
    private TextView txtData;
    private TextView txtAulas;

    /**
     * Read only by showDatePickerDialog as the picker's starting date; it is set once when the
     * activity is created and never updated, so the picker reopens on that day rather than on the
     * last date chosen.
     */
    private Calendar now = Calendar.getInstance();
    /**
     * Null until the periods dialog is first confirmed; each confirmation replaces it with a new
     * sorted list.
     */
    private List<AulaFrequencia> aulasSelecionadas;

    private EscolaService escolaService;
    private TurmaService turmaService;
    private DisciplinaService disciplinaService;
    /**
     * Null when FrequenciaService returned no lessons, in which case showSelectDias does nothing.
     */
    private MultiChoiceListDialog selectManyAulas;

    private FrequenciaService frequenciaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequencia);

        showBackButton();
        // Views must be bound before popularAulas and limparSpinners write to them, and services
        // must exist before the lookups that follow.
        initFields();
        initServices();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getClass().getName(), null);

        popularAulas(frequenciaService.getAulas());
        // All three spinners are emptied before schools are loaded, so class and subject stay
        // empty until a selection fills them.
        limparSpinners();
        findEscolas();
    }

    private void findEscolas() {
        popularEscolas(escolaService.findAll());
    }

    private void findTurmas(Escola escola) {
        // A school without periods counts as unusable: both dependent spinners are cleared and a
        // Snackbar says no periods are registered for the current school year.
        if (escola == null || escola.getPeriodos().isEmpty()) {
            popularTurmas(null);
            popularDisciplinas(null);
            Snackbar.make(spEscola, R.string.periodos_nao_cadastrada_para_ano_letivo_atual, Snackbar.LENGTH_LONG).show();
        } else {
            List<Turma> turmas = turmaService.findByEscolaId(escola.getEscolaId());
            popularTurmas(turmas);
        }
    }

    private void findDisciplinas() {
        Escola escola = getEscolaSelecionada();
        Turma turma = getTurmaSelecionada();

        // An item whose id is null is treated like no selection, and the subject spinner is
        // cleared.
        if (escola != null && escola.getEscolaId() != null && turma != null && turma.getTurmaId() != null) {
            List<Disciplina> disciplinas = disciplinaService.findByTurma(turma.getTurmaId());
            popularDisciplinas(disciplinas);
        } else {
            popularDisciplinas(null);
        }
    }

    /**
     * Takes the clicked View, matching a click-handler signature. Nothing happens beyond the
     * Snackbar when validation fails. The model objects and the Date go in as extras directly,
     * while the period list is sent as a JSON string built with the default Gson instance.
     */
    public void lancarFrequencia(View view) {
        if (validaInputs()) {
            Intent intent = new Intent(this, FrequenciaLancarActivity.class);
            Escola escola = getEscolaSelecionada();
            Turma turma = getTurmaSelecionada();
            Disciplina disciplina = getDisciplinaSelecionada();
            Date data = getDataSelecionada();
            intent.putExtra("escola", escola);
            intent.putExtra("turma", turma);
            intent.putExtra("disciplina", disciplina);
            intent.putExtra("data", data);
            intent.putExtra("aulas", JsonUtil.GSON_DEFAULT.toJson(aulasSelecionadas));
            startActivity(intent);
        }
    }

    /**
     * validaInputs treats a null result here as a missing date.
     */
    private Date getDataSelecionada() {
        return DataUtils.parseDate(txtData.getText().toString());
    }

    private boolean validaInputs() {
        Escola escola = getEscolaSelecionada();
        Turma turma = getTurmaSelecionada();
        Disciplina disciplina = getDisciplinaSelecionada();

        // -1 means no error; any other value is the string resource of the first failed check.
        int mensagemValidacao = -1;

        // Checks follow the form's order, so only the first gap is reported. For example, with a
        // school and class chosen but no subject and no periods, the message is
        // selecione_disciplina.
        if (escola == null || escola.getEscolaId() == null) {
            mensagemValidacao = R.string.selecione_escola;
        } else if (turma == null || turma.getTurmaId() == null) {
            mensagemValidacao = R.string.selecione_turma;
        } else if (disciplina == null || disciplina.getDisciplinaId() == null) {
            mensagemValidacao = R.string.selecione_disciplina;
        } else if (getDataSelecionada() == null) {
            mensagemValidacao = R.string.selecione_uma_data;
        } else if (aulasSelecionadas == null || aulasSelecionadas.isEmpty()) {
            mensagemValidacao = R.string.selecione_os_tempos;
        } else if (aulasSelecionadas.size() > 4) {
            mensagemValidacao = R.string.selecione_no_maximo_4aulas;
        }

        if (mensagemValidacao != -1) {
            Snackbar.make(txtAulas, mensagemValidacao, Snackbar.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private Disciplina getDisciplinaSelecionada() {
        // The casts assume each spinner holds only items of its own model type, which
        // onItemSelected also relies on when it tells spinners apart.
        return (Disciplina) SpinnerUtils.getSelectedItem(spDisciplina);
    }

    private Escola getEscolaSelecionada() {
        return (Escola) SpinnerUtils.getSelectedItem(spEscola);
    }

    private Turma getTurmaSelecionada() {
        return (Turma) SpinnerUtils.getSelectedItem(spTurma);
    }

    private void popularEscolas(List<Escola> escolas) {
        SpinnerUtils.popularSpinner(this, spEscola, escolas);
    }

    private void popularTurmas(List<Turma> turmas) {
        SpinnerUtils.popularSpinner(this, spTurma, turmas);
    }

    private void popularDisciplinas(List<Disciplina> disciplinas) {
        SpinnerUtils.popularSpinner(this, spDisciplina, disciplinas);
    }

    /**
     * Resets the label, then builds the dialog only when there is at least one lesson; otherwise
     * selectManyAulas is set to null so the picker cannot open.
     */
    private void popularAulas(List<AulaFrequencia> aulas) {
        txtAulas.setText(R.string.selecione_os_tempos);

        if (aulas != null && !aulas.isEmpty()) {
            MultiChoiceListDialog.MultiChoiceListener<AulaFrequencia> multiChoiceListener = new MultiChoiceListDialog.MultiChoiceListener<AulaFrequencia>() {

                @Override
                public void onOkay(List<AulaFrequencia> items) {
                    // Sorts in place, which needs AulaFrequencia to be Comparable. The label and
                    // the JSON sent on launch then list periods in order, whatever order they were
                    // tapped in.
                    Collections.sort(items);
                    FrequenciaActivity.this.aulasSelecionadas = new ArrayList<>(items);

                    if (!items.isEmpty()) {
                        // The label is the list's toString, so two periods show as "[first,
                        // second]" using each item's own toString.
                        FrequenciaActivity.this.txtAulas.setText(items.toString());
                    } else {
                        FrequenciaActivity.this.txtAulas.setText(R.string.selecione_os_tempos);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling leaves the previous selection and label untouched.
                    Log.e("ProfessorOnline", "Dialog aulas cancelado");
                }
            };

            selectManyAulas = new MultiChoiceListDialog(this, R.string.selecione_os_tempos, aulas, multiChoiceListener);
        } else {
            selectManyAulas = null;
        }

    }

    private void initServices() {
        escolaService = new EscolaService(this);
        turmaService = new TurmaService(this);
        disciplinaService = new DisciplinaService(this);
        frequenciaService = new FrequenciaService(this);
    }

    private void initFields() {
        spEscola = findViewById(R.id.spEscola);
        spTurma = findViewById(R.id.spTurma);
        spDisciplina = findViewById(R.id.spDisciplina);
        txtData = findViewById(R.id.txtData);
        txtAulas = findViewById(R.id.txtAulas);

        // The date defaults to today, formatted by DataUtils the same way getDataSelecionada
        // parses it.
        txtData.setText(DataUtils.formatDate(new Date()));

        // All three spinners share this listener; onItemSelected tells them apart by the type of
        // the selected item.
        spEscola.setOnItemSelectedListener(this);
        spTurma.setOnItemSelectedListener(this);
        spDisciplina.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);

        // There is no branch for a subject, so picking one triggers nothing.
        if (item instanceof Escola) {
            onSelected((Escola) item);
        } else if (item instanceof Turma) {
            findDisciplinas();
        }
    }

    private void limparSpinners() {
        popularEscolas(null);
        popularTurmas(null);
        popularDisciplinas(null);
    }

    private void onSelected(Escola escola) {
        // A school entry with a null id clears only the class spinner here.
        if (escola.getEscolaId() != null) {
            findTurmas(escola);
        } else {
            popularTurmas(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.e("ProfessorOnline", "onNothingSelected");
    }

    public void showDatePickerDialog(View view) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, this.now.get(Calendar.YEAR),
                this.now.get(Calendar.MONTH), this.now.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.green_gov));
        // The maximum is the current moment, so future dates cannot be picked.
        datePickerDialog.setMaxDate(Calendar.getInstance());

        datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current time, so only day, month and year are replaced and the time of
        // day stays. monthOfYear is used as given, matching Calendar's zero-based months. The
        // field now is not updated.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);

        Date date = calendar.getTime();
        txtData.setText(DataUtils.formatDate(date));
    }

    public void showSelectDias(View view) {
        // The dialog is not created when no classes are available
        if (this.selectManyAulas != null) {
            this.selectManyAulas.show();
        }
    }
}
