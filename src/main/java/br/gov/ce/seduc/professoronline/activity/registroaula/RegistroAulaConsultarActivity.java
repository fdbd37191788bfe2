/*
 * Lets the user pick a school, then a class, then a subject, and opens RegistroAulaActivity for
 * that choice. The three spinners cascade through selection listeners: choosing a school loads its
 * classes, and choosing a class loads its subjects. All three spinners are cleared at creation
 * before the school list is filled, and a school with no periods registered clears the class and
 * subject spinners and shows a message. consultar checks the three choices in order and passes
 * them to the next screen as intent extras.
 */
package br.gov.ce.seduc.professoronline.activity.registroaula;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class RegistroAulaConsultarActivity extends BackButtonActivity {

    private EscolaService escolaService;
    private TurmaService turmaService;
    private DisciplinaService disciplinaService;

    private Spinner spEscola, spTurma, spDisciplina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_aula_consultar);
        showBackButton();

        initFields();
        initServices();
        initListeners();
        // Clearing runs after initListeners, and the school list is loaded only after that.
        limparSpinners();

        findEscolas();
    }

    private void findEscolas(){
        popularEscolas(escolaService.findAll());
    }

    private void findTurmas(Escola escolaSelecionada) {
        // A school without periods for the current school year clears both dependent spinners
        // instead of loading classes.
        if(escolaSelecionada == null || escolaSelecionada.getPeriodos().isEmpty()){
            popularTurmas(null);
            popularDisciplinas(null);
            Snackbar.make(spEscola, R.string.periodos_nao_cadastrada_para_ano_letivo_atual,
                    Snackbar.LENGTH_LONG).show();
        } else {
            popularTurmas(turmaService.findByEscolaId(escolaSelecionada.getEscolaId()));
        }
    }

    private void findDisciplinas(){
        // Reads both spinners rather than taking parameters because it is called from the class
        // spinner's listener.
        Escola escolaSelecionada = (Escola) SpinnerUtils.getSelectedItem(spEscola);
        Turma turmaSelecionada = (Turma) SpinnerUtils.getSelectedItem(spTurma);

        // Any missing choice or id clears the subject spinner without a query.
        if(escolaSelecionada == null || escolaSelecionada.getEscolaId() == null
                || turmaSelecionada == null || turmaSelecionada.getTurmaId() == null){
            popularDisciplinas(null);
            return;
        }

        popularDisciplinas(disciplinaService.findByTurma(turmaSelecionada.getTurmaId()));
    }

    /**
     * Button handler; the escola, turma and disciplina extras are put on the intent only when
     * validaInputs passes.
     */
    public void consultar(View v) {
        if(validaInputs()) {
            Intent i = new Intent(this, RegistroAulaActivity.class);
            Escola escolaSelecionada = (Escola) SpinnerUtils.getSelectedItem(spEscola);
            Turma turmaSelecionada = (Turma) SpinnerUtils.getSelectedItem(spTurma);
            Disciplina disciplinaSelecionada = (Disciplina) SpinnerUtils
                    .getSelectedItem(spDisciplina);
            i.putExtra("escola", escolaSelecionada);
            i.putExtra("turma", turmaSelecionada);
            i.putExtra("disciplina", disciplinaSelecionada);
            startActivity(i);
        }
    }

    private boolean validaInputs() {
        Escola escola = (Escola) SpinnerUtils.getSelectedItem(spEscola);
        Turma turma = (Turma) SpinnerUtils.getSelectedItem(spTurma);
        Disciplina disciplina = (Disciplina) SpinnerUtils.getSelectedItem(spDisciplina);

        // -1 marks no error; the first failing check sets a message id and the later ones are
        // skipped.
        Integer resId = -1;

        // Checks run school, class, subject: with a school chosen but no class, the message asks
        // for the class and the subject is not checked.
        if (escola == null || escola.getEscolaId() == null) {
            resId = R.string.selecione_escola;
        } else if (turma == null || turma.getTurmaId() == null) {
            resId = R.string.selecione_turma;
        } else if (disciplina == null || disciplina.getDisciplinaId() == null) {
            resId = R.string.selecione_disciplina;
        }

        if (resId != -1) {
            // The message is anchored to the school spinner whichever field failed.
            Snackbar.make(spEscola, resId, Snackbar.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void popularEscolas(List<Escola> escolas){
        SpinnerUtils.popularSpinner(this, spEscola, escolas);
    }

    private void popularTurmas(List<Turma> turmas){
        SpinnerUtils.popularSpinner(this, spTurma, turmas);
    }

    private void popularDisciplinas(List<Disciplina> disciplinas){
        SpinnerUtils.popularSpinner(this, spDisciplina, disciplinas);
    }

    private void limparSpinners(){
        popularEscolas(null);
        popularTurmas(null);
        popularDisciplinas(null);
    }

    private void initServices() {
        escolaService = new EscolaService(this);
        turmaService = new TurmaService(this);
        disciplinaService = new DisciplinaService(this);
    }

    private void initFields() {
        spEscola = findViewById(R.id.spEscola);
        spTurma = findViewById(R.id.spTurma);
        spDisciplina = findViewById(R.id.spDisciplina);
    }

    private void initListeners() {
        spEscola.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Escola escolaSelecionada = (Escola) SpinnerUtils.getSelectedItem(spEscola);

                // A selected entry without an id clears the class spinner; the subject spinner is
                // left as it is.
                if (escolaSelecionada == null || escolaSelecionada.getEscolaId() == null) {
                    popularTurmas(null);
                } else {
                    findTurmas(escolaSelecionada);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTurma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every class selection reloads the subjects, including a selection without an id,
                // which clears them.
                findDisciplinas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
