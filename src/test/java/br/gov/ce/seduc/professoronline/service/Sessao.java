package br.gov.ce.seduc.professoronline.service;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Logs teacher 42 in, then starts the manifest's providers as a device does before the app runs.
 */
public final class Sessao {
    public static final int USUARIO_ID = 42;

    public static Application iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Usuario usuario = new Usuario();
        usuario.setId(USUARIO_ID);
        usuario.setCpf("11122233344");
        new AuthenticationService(app).salvarSessao(usuario, "token");
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, (x, y) -> y.initOrder - x.initOrder);
        for (ProviderInfo provider : providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
        }
        return app;
    }
}
