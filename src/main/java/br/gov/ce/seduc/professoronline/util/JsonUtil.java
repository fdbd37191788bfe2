package br.gov.ce.seduc.professoronline.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app, for extras passed as JSON and for the REST calls.
 */
public final class JsonUtil {
    public static final Gson GSON_DEFAULT = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

    private JsonUtil() {
    }
}
