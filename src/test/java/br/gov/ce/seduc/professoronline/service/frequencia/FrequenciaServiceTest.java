/*
 * Checks attendance for class 7 on one day. setUp keeps two of the service's six lessons and two
 * students. lancar does what the attendance screen does: it groups the stored records per student,
 * marks one absence and saves them back through desagrupar and saveAllCascade. The test then
 * checks that records are found by day and lesson, updated on a second save and removed from the
 * phone after one gets an error message.
 */
package br.gov.ce.seduc.professoronline.service.frequencia;

import br.gov.ce.seduc.professoronline.adapter.frequencia.AulaFrequencia;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.frequencia.*;
import br.gov.ce.seduc.professoronline.provider.FrequenciaContentProvider;
import br.gov.ce.seduc.professoronline.service.Sessao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FrequenciaServiceTest {
    /**
     * Two times on the same day: a record saved with the morning date is expected to be found with
     * the evening one.
     */
    private final Date manha = new GregorianCalendar(2024, Calendar.MARCH, 12, 9, 30).getTime();
    private final Date tarde = new GregorianCalendar(2024, Calendar.MARCH, 12, 17, 0).getTime();
    private final List<Aluno> alunos = Arrays.asList(new Aluno(), new Aluno());
    private FrequenciaService service;
    private List<AulaFrequencia> aulas;

    @Before
    public void setUp() throws Exception {
        service = new FrequenciaService(Sessao.iniciar());
        // The lessons at indexes 1 and 2 of the six returned.
        aulas = service.getAulas().subList(1, 3);
        alunos.get(0).setAlunoId(1);
        alunos.get(1).setAlunoId(2);
    }

    @Test
    public void lessonsAreSplitFoundAgainByDayAndRefusedOnesDiscarded() {
        assertEquals(6, service.getAulas().size());
        // Student 1 is absent from lesson 3; two records are expected, one per lesson, each with
        // both students.
        lancar(0, 3);

        List<Frequencia> salvas = service.findByTurmaAndDataAndAulas(7, tarde, aulas);
        assertEquals(2, salvas.size());
        assertFalse(salvas.get(1).getSincronizado());
        assertEquals(2, salvas.get(1).getAlunos().size());
        // A day later (86,400,000 ms) finds nothing, and so do the other three lessons of the same
        // day.
        assertTrue(service.findByTurmaAndDataAndAulas(7, new Date(manha.getTime() + 86_400_000L), aulas).isEmpty());
        assertTrue(service.findByTurmaAndDataAndAulas(7, manha, service.getAulas().subList(3, 6)).isEmpty());

        // Saved again, the lessons keep their rows.
        lancar(1, 3);
        List<AlunoFrequenciaPojo> pojos = service.agrupar(alunos, service.findByTurmaAndDataAndAulas(7, manha, aulas), manha, 3, 7);
        // Student 1's absence from the first save survives the second, which only marked student 2
        // absent.
        assertFalse(pojos.get(0).getFrequencia(3).getPresente());
        assertTrue(pojos.get(0).getFrequencia(2).getPresente());
        assertFalse(pojos.get(1).getFrequencia(3).getPresente());
        // Still two records: the second save updated the ones it found.
        assertEquals(2, count(FrequenciaContentProvider.CONTENT_URI));

        Frequencia recusada = service.findByTurmaAndDataAndAulas(7, manha, aulas).get(0);
        recusada.setErrorMessage("Turma encerrada");
        service.write(FrequenciaContentProvider.CONTENT_URI, recusada);
        assertEquals(recusada.getId(), service.findAllWithError().get(0).getId());
        // One record remains, and the sub-table's two rows are its two students, so the removed
        // record's student rows went with it.
        service.deleteDoCelular(recusada.getId());
        assertTrue(service.findAllWithError().isEmpty());
        assertEquals(1, count(FrequenciaContentProvider.CONTENT_URI));
        assertEquals(2, count(FrequenciaContentProvider.SUBCONTENT_URI));
    }

    /**
     * The attendance screen's save: one student absent from one lesson, the rest present.
     */
    private void lancar(int alunoAusente, int aulaAusente) {
        List<AlunoFrequenciaPojo> pojos = service.agrupar(alunos, service.findByTurmaAndDataAndAulas(7, manha, aulas), manha, 3, 7);
        pojos.get(alunoAusente).getFrequencia(aulaAusente).setPresente(false);
        service.saveAllCascade(service.desagrupar(pojos, aulas));
    }

    private int count(android.net.Uri uri) {
        android.database.Cursor cursor = service.query(uri, new String[]{"_id"}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
