/*
 * Saves each value of TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE in turn for the same class 7,
 * discipline 3 and student 1. It then expects TipoAtendimentoService to keep a single row for that
 * student, read back as "Híbrido" and unsynchronized.
 */
package br.gov.ce.seduc.professoronline.service;

import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.provider.TipoAtendimentoContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TipoAtendimentoServiceTest {

    @Test
    public void aNewChoiceReplacesTheStudentsRowUnsynchronized() throws Exception {
        TipoAtendimentoService service = new TipoAtendimentoService(Sessao.iniciar());
        for (String valor : TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE) {
            TipoAtendimento tipo = new TipoAtendimento();
            tipo.setTurmaId(7);
            tipo.setDisciplinaId(3);
            tipo.setAlunoId(1);
            tipo.setTipoAtendimento(valor);
            // Flagged synchronized on purpose: the last assertion expects save to store the row as
            // unsynchronized regardless.
            tipo.setSincronizado(true);
            service.save(tipo);
        }
        // A null selection counts all rows, so keeping one row per saved value would fail here.
        assertEquals(1, TipoAtendimento.result(service.query(TipoAtendimentoContentProvider.CONTENT_URI,
                TipoAtendimento.PROJECTION, null)).size());
        TipoAtendimento salvo = service.findByTurmaAndDisciplinaAndAluno(7, 3, 1);
        assertEquals("Híbrido", salvo.getTipoAtendimento());
        assertFalse(salvo.getSincronizado());
    }
}
