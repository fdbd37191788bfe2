/*
 * Checks the grade services on a fresh session. setUp finds or creates the evaluation group of
 * class 7, discipline 3, period 1 and numbers three students 1 to 3. The test saves evaluations
 * through the helper avaliacao, then asserts MediaService averages under arithmetic and weighted
 * calculation, with extra points, parallel recovery and the soft delete of the recovery's grades.
 */
package br.gov.ce.seduc.professoronline.service.avaliacao;

import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.avaliacao.*;
import br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider;
import br.gov.ce.seduc.professoronline.service.Sessao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AvaliacaoServicesTest {
    /**
     * A fixed-size list from Arrays.asList; setUp only sets ids on its elements, and subList views
     * of it stand for the students listed.
     */
    private final List<Aluno> alunos = Arrays.asList(new Aluno(), new Aluno(), new Aluno());
    private AvaliacaoGrupoService grupoService;
    private AvaliacaoService avaliacaoService;
    private AvaliacaoNotaService notaService;
    private AvaliacaoGrupo grupo;

    @Before
    public void setUp() throws Exception {
        android.content.Context context = Sessao.iniciar();
        grupoService = new AvaliacaoGrupoService(context);
        avaliacaoService = new AvaliacaoService(context);
        notaService = new AvaliacaoNotaService(context);
        grupo = grupoService.findOrCreateByTurmaAndDisciplinaAndPeriodo(7, 3, 1);
        for (int i = 0; i < 3; i++) {
            alunos.get(i).setAlunoId(i + 1);
        }
    }

    @Test
    public void averagesByCalculationTypeWithExtraPointsAndParallelRecovery() {
        assertEquals(AvaliacaoCalculoType.ARITMETICA, grupo.getTipo());
        // A null group gives an empty list, not one entry per student.
        assertTrue(new MediaService().getMedias(null, alunos).isEmpty());
        avaliacao(1, TipoAvaliacao.NORMAL, 6.0, 2.0, 9.0);
        avaliacao(3, TipoAvaliacao.NORMAL, 8.0, 4.0, 10.0);
        // Extra points for students 1 and 3 only: the helper drops student 2's null grade, so no
        // row is saved for it.
        avaliacao(null, TipoAvaliacao.PONTO_EXTRA, 2.0, null, 2.0);
        // Recovery grades for the first two students only.
        Avaliacao recuperacao = avaliacao(null, TipoAvaliacao.RECUPERACAO_PARALELA, 5.0, 6.0);

        // 1st: (6+8)/2 + 2; 2nd: 3 replaced by the recovery 6; 3rd (no longer listed): 9.5 + 2, capped.
        assertMedias(9.0, 6.0, 10.0);
        // The type is saved and assertMedias reads the group again, so the weighted averages come
        // from the stored row.
        grupo.setTipo(AvaliacaoCalculoType.PONDERADA);
        grupoService.save(grupo);
        // 1st: (6*1 + 8*3)/4 + 2; 2nd: 3.5 replaced by 6.
        assertMedias(9.5, 6.0, 10.0);

        // agrupar gives one grade per listed student, taking the saved ones; the third student has
        // no recovery grade, so its entry has no id.
        List<AvaliacaoNota> notas = notaService.agrupar(recuperacao, alunos, notaService.findByAvaliacao(recuperacao.getId()));
        assertNull(notas.get(2).getId());
        // Deleting the recovery brings back student 2's weighted 3.5. Its grade rows are expected
        // to remain, read back by _id, flagged deleted and unsynchronized.
        avaliacaoService.delete(recuperacao);
        assertMedias(9.5, 3.5, 10.0);
        AvaliacaoNota apagada = AvaliacaoNota.row(grupoService.query(AvaliacaoContentProvider.AVALIACAO_NOTA_URI,
                AvaliacaoNota.PROJECTION, "_id = ?", notas.get(1).getId()));
        assertTrue(apagada.getDeleted() && !apagada.getSincronizado());
    }

    private void assertMedias(double... esperadas) {
        List<AvaliacaoGrupo.Media> medias = new MediaService().getMedias(
                grupoService.findByTurmaAndDisciplinaAndPeriodo(7, 3, 1), alunos.subList(0, 2));
        // Only two students are passed, yet three averages come back; the third, for the graded
        // student outside the list, has no Aluno.
        assertEquals(3, medias.size());
        assertNull(medias.get(2).getAluno());
        for (int i = 0; i < 3; i++) {
            assertEquals(esperadas[i], medias.get(i).getMedia(), 0.001);
        }
    }

    /**
     * As the grades screen saves them: only the grades typed in.
     */
    private Avaliacao avaliacao(Integer peso, TipoAvaliacao tipo, Double... notas) {
        Avaliacao avaliacao = new Avaliacao();
        avaliacao.setPeso(peso);
        avaliacao.setTipo(tipo);
        avaliacao.setAvaliacaoGrupo(grupo);
        avaliacaoService.save(avaliacao);
        // No saved grades are given and only as many students as grades, so agrupar is expected to
        // build one new grade per student, with grade i going to student i + 1.
        List<AvaliacaoNota> agrupadas = notaService.agrupar(avaliacao, alunos.subList(0, notas.length), Collections.emptyList());
        for (int i = 0; i < notas.length; i++) {
            agrupadas.get(i).setNota(notas[i]);
        }
        agrupadas.removeIf(nota -> nota.getNota() == null);
        notaService.saveAll(agrupadas);
        return avaliacao;
    }
}
