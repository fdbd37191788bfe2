/*
 * Shows each student's average for one class, subject and period, and opens a dialog listing the
 * grades behind an average when its row is tapped. onCreate wires the views, services and
 * row-click listener, then reads school, class, subject and period from the intent extras.
 * findMedias then loads the assessment group and the class roster, asks MediaService for the
 * averages, drops entries without a student and passes the rest to popularList. popularList stores
 * that filtered list in the medias field, and the click handler indexes it by adapter position, so
 * the adapter and the field must always hold the same list.
 */
package br.gov.ce.seduc.professoronline.activity.avaliacao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.RecyclerItemClickListener;
import br.gov.ce.seduc.professoronline.adapter.avaliacao.AvaliacaoMediaAdapter;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoCalculoType;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.model.notas.PeriodoEnum;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoGrupoService;
import br.gov.ce.seduc.professoronline.service.avaliacao.MediaService;
import br.gov.ce.seduc.professoronline.service.notas.AlunoService;
import br.gov.ce.seduc.professoronline.util.DataUtils;
import br.gov.ce.seduc.professoronline.util.DialogBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AvaliacaoMediasActivity extends BackButtonActivity {

    private AvaliacaoGrupoService avaliacaoGrupoService;
    private AlunoService alunoService;
    private MediaService mediaService;

    private RecyclerView recyclerView;
    private TextView txtTitleInfo;
    private TextView txtTurma;
    private TextView txtEscola;
    private View containerNoContent;
    private View frameLayout;

    private Escola escolaSelecionada;
    private Turma turmaSelecionada;
    private Disciplina disciplinaSelecionada;
    private Integer periodoId;

    /**
     * Backing list for the click handler: a RecyclerView position maps straight to an index here,
     * so it must match the list given to the adapter.
     */
    private List<AvaliacaoGrupo.Media> medias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avaliacao_medias);

        showBackButton();
        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, getClass().getName(), null);

        // Must run before findMedias, which dereferences turmaSelecionada, disciplinaSelecionada
        // and escolaSelecionada; without extras these stay null and findMedias throws a
        // NullPointerException.
        carregarBundle(getIntent().getExtras());

        findMedias();
    }

    private void findMedias() {
        AvaliacaoGrupo avaliacaoGrupo = avaliacaoGrupoService.findByTurmaAndDisciplinaAndPeriodo(
                turmaSelecionada.getTurmaId(), disciplinaSelecionada.getDisciplinaId(), periodoId);

        String nomePeriodo = PeriodoEnum.getPeriodo(periodoId).toString();
        txtTitleInfo.setText(String.format("%s - %s", disciplinaSelecionada.getNome(), nomePeriodo));
        txtTurma.setText(turmaSelecionada.toString());
        txtEscola.setText(escolaSelecionada.getNome());

        List<Aluno> alunos = alunoService.findByTurma(turmaSelecionada.getTurmaId());

        // Averages are computed from the group and the roster together, and entries may come back
        // with no student, which the next step filters out.
        List<AvaliacaoGrupo.Media> medias = mediaService.getMedias(avaliacaoGrupo, alunos);

        popularList(removerAlunosTransferidos(medias));
    }

    /**
     * Returns a new list holding, in their original order, only averages whose student is
     * non-null; the input is left unchanged, and an empty input gives an empty list.
     */
    private List<AvaliacaoGrupo.Media> removerAlunosTransferidos(List<AvaliacaoGrupo.Media> medias) {
        List<AvaliacaoGrupo.Media> mediasAux = new ArrayList<>();
        for (AvaliacaoGrupo.Media media : medias) {
            if (media.getAluno() != null) {
                mediasAux.add(media);
            }
        }
        return mediasAux;
    }

    private void carregarBundle(Bundle bundle) {
        if (bundle != null) {
            escolaSelecionada = (Escola) bundle.getSerializable("escola");
            turmaSelecionada = (Turma) bundle.getSerializable("turma");
            // getInt cannot return null, so -1 marks a missing "periodo" extra and the next line
            // turns it into null. For example, no extra gives -1 and then null, while an extra of
            // 2 stays 2.
            periodoId = bundle.getInt("periodo", -1);
            periodoId = periodoId.equals(-1) ? null : periodoId;

            disciplinaSelecionada = (Disciplina) bundle.getSerializable("disciplina");
        }
    }

    private void popularList(List<AvaliacaoGrupo.Media> medias) {
        // Assigned before the empty check so the field always reflects what is on screen, even
        // when nothing is shown.
        this.medias = medias;

        // An empty list hides the list container and shows the no-content view, leaving whatever
        // adapter was set before in place.
        if (medias.isEmpty()) {
            containerNoContent.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
            return;
        }

        containerNoContent.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        AvaliacaoMediaAdapter avaliacaoMediaAdapter =
                new AvaliacaoMediaAdapter(mContext, medias);
        recyclerView.setAdapter(avaliacaoMediaAdapter);
    }

    private void initFields() {
        recyclerView = findViewById(R.id.recyclerView);

        txtTitleInfo = findViewById(R.id.txtTitleInfo);
        txtTurma = findViewById(R.id.txtTurma);
        txtEscola = findViewById(R.id.txtEscola);

        containerNoContent = findViewById(R.id.containerNoContent);
        frameLayout = findViewById(R.id.frameLayout);
    }

    private void initServices() {
        mediaService = new MediaService();
        avaliacaoGrupoService = new AvaliacaoGrupoService(this);
        alunoService = new AlunoService(this);
    }

    private void initListeners() {

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position comes from the view and indexes the medias field set by
                        // popularList.
                        AvaliacaoGrupo.Media media = medias.get(position);
                        DialogBuilder dialog = new DialogBuilder(mContext);

                        if(media.getAluno() != null) {
                            dialog.setTitle(String.format("%s (%s)", media.getAluno().getNome(), media.getType().label()));
                        } else {
                            dialog.setTitle(R.string.aluno_nao_faz_parte_dessa_turma);
                        }

                        List<String> itens = new ArrayList<>();

                        // A single placeholder entry is shown only when there are neither grades
                        // nor extra points; recuperação paralela is not checked here, so it is
                        // listed only when one of the two is non-empty.
                        if(media.getNotas().isEmpty() && media.getPontosExtra().isEmpty()) {
                            itens.add(getString(R.string.nenhum_item_encontrado));
                        } else {
                            for(AvaliacaoNota avaliacaoNota : media.getNotas()) {
                                Avaliacao avaliacao = avaliacaoNota.getAvaliacao();

                                // Weighted averages also show each assessment's weight; for an
                                // assessment named "Prova" with weight 3 the entry reads "Prova:
                                // <nota> (<peso text> 3)". The pt-BR locale is passed only to this
                                // format call.
                                if(AvaliacaoCalculoType.PONDERADA.equals(media.getType())) {
                                    itens.add(String.format(DataUtils.LOCALE_PT_BR, "%s: %s (%s %d)",
                                            avaliacao.getNome(), String.valueOf(avaliacaoNota.getNota()),
                                            getString(R.string.peso), avaliacao.getPeso()));
                                } else {
                                    itens.add(String.format("%s: %s", avaliacao.getNome(), String.valueOf(avaliacaoNota.getNota())));
                                }
                            }

                            // Extra points follow the regular grades and are tagged with their
                            // assessment type's label.
                            for(AvaliacaoNota avaliacaoNota : media.getPontosExtra()) {
                                Avaliacao avaliacao = avaliacaoNota.getAvaliacao();
                                itens.add(String.format("%s: %s (%s)", avaliacao.getNome(),
                                        String.valueOf(avaliacaoNota.getNota()), avaliacao.getTipo().label()));
                            }

                            AvaliacaoNota recuperacaoParalela = media.getRecuperacaoParalela();
                            // Recuperação paralela is optional and, when present, is always the
                            // last entry.
                            if (recuperacaoParalela != null) {
                                itens.add(String.format("%s: %s", recuperacaoParalela.getAvaliacao().getNome(), String.valueOf(recuperacaoParalela.getNota())));
                            }
                        }

                        dialog.showListDialog(itens);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
    }
}
