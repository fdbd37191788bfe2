/*
 * Runs TipoAtendimentoSincronizador against the server AppTeste starts, logged in by
 * AppTeste.entrar. Of the two pending types saved, the one for class 204 is refused and stays
 * unsynchronized without a server id, while the other comes back synchronized with one. After the
 * local database is cleared, a run with nothing refused returns null and downloads the accepted
 * row with the same id.
 */
package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.app.Application;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.service.TipoAtendimentoService;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TipoAtendimentoSincronizadorTest {

    /**
     * Stops the server once, after every test of the class.
     */
    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void oRecusadoFicaPendenteEOAceitoVoltaNumBancoLimpo() throws Exception {
        Application app = AppTeste.iniciarServidor();
        AppTeste.entrar();
        TipoAtendimentoService service = new TipoAtendimentoService(app);
        service.save(tipo(201, 301, 401));
        // Class 204 is the other teacher's.
        service.save(tipo(204, 304, 408));

        // executar is expected to return the refused record's message.
        assertEquals("O professor não tem cd_turma 204", new TipoAtendimentoSincronizador(app).executar());
        TipoAtendimento aceito = service.findByTurmaAndDisciplinaAndAluno(201, 301, 401);
        assertTrue(aceito.getSincronizado());
        assertNotNull(aceito.getTipoAtendimentoId());
        TipoAtendimento recusado = service.findByTurmaAndDisciplinaAndAluno(204, 304, 408);
        assertFalse(recusado.getSincronizado());
        assertNull(recusado.getTipoAtendimentoId());

        // Clearing the local database of this CPF leaves the row only on the server, so the next
        // run must download it.
        DatabaseHelper.getInstance(app, AppTeste.CPF).clearDatabase();
        assertNull(new TipoAtendimentoSincronizador(app).executar());
        TipoAtendimento baixado = service.findByTurmaAndDisciplinaAndAluno(201, 301, 401);
        assertEquals("Híbrido", baixado.getTipoAtendimento());
        assertEquals(aceito.getTipoAtendimentoId(), baixado.getTipoAtendimentoId());
        assertTrue(baixado.getSincronizado());
    }

    private static TipoAtendimento tipo(int turmaId, int disciplinaId, int alunoId) {
        TipoAtendimento tipo = new TipoAtendimento();
        tipo.setTurmaId(turmaId);
        tipo.setDisciplinaId(disciplinaId);
        tipo.setAlunoId(alunoId);
        tipo.setTipoAtendimento("Híbrido");
        return tipo;
    }
}
