package br.gov.ce.seduc.professoronline.rest;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a server call made with a loading view: hides it, hands a successful response to
 * onSuccess and shows anything else to the user (the server's message, or a connection error). A 401
 * means the server no longer knows the token, so the session ends.
 */
public abstract class CallbackAbstract<T> implements Callback<T> {
    private final Context context;
    private final View loading;

    public CallbackAbstract(Context context, View loading) {
        this.context = context;
        this.loading = loading;
    }

    public abstract void onSuccess(Response<T> response);

    /**
     * Runs after a failure has been shown.
     */
    protected void onFail() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        loading.setVisibility(View.GONE);
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            if (response.code() == 401) {
                new AuthenticationService(context).encerrarSessao();
            }
            falhar(RestFactory.getMensagemErro(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        loading.setVisibility(View.GONE);
        falhar(context.getString(R.string.erro_conexao));
    }

    private void falhar(String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
        onFail();
    }
}
