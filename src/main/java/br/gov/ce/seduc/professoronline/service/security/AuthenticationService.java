package br.gov.ce.seduc.professoronline.service.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.factory.AmbienteFactory;
import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.provider.AvaliacaoContentProvider;
import br.gov.ce.seduc.professoronline.provider.ConteudoContentProvider;
import br.gov.ce.seduc.professoronline.provider.FrequenciaContentProvider;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.provider.RegistroAulaContentProvider;
import br.gov.ce.seduc.professoronline.provider.SyncContentProvider;
import br.gov.ce.seduc.professoronline.provider.TipoAtendimentoContentProvider;
import br.gov.ce.seduc.professoronline.rest.CallbackAbstract;
import br.gov.ce.seduc.professoronline.rest.RestApi;
import br.gov.ce.seduc.professoronline.service.sincronizador.Sincronizador;
import br.gov.ce.seduc.professoronline.service.sincronizador.SincronizadorManager;
import br.gov.ce.seduc.professoronline.sync.AuthenticatorService;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The session of the logged-in user, kept in SharedPreferences: the user (as JSON), the token, the
 * CPF that chooses the database and a hash of the password (for confirmPassword, offline). Also the
 * login and logout against the server, the sync account and the start of syncs.
 */
public class AuthenticationService {
    private static final String PREFERENCES = "br.gov.ce.seduc.professoronline.session";
    private static final String KEY_USUARIO = "usuario";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CPF = "cpf";
    private static final String KEY_SENHA = "senha_hash";

    /**
     * Seconds between periodic syncs.
     */
    private static final long PERIODO_SYNC = 6 * 60 * 60;

    /**
     * Every table the user edits offline, by the syncable that sends it.
     */
    private static final Map<SyncUtils.Syncable, Uri[]> EDITAVEIS = new LinkedHashMap<>();

