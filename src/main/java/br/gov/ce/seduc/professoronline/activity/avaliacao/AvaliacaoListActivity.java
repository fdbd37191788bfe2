/*
 * Lists the assessments of one group, identified by the class, subject and period received as
 * extras. From the list the user can open an assessment's grades, add, edit or delete assessments,
 * change the group's calculation type and start a sync. carregarBundle stores the extras, and they
 * are copied into the saved state so they come back after the activity is recreated. onStart
 * reloads through findAvaliacoes, so the list is current on return from the add and grade screens.
 * Swipe refresh queues AvaliacaoSincronizador on a SincronizadorManager, whose subscribed listener
 * reloads the list when that sync finishes.
 */
package br.gov.ce.seduc.professoronline.activity.avaliacao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.adapter.RecyclerItemClickListener;
import br.gov.ce.seduc.professoronline.adapter.avaliacao.AvaliacaoAdapter;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoCalculoType;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.notas.PeriodoEnum;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoGrupoService;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoNotaService;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoService;
import br.gov.ce.seduc.professoronline.service.sincronizador.AvaliacaoSincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.util.DialogBuilder;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class AvaliacaoListActivity extends RefreshActivity {

	/**
	 * Extra keys shared with AvaliacaoAddActivity for the group id and the assessment being
	 * edited.
	 */
	public static final String KEY_AVALIACAO = "avaliacao";
	public static final String KEY_AVALIACAO_GRUPO = "avaliacao_grupo";

	private AvaliacaoGrupoService avaliacaoGrupoService;
	private AvaliacaoService avaliacaoService;
	private AvaliacaoNotaService avaliacaoNotaService;

	private RecyclerView recyclerView;

	private Escola escolaSelecionada;
	private Turma turmaSelecionada;
	private Disciplina disciplinaSelecionada;
	private Integer periodoId;

	private TextView txtTitleInfo;
	private TextView txtTurma;
	private TextView txtEscola;

	private SincronizadorManager.Listener listener;
	private SincronizadorManager sincronizadorManager;
	private Sincronizador         sincronizador;
	private AvaliacaoGrupo avaliacaoGrupo;
	private View containerNoContent;

	/**
	 * The extras last loaded; onSaveInstanceState copies them so the same keys can be read back
	 * after recreation.
	 */
	private Bundle bundle;
	private View frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_avaliacao_list);

		showBackButton();
		initSwiper(this);
		initFields();
		initServices();
		initListeners();

		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

		// Must run after initFields, because it writes to txtTurma and txtEscola. It must also run
		// before onStart, whose findAvaliacoes reads the loaded selections.
		carregarBundle(getIntent().getExtras());
	}

	@Override
	protected void onStart() {
		super.onStart();
		findAvaliacoes();
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing stops the manager from calling back into this activity, which would reload
		// views, after it is destroyed.
		sincronizadorManager.unsubscribe(listener);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (bundle != null) outState.putAll(bundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		carregarBundle(savedInstanceState);
	}

	@Override
	public void refresh() {
		// A pull to refresh only queues the sync; the listener built in initListeners reloads the
		// list and stops the spinner when it finishes.
		sincronizadorManager.add(sincronizador);
	}

	@Override
	protected void notifyUpdate(int id, Bundle resultData) {
		// Reloads only for the assessment sync id and only once the result marks it finished;
		// intermediate progress is ignored.
		if(id == SyncUtils.AVALIACAO.getId()) {
			if (resultData.getBoolean(EXTRA_FINISHED, false)) {
				findAvaliacoes();
			}
		}
	}

	public void findAvaliacoes() {
		// Loads the group, or creates it if none exists, for the class, subject and period. The
		// result is kept in the field because addAvaliacao, changeType and the list handlers all
		// read it.
		avaliacaoGrupo = avaliacaoGrupoService.findOrCreateByTurmaAndDisciplinaAndPeriodo(
				turmaSelecionada.getTurmaId(), disciplinaSelecionada.getDisciplinaId(), periodoId);

		String periodo = PeriodoEnum.getPeriodo(periodoId).toString();
		String tipoLabel = avaliacaoGrupo.getTipo().label();

		String disciplina  = disciplinaSelecionada.toString();
		// Produces a title such as "period - type label - subject", built from the period's enum
		// text, the group's calculation type and the subject.
		txtTitleInfo.setText( String.format("%s - %s - %s", periodo, tipoLabel , disciplina) );

		popularList(avaliacaoGrupo);
	}

	public void addAvaliacao(View view) {
		// Passing a null assessment asks the add screen for a new assessment rather than an edit.
		openAddAvaliacao(avaliacaoGrupo.getId(), null);
	}

	private void carregarBundle(Bundle savedInstanceState) {
		bundle = savedInstanceState;

		if (bundle != null) {
			escolaSelecionada = (Escola) savedInstanceState.getSerializable("escola");
			turmaSelecionada = (Turma) savedInstanceState.getSerializable("turma");
			disciplinaSelecionada = (Disciplina) savedInstanceState.getSerializable("disciplina");
			// -1 marks a missing period
			periodoId = savedInstanceState.getInt("periodo", -1);
			// Because getInt falls back to -1, a missing key and a stored -1 both end up as a null
			// periodoId.
			periodoId = periodoId.equals(-1) ? null : periodoId;

			// When a bundle is present it is assumed to carry both a class and a school, since
			// both are dereferenced here.
			txtTurma.setText(turmaSelecionada.toString());
			txtEscola.setText(escolaSelecionada.toString());
		}
	}

	private void openAddAvaliacao(Integer avaliacaoGrupoId, Avaliacao avaliacao) {
		Intent intent = new Intent(this, AvaliacaoAddActivity.class);

		// Besides the group id and the assessment, the selection extras are forwarded under the
		// same keys so the next screen sees the same context.
		intent.putExtra(KEY_AVALIACAO_GRUPO, avaliacaoGrupoId);
		intent.putExtra(KEY_AVALIACAO, avaliacao);
		intent.putExtra("escola", escolaSelecionada);
		intent.putExtra("turma", turmaSelecionada);
		intent.putExtra("disciplina", disciplinaSelecionada);
		intent.putExtra("periodo", periodoId);

		startActivity(intent);
	}

	private void popularList(AvaliacaoGrupo avaliacaoGrupo) {
		// With no assessments the placeholder is shown and the list hidden; the previous adapter
		// stays attached but is not visible. Otherwise a new adapter is built from the group on
		// each reload.
		if(avaliacaoGrupo.getAvaliacoes().isEmpty()) {
			containerNoContent.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
		} else {
			containerNoContent.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);

			AvaliacaoAdapter adapter = new AvaliacaoAdapter(avaliacaoGrupo);
			recyclerView.setAdapter( adapter );
		}
	}

	private void initFields() {
		recyclerView = findViewById(R.id.avaliacao_list);
		txtTitleInfo = findViewById(R.id.txtTitleInfo);
		txtTurma     = findViewById(R.id.txtTurma);
		txtEscola    = findViewById(R.id.txtEscola);
		containerNoContent = findViewById(R.id.containerNoContent);
		frameLayout  = findViewById(R.id.frameLayout);
	}

	private void initServices() {
		avaliacaoGrupoService = new AvaliacaoGrupoService(this);
		avaliacaoService = new AvaliacaoService(this);
		avaliacaoNotaService = new AvaliacaoNotaService(this);
	}

	private void initListeners() {
		recyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, final int position) {
						Context context = view.getContext();
						Intent intent = new Intent(context, AvaliacaoNotaActivity.class);

						intent.putExtra("escola", escolaSelecionada);
						intent.putExtra("turma", turmaSelecionada);
						intent.putExtra("disciplina", disciplinaSelecionada);
						intent.putExtra("periodo", periodoId);
						// The position indexes the current group's assessment list, which is the
						// same list the adapter was built from in popularList.
						intent.putExtra("avaliacao", avaliacaoGrupo.getAvaliacoes().get(position));

						context.startActivity(intent);
					}

					@Override
					public void onLongItemClick(View view, final int position) {
						PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
						popupMenu.inflate(R.menu.menu_edit_delete);

						popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
							switch (item.getItemId()) {
								case R.id.menu_delete:
									// The position captured at long press is used to look up the
									// assessment when the menu item is chosen.
									delete(avaliacaoGrupo.getAvaliacoes().get(position));
									break;
								case R.id.menu_edit:
									openAddAvaliacao(avaliacaoGrupo.getId(), avaliacaoGrupo.getAvaliacoes().get(position));
									break;
							}
							return false;
						});

						popupMenu.show();
					}
				})
		);

		// The listener reacts only to results carrying this synchroniser's id that are finished.
		// It then reloads, stops the swipe spinner and shows any error as a toast.
		sincronizador = new AvaliacaoSincronizador(this);
		listener = new SincronizadorManager.Listener() {
			@Override
			public void onProgressUpdate(SincronizadorTask.Result result) {
				if(result.hasId(sincronizador.getSyncable().getId()) && result.isFinilizado()) {
					findAvaliacoes();
					mSwipeRefreshLayout.setRefreshing(false);

					if(result.getError() != null) {
						Toast.makeText(mContext, result.getError(), Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onPostExecute() {
			}
		};

		// subscribe returns the manager itself, so this one expression both creates it and
		// registers the listener.
		sincronizadorManager = new SincronizadorManager().subscribe(listener);
	}

	public void changeType(View view) {
		List<String> labels = AvaliacaoCalculoType.labels();

		// Opens a dialog of all calculation type labels with the group's current type preselected.
		// On a pick, the label is mapped back to a type, the group is saved and the list is
		// reloaded so the title shows it.
		new DialogBuilder<String>(mContext).showRadioButtonDialog(labels, avaliacaoGrupo.getTipo().label(), (label) -> {
			AvaliacaoCalculoType tipo = AvaliacaoCalculoType.getByLabel(label);
			avaliacaoGrupo.setTipo(tipo);
			avaliacaoGrupoService.save(avaliacaoGrupo);
			findAvaliacoes();
		});
	}

	private void delete(Avaliacao avaliacao) {
		// If the assessment has no grades it is deleted at once; otherwise the user must confirm,
		// since its grades are removed with it.
		List<?> notas = avaliacaoNotaService.findByAvaliacao(avaliacao.getId());

		if (notas.isEmpty()) {
			deleteCascade(avaliacao);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.message_existe_notas_lancadas_na_avalaicao)
					.setMessage(R.string.message_remover_avaliacao_remove_suas_notas)
					.setPositiveButton(android.R.string.yes, (dialog, whichButton) ->
							deleteCascade(avaliacao))
					.setNegativeButton(android.R.string.no, null).show();
		}
	}

	private void deleteCascade(Avaliacao avaliacao) {
		// After deleting, the list is reloaded from storage so the adapter and avaliacaoGrupo no
		// longer contain the removed item.
		avaliacaoService.delete(avaliacao);
		findAvaliacoes();
		Snackbar.make(recyclerView, R.string.operacao_realizada_sucesso, Snackbar.LENGTH_LONG).show();
	}
}
