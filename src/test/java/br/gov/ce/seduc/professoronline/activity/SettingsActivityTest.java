/*
 * Checks the settings screen's clear-data action: after its confirmation dialog, the local
 * database is wiped, including a record never sent, the screen closes, and a new full sync brings
 * the three seeded classes back.
 */
package br.gov.ce.seduc.professoronline.activity;

import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.service.TipoAtendimentoService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void limparDadosApagaOBancoEBaixaDeNovo() throws Exception {
        // With no @Before, the single test starts the server itself, and tearDown stops it after
        // the class.
        Application app = AppTeste.iniciarServidor();
        AppTeste.entrar();
        TipoAtendimentoService service = new TipoAtendimentoService(app);
        TipoAtendimento local = new TipoAtendimento();
        local.setTurmaId(201);
        local.setDisciplinaId(301);
        local.setAlunoId(401);
        local.setTipoAtendimento("Remoto");
        // The record is saved locally only, so its absence afterwards shows the wipe happened.
        service.save(local);

        SettingsActivity tela = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tela.findViewById(R.id.btnLimparDados).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts a fresh full sync, so the click runs inside sincronizar and the checks
        // wait for it to end.
        AppTeste.sincronizar(() -> dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        assertNull(service.findByTurmaAndDisciplinaAndAluno(201, 301, 401));
        assertTrue(tela.isFinishing());
        assertEquals(3, new TurmaService(app).findAll().size());
    }
}