    static {
        EDITAVEIS.put(SyncUtils.REGISTRO_AULA, new Uri[]{RegistroAulaContentProvider.CONTENT_URI, RegistroAulaContentProvider.SUBCONTENT_URI});
        EDITAVEIS.put(SyncUtils.FREQUENCIA, new Uri[]{FrequenciaContentProvider.CONTENT_URI, FrequenciaContentProvider.SUBCONTENT_URI});
        EDITAVEIS.put(SyncUtils.AVALIACAO, new Uri[]{AvaliacaoContentProvider.CONTENT_URI, AvaliacaoContentProvider.SUBCONTENT_URI,
                AvaliacaoContentProvider.AVALIACAO_NOTA_URI});
        EDITAVEIS.put(SyncUtils.PLANO_ENSINO, new Uri[]{PlanoEnsinoContentProvider.CONTENT_URI, PlanoEnsinoContentProvider.SUBCONTENT_URI});
        EDITAVEIS.put(SyncUtils.CONTEUDO, new Uri[]{ConteudoContentProvider.CONTENT_URI, ConteudoContentProvider.SUBCONTENT_URI});
        EDITAVEIS.put(SyncUtils.TIPO_ATENDIMENTO, new Uri[]{TipoAtendimentoContentProvider.CONTENT_URI});
    }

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
                .remove(KEY_SENHA)
                .apply();
    }

    /**
     * Logs in on the server. On success the session is stored, the providers move to this CPF's
     * database, the sync account is made and a full sync starts, then success(); a refusal (shown with
     * the server's message) or a network error ends in fail().
     */
    public void login(String cpf, String senha, View loading, LoginListener listener) {
        Map<String, String> credenciais = new HashMap<>();
        credenciais.put("cpf", cpf);
        credenciais.put("senha", senha);
        RestFactory.getApi(context).login(credenciais).enqueue(new CallbackAbstract<RestApi.Sessao>(context, loading) {
            @Override
            public void onSuccess(Response<RestApi.Sessao> response) {
                Usuario usuario = response.body().getUsuario();
                salvarSessao(usuario, response.body().getToken());
                getPreferences(context).edit().putString(KEY_SENHA, hash(senha)).apply();
                reabrirProviders();
                AccountManager.get(context).addAccountExplicitly(new Account(usuario.getCpf(), AuthenticatorService.ACCOUNT_TYPE), null, null);
                addPeriodicSync();
                sincronizar();
                listener.success(usuario);
            }

            @Override
            protected void onFail() {
                listener.fail();
            }
        });
    }

    /**
     * Ends the session here at once, tells the server (online or not), then success().
     */
    public void logout(LogoutListener listener) {
        String token = getToken();
        encerrarSessao();
        RestFactory.getApi(context).logout(RestFactory.autorizacao(token)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                listener.success();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.success();
            }
        });
    }

    /**
     * Forgets the session, removes the sync account and moves the providers to the database of no
     * login. The CPF's database stays on the device.
     */
    public void encerrarSessao() {
        String cpf = getCpfLogado(context);
        limparSessao();
        if (cpf != null) {
            AccountManager.get(context).removeAccount(new Account(cpf, AuthenticatorService.ACCOUNT_TYPE), null, null);
        }
        reabrirProviders();
    }

    /**
     * The providers choose their database in onCreate, by the logged-in CPF.
     */
    private void reabrirProviders() {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                if (provider.name.startsWith(context.getPackageName())) {
                    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(provider.authority);
                    client.getLocalContentProvider().onCreate();
                    client.release();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void confirmPassword(LoginListener listener) {
        confirmPassword(listener, context.getString(R.string.confirmar_senha), context.getString(R.string.digite_sua_senha));
    }

    /**
     * Asks for the password and checks it against the login's, offline: success() with the user, or
     * fail().
     */
    public void confirmPassword(LoginListener listener, String titulo, String mensagem) {
        EditText senha = new EditText(context);
        senha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setView(senha)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (hash(senha.getText().toString()).equals(getPreferences(context).getString(KEY_SENHA, null))) {
                        listener.success(getUsuarioLogado());
                    } else {
                        listener.fail();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Salted with the CPF.
     */
    private String hash(String senha) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((getCpfLogado(context) + senha).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * False when nobody is logged in.
     */
    public boolean updatePhotoUsuarioLogado(String path) {
        Usuario usuario = getUsuarioLogado();
        if (usuario == null) {
            return false;
        }
        usuario.setFotoUrl(path);
        salvarSessao(usuario, getToken());
        return true;
    }

    public void logOpenApp() {
        Bundle bundle = new Bundle();
        bundle.putString("env", AmbienteFactory.getAmbiente(context).getEnv());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    /**
     * Ties the analytics to the logged-in CPF (none when logged out).
     */
    public void logUser() {
        Usuario usuario = getUsuarioLogado();
        FirebaseAnalytics.getInstance(context).setUserId(usuario != null ? usuario.getCpf() : null);
    }

    /**
     * Queues every Sincronizador of the app; nothing while logged out.
     */
    public void sincronizar() {
        if (getToken() != null) {
            new SincronizadorManager().add(SincronizadorManager.todos(context).toArray(new Sincronizador[0]));
        }
    }

    /**
     * Lets the platform sync every Sincronizador's authority for the logged-in CPF's account: now and
     * then, and after local edits.
     */
    public void addPeriodicSync() {
        String cpf = getCpfLogado(context);
        if (cpf != null) {
            Account conta = new Account(cpf, AuthenticatorService.ACCOUNT_TYPE);
            for (Sincronizador sincronizador : SincronizadorManager.todos(context)) {
                ContentResolver.setSyncAutomatically(conta, sincronizador.getSyncable().getAuthority(), true);
                ContentResolver.addPeriodicSync(conta, sincronizador.getSyncable().getAuthority(), Bundle.EMPTY, PERIODO_SYNC);
            }
        }
    }

    /**
     * True once every Sincronizador has run in full on this teacher's database (its row in the sync
     * table): after the login, or after its data was cleared, not before. Rows waiting for upload,
     * refused ones included, don't count here.
     */
    public boolean isAllSynchronized() {
        for (Sincronizador sincronizador : SincronizadorManager.todos(context)) {
            if (!existe(SyncContentProvider.CONTENT_URI, "syncable_id = ?", String.valueOf(sincronizador.getSyncable().getId()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no row of the module's tables waits for the server (sincronizado=0, deletions too).
     */
    public boolean isSynchronized(SyncUtils.Syncable syncable) {
        for (Uri uri : EDITAVEIS.get(syncable)) {
            if (existe(uri, EntityEditableOffline.SINCRONIZADO + " = 0")) {
                return false;
            }
        }
        return true;
    }

    private boolean existe(Uri uri, String selection, String... selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, selectionArgs, null);
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }
}
