package br.gov.ce.seduc.professoronline;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.security.LoginListener;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorTask;
import br.gov.ce.seduc.professoronline.stub.Dispositivo;
import br.gov.ce.seduc.professoronline.stub.Servidor;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the server stand-in of stubs/ on the port of R.string.url_servidor (a test class
 * starts it in @Before and stops it in @AfterClass, so each class begins with the seed data), the
 * login of a teacher as the app does it, and the main looper run until a condition holds.
 */
public final class AppTeste {
    public static final String CPF = "12345678909";
    public static final String SENHA = "senha123";
    private static Servidor servidor;

    /**
     * Also does the device's part before the app runs (providers, permissions).
     */
    public static Application iniciarServidor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: screens left open by earlier tests no longer hear the sync broadcasts.
        Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        Dispositivo.preparar();
        if (servidor == null) {
            servidor = Servidor.iniciar(Uri.parse(app.getString(R.string.url_servidor)).getPort());
        }
        return app;
    }

    public static void pararServidor() {
        servidor.parar();
        servidor = null;
    }

    /**
     * Runs the main looper (where callbacks and sync results arrive) until the condition holds.
     */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 1000 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condicao.getAsBoolean());
    }

    private static boolean sincronizado;
    private static final SincronizadorManager.Listener FIM = new SincronizadorManager.Listener() {
        @Override
        public void onProgressUpdate(SincronizadorTask.Result result) {
        }

        @Override
        public void onPostExecute() {
            sincronizado = true;
        }
    };

    /**
     * Runs the action (a login, a pull-to-refresh...), then the main looper until the sync queue it
     * started has run out.
     */
    public static void sincronizar(Runnable acao) throws InterruptedException {
        sincronizado = false;
        SincronizadorManager manager = new SincronizadorManager().subscribe(FIM);
        acao.run();
        esperar(() -> sincronizado);
        manager.unsubscribe(FIM);
    }

    /**
     * Logs the teacher in through AuthenticationService, then waits for the full sync the login
     * starts; answers the listener's result ("fail" or the reduced name).
     */
    public static String entrar(String cpf, String senha) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        String[] resultado = {null};
        sincronizar(() -> new AuthenticationService(app).login(cpf, senha, new View(app), new LoginListener() {
            @Override
            public void success(Usuario usuario) {
                resultado[0] = usuario.getNomeReduzido();
            }

            @Override
            public void fail() {
                resultado[0] = "fail";
                sincronizado = true;
            }
        }));
        return resultado[0];
    }

    /**
     * A finger's tap on the row shown at the position of a laid-out RecyclerView.
     */
    public static void tocar(RecyclerView recyclerView, int posicao) {
        View linha = recyclerView.getLayoutManager().findViewByPosition(posicao);
        float x = linha.getX() + 1;
        float y = linha.getY() + 1;
        long agora = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(agora, agora + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static String entrar() throws InterruptedException {
        return entrar(CPF, SENHA);
    }
}
