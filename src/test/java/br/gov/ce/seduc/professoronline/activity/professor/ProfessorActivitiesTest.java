/*
 * Robolectric tests of the teacher's own screens through the local server, with setUp logging in
 * before each test. The class list opens a class's students, and a service-type spinner change is
 * stored locally and unsynced until AppTeste.sincronizar sends it. The personal-data screen shows
 * the profile, and a photo returned by the chooser is uploaded and then served back as JPEG. The
 * calendar lists a school's events for the chosen month and switches school with its spinner.
 */
package br.gov.ce.seduc.professoronline.activity.professor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.professor.Evento;
import br.gov.ce.seduc.professoronline.service.TipoAtendimentoService;
import br.gov.ce.seduc.professoronline.service.professor.ProfessorService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfessorActivitiesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTeste.iniciarServidor();
        AppTeste.entrar();
    }

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void aTurmaAbreSeusAlunosEOTipoDeAtendimentoEscolhidoSobe() throws Exception {
        MinhasTurmasActivity turmas = Robolectric.buildActivity(MinhasTurmasActivity.class).setup().get();
        RecyclerView listaTurmas = turmas.findViewById(R.id.recyclerView);
        // Three classes are listed, and tapping the first opens its students with the class in the
        // intent's "turma" extra.
        assertEquals(3, listaTurmas.getAdapter().getItemCount());
        AppTeste.tocar(listaTurmas, 0);
        Intent aberta = shadowOf(turmas).getNextStartedActivity();

        MinhasTurmasAlunosActivity alunos = Robolectric.buildActivity(MinhasTurmasAlunosActivity.class, aberta).setup().get();
        assertEquals("1º Ano A", texto(alunos, R.id.txtTurma));
        assertEquals("EEM Manoel Rodrigues", texto(alunos, R.id.txtEscola));
        RecyclerView lista = alunos.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows exist only after the looper has run the load, hence the idle just above.
        assertEquals(3, lista.getChildCount());
        TipoAtendimentoService service = new TipoAtendimentoService(app);
        // Nothing is stored yet for class 201, discipline 302 and student 402, the second row.
        assertNull(service.findByTurmaAndDisciplinaAndAluno(201, 302, 402));

        Spinner spinner = lista.getChildAt(1).findViewById(R.id.spTipoAtendimento);
        // With nothing stored the spinner shows "Presencial".
        assertEquals("Presencial", spinner.getSelectedItem());
        // Position 1 is "Remoto"; the selection alone saves it locally as unsynchronized and
        // clears the TIPO_ATENDIMENTO synced flag.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        TipoAtendimento salvo = service.findByTurmaAndDisciplinaAndAluno(201, 302, 402);
        assertEquals("Remoto", salvo.getTipoAtendimento());
        assertFalse(salvo.getSincronizado());
        assertFalse(new AuthenticationService(app).isSynchronized(SyncUtils.TIPO_ATENDIMENTO));

        // After sync and refreshTemplate, the refresh indicator has stopped, the row still shows
        // "Remoto", the record has a server id and the flag is set again.
        AppTeste.sincronizar(alunos::refreshTemplate);
        assertFalse(((SwipeRefreshLayout) alunos.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals("Remoto", ((Spinner) lista.getChildAt(1).findViewById(R.id.spTipoAtendimento)).getSelectedItem());
        assertNotNull(service.findByTurmaAndDisciplinaAndAluno(201, 302, 402).getTipoAtendimentoId());
        assertTrue(new AuthenticationService(app).isSynchronized(SyncUtils.TIPO_ATENDIMENTO));

        // A turma with no discipline stored opens with the empty notice.
        Turma semDisciplinas = (Turma) aberta.getSerializableExtra("turma");
        // Class id 299 has no discipline stored locally, so the students screen shows its empty
        // notice.
        semDisciplinas.setTurmaId(299);
        MinhasTurmasAlunosActivity vazia = Robolectric.buildActivity(MinhasTurmasAlunosActivity.class,
                new Intent().putExtra("turma", semDisciplinas)).setup().get();
        assertEquals(View.VISIBLE, vazia.findViewById(R.id.containerNoContent).getVisibility());
    }

    @Test
    public void osDadosPessoaisAparecemEAFotoTiradaSobeEVolta() throws Exception {
        DadosPessoaisActivity tela = Robolectric.buildActivity(DadosPessoaisActivity.class).setup().get();
        assertEquals("Maria Aparecida Sousa", texto(tela, R.id.txtNome));
        assertEquals("15/03/1980", texto(tela, R.id.txtNascimento));
        assertEquals("Fortaleza/CE", texto(tela, R.id.txtCidade));

        ImageView imgFoto = tela.findViewById(R.id.imgFoto);
        imgFoto.performClick();
        // Tapping the photo starts a chooser for a result instead of opening a screen directly.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pedido.intent.getAction());
        Bitmap foto = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Answers the chooser with an 8 by 8 bitmap in the "data" extra, as a camera result would
        // carry it.
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        View loading = tela.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The upload runs in the background; the test polls until the loading view is hidden.
        AppTeste.esperar(() -> loading.getVisibility() == View.GONE);

        // The stored profile and the logged-in user hold the same photo URL under "/fotos/".
        String url = new ProfessorService(app).findByCpf(AppTeste.CPF).getFotoUrl();
        assertTrue(url.contains("/fotos/"));
        assertEquals(url, new AuthenticationService(app).getUsuarioLogado().getFotoUrl());
        // The image view shows the very bitmap that was returned, not a reloaded copy.
        assertSame(foto, ((BitmapDrawable) imgFoto.getDrawable()).getBitmap());
        // Fetching the URL shows that the server stored and serves the photo as JPEG.
        assertEquals("image/jpeg", new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()
                .header("Content-Type"));
    }

    @Test
    public void oCalendarioMostraOsEventosDoMesEscolhido() throws Exception {
        CalendarioActivity tela = Robolectric.buildActivity(CalendarioActivity.class).setup().get();
        ListView lista = tela.findViewById(R.id.listViewProfessores);
        View nenhum = tela.findViewById(R.id.containerNoContent);
        // The first school by name is EEFM Ana Bezerra.
        tela.findViewById(R.id.btnFevereiro).performClick();
        assertEquals("Semana pedagógica", ((Evento) lista.getAdapter().getItem(0)).getEvento());
        tela.findViewById(R.id.imgBtnJunho).performClick();
        // June has exactly one event.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Festa junina", ((Evento) lista.getAdapter().getItem(0)).getEvento());
        tela.findViewById(R.id.btnMarco).performClick();
        // March has no events, so the no-content container is shown.
        assertEquals(View.VISIBLE, nenhum.getVisibility());

        ((Spinner) tela.findViewById(R.id.spEscola)).setSelection(1);
        // Selecting the second school reloads its events after the looper runs, and February then
        // starts with another event.
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.btnFevereiro).performClick();
        assertEquals("Início do ano letivo", ((Evento) lista.getAdapter().getItem(0)).getEvento());
        assertEquals(View.GONE, nenhum.getVisibility());
        ((TabHost) tela.findViewById(R.id.tabHost)).setCurrentTab(0);
        // Switching to the first tab shows the no-content container again.
        assertEquals(View.VISIBLE, nenhum.getVisibility());
    }

    private static String texto(Activity tela, int id) {
        // Reads the text of a TextView in the screen by its id.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
