/*
 * Supplies the news list of the home screen: findAll returns an unqueued Retrofit call, and the
 * inherited cache keeps the list under the key "noticias", with a TypeToken so Gson can rebuild a
 * List<Noticia>.
 */
package br.gov.ce.seduc.professoronline.service.dashboard;

import android.content.Context;

import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.dashboard.Noticia;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;

public class NoticiaService extends DashboardService<Noticia> {

    public NoticiaService(Context context) {
        super(context, "noticias", new TypeToken<List<Noticia>>() {}.getType());
    }

    public Call<List<Noticia>> findAll() {
        return RestFactory.getApi(context).getNoticias();
    }
}
