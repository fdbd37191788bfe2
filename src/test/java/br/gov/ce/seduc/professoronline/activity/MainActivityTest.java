/*
 * Drives the app from MainActivity against the test server: the logged-out drawer, a failed and a
 * successful login, every drawer screen, logout, the news list and slides, and the redirect to
 * SyncActivity on a never-synced database. setUp resets local broadcasts and starts the server
 * once per class, so server-side changes made by one test remain for the next. Login and sync
 * finish asynchronously, so each step that starts one is wrapped in AppTeste.sincronizar or
 * followed by AppTeste.esperar before anything is asserted.
 */
package br.gov.ce.seduc.professoronline.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.service.TipoAtendimentoService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.stub.Dispositivo;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start: the home screen, its drawer, login, logout and the sync screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    /**
     * iniciarServidor keeps an already running server, so only the first test of the class starts
     * one; Dispositivo.preparar supplies the Application used by the checks.
     */
    @Before
    public void setUp() throws Exception {
        AppTeste.iniciarServidor();
        app = Dispositivo.preparar();
    }

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so anything
     * MainActivity starts on launch is already queued for getNextStartedActivity.
     */
    private MainActivity iniciar() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Picks a drawer entry as the user does, and answers the activity it started.
     */
    private Intent escolher(MainActivity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation so the menu action runs at once;
        // getNextStartedActivity hands out each started intent once and returns null when none is
        // left.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private LoginActivity login(String cpf, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtCpf)).setText(cpf);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        login.findViewById(R.id.btnEntrar).performClick();
        return login;
    }

    @Test
    public void entraPeloMenuEVeONomeETodasAsEntradas() throws Exception {
        MainActivity main = iniciar();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        assertFalse(menu.findItem(R.id.menu_frequencia).isVisible());
        assertEquals(LoginActivity.class.getName(), escolher(main, R.id.menu_login).getComponent().getClassName());

        // A wrong password leaves the login screen open and shows the invalid-credentials toast.
        LoginActivity errada = login(AppTeste.CPF, "errada");
        AppTeste.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("CPF ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertFalse(errada.isFinishing());

        LoginActivity[] certa = {null};
        // The right password starts the full sync, so the click is wrapped in sincronizar; the
        // login screen has finished by the time that sync ends.
        AppTeste.sincronizar(() -> certa[0] = login(AppTeste.CPF, AppTeste.SENHA));
        assertTrue(certa[0].isFinishing());
        // Called by hand so the already running MainActivity refreshes its header, greeting and
        // menu for the logged-in teacher.
        main.onPostResume();

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Maria Aparecida Sousa", ((TextView) header.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Maria!", ((TextView) main.findViewById(R.id.txtNomeAbreviado)).getText().toString());
        assertFalse(menu.findItem(R.id.menu_login).isVisible());
        int[] entradas = {R.id.menu_minhas_turmas, R.id.menu_dados_pessoais, R.id.menu_plano_ensino, R.id.menu_avaliacao,
                R.id.menu_horarios, R.id.menu_frequencia, R.id.menu_registro_aula, R.id.menu_calendario,
                R.id.menu_setting, R.id.menu_sincronizar, R.id.menu_sair, R.id.menu_sobre};
        for (int entrada : entradas) {
            assertTrue(menu.findItem(entrada).isVisible());
        }
        // Every screen of the drawer opens, with the teacher's data.
        for (int i = 0; i < 10; i++) {
            // Ten entries are opened here, leaving out sair and sobre; each intent is replayed
            // into a set-up activity of its target class, so a screen that fails on start fails
            // the test.
            Intent tela = escolher(main, entradas[i]);
            Robolectric.buildActivity(Class.forName(tela.getComponent().getClassName()).asSubclass(Activity.class), tela).setup();
        }

        escolher(main, R.id.menu_sair);
        // Logout completes asynchronously; once sair is hidden, the login entry is back,
        // LoginActivity was started and no token remains.
        AppTeste.esperar(() -> !menu.findItem(R.id.menu_sair).isVisible());
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(new AuthenticationService(app).getToken());
    }

    @Test
    public void mostraNoticiasESlidesDoServidor() throws Exception {
        MainActivity main = iniciar();
        ListView noticias = main.findViewById(R.id.listViewNoticias);
        // The three news items and three slides come from the server's seed data and load
        // asynchronously, hence the waits.
        AppTeste.esperar(() -> noticias.getAdapter() != null && noticias.getAdapter().getCount() == 3);
        ViewFlipper slides = main.findViewById(R.id.view_flipper);
        AppTeste.esperar(() -> slides.getChildCount() == 3);
        assertEquals("Matrículas abertas", ((TextView) noticias.getAdapter().getView(0, null, noticias)
                .findViewById(R.id.txtTitulo)).getText().toString());
    }

    @Test
    public void baseAindaNaoSincronizadaAbreASincronizacaoEPendenciasDepoisNao() throws Exception {
        // Logging in first creates the user; clearing its database then makes MainActivity treat
        // the base as never synchronized.
        AppTeste.entrar();
        // as after "limpar dados": the sync screen opens at once and closes when its sync is done
        DatabaseHelper.getInstance(app, AppTeste.CPF).clearDatabase();
        MainActivity main = iniciar();
        Intent sync = shadowOf(main).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        // With START_SYNC true, SyncActivity begins syncing at once and finishes itself when that
        // sync ends.
        assertTrue(sync.getBooleanExtra(SyncActivity.START_SYNC, false));
        SyncActivity syncActivity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        AppTeste.esperar(syncActivity::isFinishing);
        assertTrue(new AuthenticationService(app).isAllSynchronized());

        // A record the server refuses (José's class), then an edit while offline: home stays home
        TipoAtendimentoService service = new TipoAtendimentoService(app);
        // The server's seed data makes it refuse this record, so after the sync the
        // TIPO_ATENDIMENTO data set stays unsynchronized.
        service.save(tipo(204, 304, 408));
        AppTeste.sincronizar(new AuthenticationService(app)::sincronizar);
        assertFalse(new AuthenticationService(app).isSynchronized(SyncUtils.TIPO_ATENDIMENTO));
        // With the server stopped, a pending edit or a failed data set must not send MainActivity
        // to the sync screen, either on resume or on a fresh start.
        AppTeste.pararServidor();
        try {
            service.save(tipo(201, 301, 401));
            main.onPostResume();
            assertNull(shadowOf(main).getNextStartedActivity());
            MainActivity[] offline = {null};
            // A fresh MainActivity starts a sync, so its creation is wrapped in sincronizar and
            // that sync's end is awaited before the check.
            AppTeste.sincronizar(() -> offline[0] = iniciar());
            assertNull(shadowOf(offline[0]).getNextStartedActivity());
        } finally {
            // This sits in finally so later tests find a server: pararServidor cleared the
            // reference, so this call starts a new one.
            AppTeste.iniciarServidor();
        }
    }

    /**
     * Builds an attendance record keyed by class, subject and student ids, with the second entry
     * of TIPO_ATENDIMENTO_AVALIABLE as its type.
     */
    private static TipoAtendimento tipo(int turmaId, int disciplinaId, int alunoId) {
        TipoAtendimento tipo = new TipoAtendimento();
        tipo.setTurmaId(turmaId);
        tipo.setDisciplinaId(disciplinaId);
        tipo.setAlunoId(alunoId);
        tipo.setTipoAtendimento(TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE.get(1));
        return tipo;
    }
}
