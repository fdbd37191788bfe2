package br.gov.ce.seduc.professoronline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.security.LoginListener;
import br.gov.ce.seduc.professoronline.util.LoadingUtils;
import br.gov.ce.seduc.professoronline.util.ValidationUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Login with CPF and password on the server; closes once the session is open (the home screen then
 * refreshes its menu and asks for the first sync). A refusal is shown by the REST callback.
 */
public class LoginActivity extends BackButtonActivity {

    private EditText edtCpf;
    private EditText edtSenha;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showBackButton();

        edtCpf = findViewById(R.id.edtCpf);
        edtSenha = findViewById(R.id.edtSenha);
        loading = findViewById(R.id.loading);

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);
    }

    public void entrar(View view) {
        // Both fields show their own error.
        if (ValidationUtils.validRequired(this, edtCpf) & ValidationUtils.validRequired(this, edtSenha)) {
            LoadingUtils.showLoading(loading);
            new AuthenticationService(this).login(edtCpf.getText().toString().trim(), edtSenha.getText().toString(),
                    loading, new LoginListener() {
                        @Override
                        public void success(Usuario usuario) {
                            finish();
                        }

                        @Override
                        public void fail() {
                            // The callback already showed why.
                        }
                    });
        }
    }
}
