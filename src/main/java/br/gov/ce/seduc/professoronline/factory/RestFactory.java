package br.gov.ce.seduc.professoronline.factory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.gov.ce.seduc.professoronline.rest.RestApi;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.cache.CacheUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server's API: Retrofit on OkHttp with the HTTP cache of CacheUtils, the app's Gson and
 * the session token in the Authorization header. When the server can't be reached, a GET is answered
 * from that cache where it holds the response. Callbacks of enqueued calls run on the main thread.
 */
public final class RestFactory {

    private RestFactory() {
    }

    /**
     * Opens the HTTP cache kept in the cache directory.
     */
    public static void carregarCache(Context context) {
        CacheUtils.getInstance(context);
    }

    /**
     * Writes the HTTP cache to disk.
     */
    public static void armazenarCache() {
        CacheUtils.flush();
    }

    public static RestApi getApi(Context context) {
        Context app = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(CacheUtils.getInstance(app))
                .addInterceptor(chain -> {
                    // Read at each request, so a login or logout takes effect at once.
                    String token = new AuthenticationService(app).getToken();
                    Request request = chain.request();
                    if (token != null) {
                        request = request.newBuilder().header("Authorization", autorizacao(token)).build();
                    }
                    try {
                        return chain.proceed(request);
                    } catch (IOException e) {
                        if (!"GET".equals(request.method())) {
                            throw e;
                        }
                        okhttp3.Response cache = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
                        if (cache.cacheResponse() == null) {
                            cache.close();
                            throw e;
                        }
                        return cache;
                    }
                })
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AmbienteFactory.getAmbiente(app).getUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JsonUtil.GSON_DEFAULT))
                .callbackExecutor(main::post)
                .build()
                .create(RestApi.class);
    }

    /**
     * Value of the Authorization header for the token.
     */
    public static String autorizacao(String token) {
        return "Bearer " + token;
    }

    /**
     * The message of a refused request (the "message" of its JSON body), or its status.
     */
    public static String getMensagemErro(Response<?> response) {
        try {
            Map<?, ?> corpo = JsonUtil.GSON_DEFAULT.fromJson(response.errorBody().string(), Map.class);
            return (String) corpo.get("message");
        } catch (Exception e) {
            return "Erro " + response.code();
        }
    }
}
