/*
 * Supplies the home screen's slides: findAll returns an unqueued Retrofit call, and the inherited
 * cache stores the list under the key "slides", with a TypeToken so Gson can rebuild a
 * List<Slide>.
 */
package br.gov.ce.seduc.professoronline.service.dashboard;

import android.content.Context;

import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.dashboard.Slide;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;

public class SlideService extends DashboardService<Slide> {

    public SlideService(Context context) {
        super(context, "slides", new TypeToken<List<Slide>>() {}.getType());
    }

    public Call<List<Slide>> findAll() {
        return RestFactory.getApi(context).getSlides();
    }
}
