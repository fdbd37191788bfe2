/*
 * Tests of login, sync and the REST services against the server started by AppTeste. setUp starts
 * the server before each test, and the static tearDown stops it once after the class. Tests log in
 * through AppTeste.entrar, run syncs or service calls, then inspect the local database through the
 * services and DatabaseHelper. Other tests cover caching of news and slides, replies from the
 * cache while the server is down, and ending the session when the server refuses the token.
 */
package br.gov.ce.seduc.professoronline.rest;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.dashboard.Noticia;
import br.gov.ce.seduc.professoronline.model.dashboard.Slide;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.professor.Horario;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.provider.ConteudoContentProvider;
import br.gov.ce.seduc.professoronline.service.dashboard.NoticiaService;
import br.gov.ce.seduc.professoronline.service.dashboard.SlideService;
import br.gov.ce.seduc.professoronline.service.horarios.HorarioService;
import br.gov.ce.seduc.professoronline.service.notas.AlunoService;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.service.professor.EventoService;
import br.gov.ce.seduc.professoronline.service.professor.ProfessorService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.sincronizador.ConteudoSincronizador;
import br.gov.ce.seduc.professoronline.sync.AuthenticatorService;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;

import static br.gov.ce.seduc.professoronline.AppTeste.CPF;
import static org.junit.Assert.*;

