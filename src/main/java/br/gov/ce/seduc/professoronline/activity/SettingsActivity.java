/*
 * Settings screen with a back button; its action, limparDados, asks for confirmation, then clears
 * the local database of the logged-in CPF, starts a sync and leaves the screen.
 */
package br.gov.ce.seduc.professoronline.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsActivity extends BackButtonActivity {

    private AuthenticationService authenticationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackButton();

        this.authenticationService = new AuthenticationService(this);

        FirebaseAnalytics.getInstance(SettingsActivity.this).setCurrentScreen(SettingsActivity.this, this.getClass().getName(), null);
    }

    public void limparDados(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_clear_all_datas)
                .setMessage(R.string.confirm_clear_all_datas_lost_unsync)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            // The database is looked up for the CPF of the current login and
                            // cleared. sincronizar is started right after that, then onBackPressed
                            // returns to the previous screen. Choosing no closes the dialog and
                            // changes nothing.
                            DatabaseHelper.getInstance(SettingsActivity.this, AuthenticationService.getCpfLogado(SettingsActivity.this)).clearDatabase();
                            authenticationService.sincronizar();
                            onBackPressed();
                        }
                )
                .setNegativeButton(android.R.string.no, null).show();
    }
}
