package br.gov.ce.seduc.professoronline.factory;

import android.content.Context;

import br.gov.ce.seduc.professoronline.R;

/**
 * The environment the app talks to, read from the string resources "ambiente" and "url_servidor".
 */
public final class AmbienteFactory {

    private AmbienteFactory() {
    }

    public static Ambiente getAmbiente(Context context) {
        return new Ambiente(context.getString(R.string.ambiente), context.getString(R.string.url_servidor));
    }

    public static final class Ambiente {
        private final String env;
        private final String url;

        private Ambiente(String env, String url) {
            this.env = env;
            this.url = url;
        }

        public String getEnv() {
            return env;
        }

        /**
         * Base URL of the server, ending in "/".
         */
        public String getUrl() {
            return url;
        }
    }
}
