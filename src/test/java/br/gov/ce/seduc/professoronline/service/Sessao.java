package br.gov.ce.seduc.professoronline.service;

import android.app.Application;

import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.stub.Dispositivo;

import org.robolectric.RuntimeEnvironment;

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
        Dispositivo.preparar();
        return app;
    }
}
