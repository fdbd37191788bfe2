/*
 * Checks the lesson-record services for class 7 and discipline 3 on one day. findOrCreate makes
 * the day's record for the session's user. getSubconteudoSelecionado creates a typed content and
 * subcontent once and finds them again whatever their case and surrounding spaces. An item added
 * to the record is read back with its subcontent and content, then soft-deleted; an error message
 * puts the record among the refused ones.
 */
package br.gov.ce.seduc.professoronline.service.registro_aula;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.plano_ensino.*;
import br.gov.ce.seduc.professoronline.model.registro_aula.*;
import br.gov.ce.seduc.professoronline.provider.RegistroAulaContentProvider;
import br.gov.ce.seduc.professoronline.service.Sessao;
import br.gov.ce.seduc.professoronline.service.plano_ensino.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RegistroAulaServicesTest {

    @Test
    public void theDaysRecordGetsItemsOfTypedSubcontents() throws Exception {
        Context context = Sessao.iniciar();
        RegistroAulaService service = new RegistroAulaService(context);
        RegistroAulaItemService itemService = new RegistroAulaItemService(context);
        SubconteudoService subconteudoService = new SubconteudoService(context);
        Date tarde = new GregorianCalendar(2024, Calendar.MARCH, 12, 15, 30).getTime();
        Date manha = new GregorianCalendar(2024, Calendar.MARCH, 12, 8, 0).getTime();

        RegistroAula registro = service.findOrCreate(3, 7, tarde);
        assertEquals(Integer.valueOf(Sessao.USUARIO_ID), registro.getProfessorId());
        assertFalse(registro.getSincronizado());
        // The morning date of the same day gives back the same record.
        assertEquals(registro.getId(), service.findOrCreate(3, 7, manha).getId());

        // A typed content and subcontent are created once, owned by the teacher.
        Subconteudo novo = subconteudoService.getSubconteudoSelecionado("Frações", "Números",
                Collections.emptyList(), Collections.emptyList(), 3, Sessao.USUARIO_ID);
        List<Conteudo> conteudos = new ConteudoService(context).findByDisciplina(3);
        assertEquals(Integer.valueOf(Sessao.USUARIO_ID), conteudos.get(0).getUsuarioId());
        assertFalse(conteudos.get(0).getSincronizado() || novo.getSincronizado());
        // Differently cased and padded names, with the new subcontent and the contents passed as
        // known, return the same subcontent, and no second content is made.
        assertEquals(novo.getId(), subconteudoService.getSubconteudoSelecionado(" frações", "NÚMEROS ",
                Collections.singletonList(novo), conteudos, 3, Sessao.USUARIO_ID).getId());
        assertEquals(1, new ConteudoService(context).findByDisciplina(3).size());

        RegistroAulaItem item = new RegistroAulaItem();
        item.setSubconteudo(novo);
        item.setRegistroAula(registro);
        // Flagged synchronized, but the record read back holds the item unsynchronized.
        item.setSincronizado(true);
        itemService.save(item);
        RegistroAula lido = service.findByDataAndTurmaDisciplina(manha, 7, 3);
        assertTrue(lido.contains(novo));
        assertEquals("Números", lido.getItens().get(0).getSubconteudo().getConteudo().getNome());
        assertFalse(lido.getItens().get(0).getSincronizado());

        // The item leaves the day's record, but its row stays in the items table flagged deleted.
        itemService.delete(lido.getItens().get(0));
        assertTrue(service.findByDataAndTurmaDisciplina(manha, 7, 3).getItens().isEmpty());
        assertTrue(RegistroAulaItem.row(service.query(RegistroAulaContentProvider.SUBCONTENT_URI,
                RegistroAulaItem.PROJECTION, "_id = ?", item.getId())).getDeleted());

        // The error message is written straight through the provider; findAllWithError is expected
        // to list the record.
        registro.setErrorMessage("Turma encerrada");
        service.write(RegistroAulaContentProvider.CONTENT_URI, registro);
        assertEquals(registro.getId(), service.findAllWithError().get(0).getId());
    }
}
