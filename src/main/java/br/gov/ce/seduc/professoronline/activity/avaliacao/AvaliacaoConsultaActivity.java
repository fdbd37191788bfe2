/*
 * Lets the user choose a school, class, period and subject through chained spinners, then opens
 * either the assessment list or the averages screen with those choices as extras. onCreate empties
 * every spinner and loads the schools. The activity is the shared selection listener: choosing a
 * school reloads the classes and periods, and choosing a class reloads the subjects. Both launch
 * methods run validaInputs first and do nothing if a choice is missing.
 */
package br.gov.ce.seduc.professoronline.activity.avaliacao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.notas.Periodo;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class AvaliacaoConsultaActivity extends BackButtonActivity implements AdapterView.OnItemSelectedListener {

	private Spinner spEscola, spTurma, spDisciplina, spPeriodo;
	private EscolaService escolaService;
	private TurmaService turmaService;
	private DisciplinaService disciplinaService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_avaliacao_consulta);

		showBackButton();

		initFields();
		initServices();

		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

		// popularEscolas(null) runs before popularPeriodo, so the period spinner is filled from an
		// already emptied school spinner rather than from a leftover selection.
		limparSpinners();
		findEscolas();
	}

	private void findEscolas() {
		List<Escola> escolas = escolaService.findAll();
		popularEscolas(escolas);
	}

	private void findTurmas(Escola escola) {
		// A school with no periods empties both dependent spinners and shows a message anchored on
		// the period spinner instead of loading its classes.
		if(escola == null || escola.getPeriodos().isEmpty()) {
			popularTurmas(null);
			popularDisciplinas(null);
			Snackbar.make(spPeriodo, R.string.periodos_nao_cadastrada_para_ano_letivo_atual, Snackbar.LENGTH_LONG).show();
		} else {
			List<Turma> turmas = turmaService.findByEscolaId(escola.getEscolaId());
			popularTurmas(turmas);
		}
	}

	private void findDisciplinas() {
		Escola     escola = getEscolaSelecionada();
		Turma      turma = getTurmaSelecionada();

		// A selected item whose id is null counts as no selection, so the subject spinner is
		// emptied rather than queried.
		if (escola == null || escola.getEscolaId() == null || turma == null || turma.getTurmaId() == null) {
			popularDisciplinas(null);
		} else {
			List<Disciplina> disciplinas = disciplinaService.findByTurma(turma.getTurmaId(), true);
			popularDisciplinas(disciplinas);
		}
	}

	/**
	 * Takes a View so it can be wired as a click handler. The period goes as its id and not as an
	 * object, because the list screen reads the "periodo" extra back as an int.
	 */
	public void exibirAvaliacoes(View view) {
		if( validaInputs() ) {
			Intent intent = new Intent(this, AvaliacaoListActivity.class);

			Escola escola = getEscolaSelecionada();
			Turma turma = getTurmaSelecionada();
			Disciplina disciplina = getDisciplinaSelecionada();
			Periodo periodo = getPeriodoSelecionada();

			intent.putExtra("escola", escola);
			intent.putExtra("turma", turma);
			intent.putExtra("disciplina", disciplina);
			intent.putExtra("periodo", periodo.getPeriodoId());

			startActivity(intent);
		}
	}

	/**
	 * Sends the same four extras under the same keys as exibirAvaliacoes, but to the averages
	 * screen.
	 */
	public void exibirMedias(View view) {
		if(validaInputs() ) {
			Intent intent = new Intent(this, AvaliacaoMediasActivity.class);

			Escola escola = getEscolaSelecionada();
			Turma turma = getTurmaSelecionada();
			Disciplina disciplina = getDisciplinaSelecionada();
			Periodo periodo = getPeriodoSelecionada();

			intent.putExtra("escola", escola);
			intent.putExtra("turma", turma);
			intent.putExtra("disciplina", disciplina);
			intent.putExtra("periodo", periodo.getPeriodoId());

			startActivity(intent);
		}
	}

	/**
	 * Checks run in a fixed order and only the first missing choice is reported. For example, with
	 * school and class chosen but neither period nor subject, the message asks for the period. A
	 * message id of -1 means nothing is missing.
	 */
	private boolean validaInputs() {
		Escola     escola = getEscolaSelecionada();
		Turma      turma = getTurmaSelecionada();
		Disciplina disciplina = getDisciplinaSelecionada();
		Periodo periodo = getPeriodoSelecionada();

		int msgResId;
		if(escola == null || escola.getEscolaId() == null) {
			msgResId = R.string.selecione_escola;
		} else if(turma == null || turma.getTurmaId() == null) {
			msgResId = R.string.selecione_turma;
		} else if(periodo == null || periodo.getPeriodoId() == null) {
			msgResId = R.string.selecione_periodo;
		} else if(disciplina == null || disciplina.getDisciplinaId() == null) {
			msgResId = R.string.selecione_disciplina;
		} else {
			msgResId = -1;
		}

		boolean valido = false;
		if(msgResId != -1) {
			Snackbar.make(spEscola, msgResId, Snackbar.LENGTH_LONG).show();
		} else {
			valido = true;
		}

		return valido;
	}

	/**
	 * These casts assume each spinner holds only items of the matching model type, as filled by
	 * the popular methods below.
	 */
	private Disciplina getDisciplinaSelecionada() {
		return (Disciplina)SpinnerUtils.getSelectedItem(spDisciplina);
	}

	private Periodo getPeriodoSelecionada() {
		return (Periodo)SpinnerUtils.getSelectedItem(spPeriodo);
	}

	private Escola getEscolaSelecionada() {
		return (Escola)SpinnerUtils.getSelectedItem(spEscola);
	}

	private Turma getTurmaSelecionada() {
		return (Turma)SpinnerUtils.getSelectedItem(spTurma);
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
	 * Periods come from the selected school object itself rather than from a service, and with no
	 * school the spinner gets a null list.
	 */
	private void popularPeriodo() {
		Escola escola = getEscolaSelecionada();

		List<Periodo> periodos = null;
		if (escola != null && escola.getPeriodos() != null) {
			periodos = escola.getPeriodos();
		}
		SpinnerUtils.popularSpinner(this, spPeriodo, periodos);
	}

	private void initServices() {
		escolaService     = new EscolaService(this);
		turmaService      = new TurmaService(this);
		disciplinaService = new DisciplinaService(this);
	}

	private void initFields() {
		spEscola     = findViewById(R.id.spEscola);
		spTurma      = findViewById(R.id.spTurma);
		spDisciplina = findViewById(R.id.spDisciplina);
		spPeriodo    = findViewById(R.id.spPeriodo);

		spEscola.setOnItemSelectedListener(this);
		spTurma.setOnItemSelectedListener(this);
		// The subject spinner gets no listener, so choosing a subject triggers nothing until a
		// launch button is pressed.
		spPeriodo.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// All three listened spinners share this callback, so the item's type tells which one
		// changed. A Periodo matches neither branch and is ignored.
		Object item = parent.getItemAtPosition(position);

		if     (item instanceof Escola) onSelected((Escola) item);
		else if(item instanceof Turma)  findDisciplinas();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Only logs; clearing a selection does not empty the dependent spinners.
		Log.e("ProfessorOnline", "onNothingSelected");
	}

	private void limparSpinners() {
		popularEscolas(null);
		popularTurmas(null);
		popularPeriodo();
		popularDisciplinas(null);
	}

	private void onSelected(Escola escola) {
		// The period spinner is refreshed whether or not the school has an id, so it always
		// follows the current school choice.
		if(escola.getEscolaId() != null) findTurmas(escola);
		else popularTurmas(null);

		popularPeriodo();
	}
}
