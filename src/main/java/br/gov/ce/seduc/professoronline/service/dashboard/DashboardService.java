package br.gov.ce.seduc.professoronline.service.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.ce.seduc.professoronline.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A list of the home screen: read from the server by the subclass and kept, as received, for the
 * next start.
 */
public abstract class DashboardService<T> {
    protected final Context context;
    private final String chave;
    private final Type tipo;

    protected DashboardService(Context context, String chave, Type tipo) {
        this.context = context;
        this.chave = chave;
        this.tipo = tipo;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("br.gov.ce.seduc.professoronline.dashboard", Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing was cached.
     */
    public List<T> findAllCache() {
        return JsonUtil.GSON_DEFAULT.fromJson(getPreferences().getString(chave, null), tipo);
    }

    public void toCache(List<T> itens) {
        getPreferences().edit().putString(chave, JsonUtil.GSON_DEFAULT.toJson(itens)).apply();
    }
}