/**
 * The app against the server stand-in of stubs/, started on the port of R.string.url_servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    private Application app;
    private AuthenticationService authenticationService;

    @Before
    public void setUp() throws Exception {
        app = AppTeste.iniciarServidor();
        authenticationService = new AuthenticationService(app);
    }

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void loginComSenhaErradaMostraOMotivoECertaAbreASessao() throws Exception {
        // A wrong password returns "fail", shows the server's reason as a toast and saves no
        // token.
        assertEquals("fail", AppTeste.entrar(CPF, "errada"));
        assertEquals("CPF ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertNull(authenticationService.getToken());

        // The right password returns the user's name and opens the session.
        assertEquals("Maria", AppTeste.entrar());
        assertNotNull(authenticationService.getToken());
        assertEquals(CPF, AuthenticationService.getCpfLogado(app));
        // Logging in also creates an Android account of the app's type named by the CPF.
        assertEquals(CPF, AccountManager.get(app).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE)[0].name);
    }

    @Test
    public void sincronizarEncheSoOBancoDoCpfLogado() throws Exception {
        // Collects in arrival order the sync ids of broadcasts flagged as finished; -1 would stand
        // for a missing id extra.
        List<Integer> terminados = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(RefreshActivity.EXTRA_FINISHED, false)) {
                    terminados.add(intent.getIntExtra(RefreshActivity.EXTRA_SYNC_ID, -1));
                }
            }
        }, new IntentFilter(RefreshActivity.ACTION_SYNC));
        // The receiver is registered before logging in, so the first sync broadcasts are caught.
        AppTeste.entrar();

        // The modules' sincronizadores follow these two.
        assertEquals(Arrays.asList(SyncUtils.CONTEUDO.getId(), SyncUtils.PROFESSOR.getId()), terminados.subList(0, 2));
        List<Escola> escolas = new EscolaService(app).findAll();
        assertEquals(2, escolas.size());
        // Relies on the order of findAll: the second school has 4 periods.
        assertEquals(4, escolas.get(1).getPeriodos().size());
        assertEquals(3, new TurmaService(app).findAll().size());
        assertEquals(2, new DisciplinaService(app).findByTurma(201).size());
        assertEquals(3, new AlunoService(app).findByTurma(201).size());
        List<Horario> horarios = new HorarioService(app).findAll();
        assertEquals(4, horarios.size());
        assertEquals("Manhã", horarios.get(0).getTurma().getTurno());
        assertEquals("Física", horarios.get(1).getDisciplina().getNome());
        int ano = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("Início do ano letivo", new EventoService(app).findByEscolaAndMesAndAno(101, 2, ano).get(0).getEvento());
        assertEquals("Fortaleza", new ProfessorService(app).findByCpf(CPF).getCidade());
        // Seduc's model plan, its items pointing at the local subconteúdos.
        assertEquals(3, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app, CPF).getReadableDatabase(),
                "plano_ensino_item", "subconteudo_id_sqlite IS NOT NULL"));
        assertTrue(authenticationService.isAllSynchronized());

        // Another CPF's database gets no schools from this sync.
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app, "98765432100").getReadableDatabase(), "escola"));
    }

    @Test
    public void conteudosCriadosOfflineSobemEORecusadoFicaPendente() throws Exception {
        AppTeste.entrar();
        // The conteúdo for subject 301 is accepted; the one for 304 is refused by the server.
        Uri novo = inserir(301, "Estatística");
        Uri alheio = inserir(304, "Brasil Império");
        Subconteudo media = new Subconteudo();
        media.setNome("Média aritmética");
        // The subconteúdo points at its parent by the local id taken from the insert URI, before
        // either has a server id.
        media.setConteudoIdSqlite((int) ContentUris.parseId(novo));
        Uri subconteudo = app.getContentResolver().insert(ConteudoContentProvider.SUBCONTENT_URI, media.getContentValues());

        // executar returns the message naming the refused conteúdo.
        assertEquals("O servidor recusou o conteúdo Brasil Império", new ConteudoSincronizador(app).executar());

        Conteudo enviado = Conteudo.row(app.getContentResolver().query(novo, Conteudo.PROJECTION, null, null, null));
        assertTrue(enviado.getSincronizado());
        media = Subconteudo.row(app.getContentResolver().query(subconteudo, Subconteudo.PROJECTION, null, null, null));
        assertTrue(media.getSincronizado());
        assertNotNull(media.getSubconteudoId());
        // After upload the subconteúdo carries its parent's server id, so the child was sent after
        // the parent got its id.
        assertEquals(enviado.getConteudoId(), media.getConteudoId());
        Conteudo recusado = Conteudo.row(app.getContentResolver().query(alheio, Conteudo.PROJECTION, null, null, null));
        // The refused conteúdo keeps no server id, and the conteúdo module stays marked as not
        // synchronized.
        assertNull(recusado.getConteudoId());
        assertFalse(authenticationService.isSynchronized(SyncUtils.CONTEUDO));
    }

    private Uri inserir(Integer disciplinaId, String nome) {
        Conteudo conteudo = new Conteudo();
        conteudo.setDisciplinaId(disciplinaId);
        conteudo.setNome(nome);
        return app.getContentResolver().insert(ConteudoContentProvider.CONTENT_URI, conteudo.getContentValues());
    }

    @Test
    public void noticiasESlidesVemDoServidorEFicamEmCache() throws Exception {
        NoticiaService noticiaService = new NoticiaService(app);
        // Before anything is cached, the cache read returns null, not an empty list.
        assertNull(noticiaService.findAllCache());
        // Fetches synchronously with execute and stores the body in the cache.
        noticiaService.toCache(noticiaService.findAll().execute().body());
        // A new service instance reads the same cache, so the cache outlives the instance that
        // filled it.
        List<Noticia> noticias = new NoticiaService(app).findAllCache();
        assertEquals(3, noticias.size());
        assertEquals("Matrículas abertas", noticias.get(0).getTitulo());

        SlideService slideService = new SlideService(app);
        slideService.toCache(slideService.findAll().execute().body());
        List<Slide> slides = new SlideService(app).findAllCache();
        assertEquals(3, slides.size());
        // The images are served by the server too.
        assertEquals("image/png", new OkHttpClient().newCall(new Request.Builder().url(slides.get(0).getImagemUrl()).build())
                .execute().header("Content-Type"));
    }

    @Test
    public void getFeitoOnlineERespondidoOfflinePeloCache() throws Exception {
        NoticiaService noticiaService = new NoticiaService(app);
        // First call made with the server up.
        assertEquals(3, noticiaService.findAll().execute().body().size());
        AppTeste.pararServidor();
        try {
            // The same call, made with the server stopped, is answered from the cache.
            assertEquals("Matrículas abertas", noticiaService.findAll().execute().body().get(0).getTitulo());
        } finally {
            // Restarted in finally so later tests and the class tearDown find a server even if the
            // assertion fails.
            AppTeste.iniciarServidor();
        }
    }

    @Test
    public void tokenRecusadoNaSincronizacaoEncerraASessao() throws Exception {
        AppTeste.entrar();
        // Replaces the session token with one the server refuses, then syncs.
        authenticationService.salvarSessao(authenticationService.getUsuarioLogado(), "token-vencido");
        AppTeste.sincronizar(authenticationService::sincronizar);
        assertNull(authenticationService.getToken());
        assertNull(AuthenticationService.getCpfLogado(app));
    }

    @Test
    public void tokenVencidoERecusadoMostradoEEncerraASessao() throws Exception {
        // The session is saved by hand, without logging in, with a token the server refuses.
        Usuario usuario = new Usuario();
        usuario.setCpf(CPF);
        authenticationService.salvarSessao(usuario, "token-vencido");
        boolean[] sucesso = {false};
        View loading = new View(app);
        // Uploads a 4 by 4 bitmap through the asynchronous enqueue path; onSuccess would set the
        // flag.
        new ProfessorService(app).updateFoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .enqueue(new CallbackAbstract<Map<String, String>>(app, loading) {
                    @Override
                    public void onSuccess(Response<Map<String, String>> response) {
                        sucesso[0] = true;
                    }
                });
        // Waits for a toast, since the enqueued call answers on another thread.
        AppTeste.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sessão expirada. Entre novamente.", ShadowToast.getTextOfLatestToast());
        assertFalse(sucesso[0]);
        // The loading view is hidden even though the call failed, and the session is ended.
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(authenticationService.getToken());
        assertNull(AuthenticationService.getCpfLogado(app));
    }
}
