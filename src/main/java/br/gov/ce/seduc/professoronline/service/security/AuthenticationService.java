package br.gov.ce.seduc.professoronline.service.security;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.util.JsonUtil;

/**
 * The session of the logged-in user, kept in SharedPreferences: the user (as JSON), the token and
 * the CPF that chooses the database.
 */
public class AuthenticationService {
    private static final String PREFERENCES = "br.gov.ce.seduc.professoronline.session";
    private static final String KEY_USUARIO = "usuario";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CPF = "cpf";

    private final Context context;

    public AuthenticationService(Context context) {
        this.context = context;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null when nobody is logged in. Reads only the preferences, so content providers may call it
     * while they are created.
     */
    public static String getCpfLogado(Context context) {
        return getPreferences(context).getString(KEY_CPF, null);
    }

    /**
     * Null when nobody is logged in.
     */
    public Usuario getUsuarioLogado() {
        String json = getPreferences(context).getString(KEY_USUARIO, null);
        return json != null ? JsonUtil.GSON_DEFAULT.fromJson(json, Usuario.class) : null;
    }

    /**
     * Null when nobody is logged in.
     */
    public String getToken() {
        return getPreferences(context).getString(KEY_TOKEN, null);
    }

    /**
     * Stores the session of a successful login.
     */
    public void salvarSessao(Usuario usuario, String token) {
        getPreferences(context).edit()
                .putString(KEY_USUARIO, JsonUtil.GSON_DEFAULT.toJson(usuario))
                .putString(KEY_TOKEN, token)
                .putString(KEY_CPF, usuario.getCpf())
                .apply();
    }

    /**
     * Forgets the session (logout).
     */
    public void limparSessao() {
        getPreferences(context).edit()
                .remove(KEY_USUARIO)
                .remove(KEY_TOKEN)
                .remove(KEY_CPF)
                .apply();
    }
}
