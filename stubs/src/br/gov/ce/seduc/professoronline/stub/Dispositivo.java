// Stand-in: an Android device, with Robolectric as the app's host (see README, "Starting the app here").
package br.gov.ce.seduc.professoronline.stub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for an Android device, with Robolectric as the app's host: with the server stand-in
 * running, it does what a device does before an app's first activity (starts the manifest's content
 * providers, grants the permissions a user accepts), launches MainActivity and saves its screen to
 * target/tela-inicial.png. Started by the README's command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Dispositivo {

    /**
     * The device's part before the app's first activity.
     */
    public static Application preparar() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (x, y) -> y.initOrder - x.initOrder);
            for (ProviderInfo provider : providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    @Test
    public void iniciar() throws Exception {
        Application app = preparar();
        Servidor servidor = Servidor.iniciar(Uri.parse(app.getString(R.string.url_servidor)).getPort());
        Activity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        // News and slides arrive from the stand-in on the main looper.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View decor = tela.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream arquivo = new FileOutputStream("target/tela-inicial.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, arquivo);
        }
        servidor.parar();
    }
}
