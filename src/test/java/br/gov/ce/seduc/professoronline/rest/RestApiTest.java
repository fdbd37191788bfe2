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
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.ce.seduc.professoronline.R;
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
import br.gov.ce.seduc.professoronline.service.security.LoginListener;
import br.gov.ce.seduc.professoronline.service.sincronizador.ConteudoSincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.stub.Servidor;
import br.gov.ce.seduc.professoronline.sync.AuthenticatorService;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app against the server stand-in of stubs/, started on the port of R.string.url_servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    private static final String CPF = "12345678909";
    private static Servidor servidor;

    private Application app;
    private AuthenticationService authenticationService;
    private final List<String> logins = new ArrayList<>();
    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void success(Usuario usuario) {
            logins.add(usuario.getNomeReduzido());
        }

        @Override
        public void fail() {
            logins.add("fail");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        authenticationService = new AuthenticationService(app);
        if (servidor == null) {
            servidor = Servidor.iniciar(Uri.parse(app.getString(R.string.url_servidor)).getPort());
        }
    }

    @AfterClass
    public static void tearDown() {
        servidor.parar();
        servidor = null;
    }

    /**
     * Runs the main looper (where callbacks and sync results arrive) until the condition holds.
     */
    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 1000 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condicao.getAsBoolean());
    }

    /**
     * Logs in with the right password and waits for the full sync the login starts.
     */
    private void entrar() throws InterruptedException {
        boolean[] fim = {false};
        SincronizadorManager.Listener listener = new SincronizadorManager.Listener() {
            @Override
            public void onProgressUpdate(SincronizadorTask.Result result) {
            }

            @Override
            public void onPostExecute() {
                fim[0] = true;
            }
        };
        SincronizadorManager manager = new SincronizadorManager().subscribe(listener);
        authenticationService.login(CPF, "senha123", new View(app), loginListener);
        esperar(() -> fim[0]);
        manager.unsubscribe(listener);
    }

    @Test
    public void loginComSenhaErradaMostraOMotivoECertaAbreASessao() throws Exception {
        View loading = new View(app);
        authenticationService.login(CPF, "errada", loading, loginListener);
        esperar(() -> logins.size() == 1);
        assertEquals("fail", logins.get(0));
        assertEquals("CPF ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(authenticationService.getToken());

        entrar();
        assertEquals("Maria", logins.get(1));
        assertNotNull(authenticationService.getToken());
        assertEquals(CPF, AuthenticationService.getCpfLogado(app));
        assertEquals(CPF, AccountManager.get(app).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE)[0].name);
    }

    @Test
    public void sincronizarEncheSoOBancoDoCpfLogado() throws Exception {
        List<Integer> terminados = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(RefreshActivity.EXTRA_FINISHED, false)) {
                    terminados.add(intent.getIntExtra(RefreshActivity.EXTRA_SYNC_ID, -1));
                }
            }
        }, new IntentFilter(RefreshActivity.ACTION_SYNC));
        entrar();

        assertEquals(Arrays.asList(SyncUtils.CONTEUDO.getId(), SyncUtils.PROFESSOR.getId()), terminados);
        List<Escola> escolas = new EscolaService(app).findAll();
        assertEquals(2, escolas.size());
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

        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app, "98765432100").getReadableDatabase(), "escola"));
    }

    @Test
    public void conteudosCriadosOfflineSobemEORecusadoFicaPendente() throws Exception {
        entrar();
        Uri novo = inserir(301, "Estatística");
        Uri alheio = inserir(304, "Brasil Império");
        Subconteudo media = new Subconteudo();
        media.setNome("Média aritmética");
        media.setConteudoIdSqlite((int) ContentUris.parseId(novo));
        Uri subconteudo = app.getContentResolver().insert(ConteudoContentProvider.SUBCONTENT_URI, media.getContentValues());

        assertEquals("O servidor recusou o conteúdo Brasil Império", new ConteudoSincronizador(app).executar());

        Conteudo enviado = Conteudo.row(app.getContentResolver().query(novo, Conteudo.PROJECTION, null, null, null));
        assertTrue(enviado.getSincronizado());
        media = Subconteudo.row(app.getContentResolver().query(subconteudo, Subconteudo.PROJECTION, null, null, null));
        assertTrue(media.getSincronizado());
        assertNotNull(media.getSubconteudoId());
        assertEquals(enviado.getConteudoId(), media.getConteudoId());
        Conteudo recusado = Conteudo.row(app.getContentResolver().query(alheio, Conteudo.PROJECTION, null, null, null));
        assertNull(recusado.getConteudoId());
        assertFalse(authenticationService.isAllSynchronized());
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
        assertNull(noticiaService.findAllCache());
        noticiaService.toCache(noticiaService.findAll().execute().body());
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
    public void tokenVencidoERecusadoMostradoEEncerraASessao() throws Exception {
        Usuario usuario = new Usuario();
        usuario.setCpf(CPF);
        authenticationService.salvarSessao(usuario, "token-vencido");
        boolean[] sucesso = {false};
        View loading = new View(app);
        new ProfessorService(app).updateFoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .enqueue(new CallbackAbstract<Map<String, String>>(app, loading) {
                    @Override
                    public void onSuccess(Response<Map<String, String>> response) {
                        sucesso[0] = true;
                    }
                });
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sessão expirada. Entre novamente.", ShadowToast.getTextOfLatestToast());
        assertFalse(sucesso[0]);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(authenticationService.getToken());
        assertNull(AuthenticationService.getCpfLogado(app));
    }
}
