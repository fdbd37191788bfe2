/*
 * Gives the sync framework the account authenticator that it requires for the app's account type.
 * Every callback returns null, so this account type offers no screens, tokens or credential checks
 * through the framework.
 */
package br.gov.ce.seduc.professoronline.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account type of the sync account (one per logged-in CPF, made by AuthenticationService). The
 * sync framework needs an authenticator for it; this one does nothing, the login is the app's.
 */
public class AuthenticatorService extends Service {
    public static final String ACCOUNT_TYPE = "br.gov.ce.seduc.professoronline";

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh authenticator is built on each bind, and only its binder is handed to the
        // framework.
        return new AbstractAccountAuthenticator(this) {
            @Override
            public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
                return null;
            }

            @Override
            public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                     String[] requiredFeatures, Bundle options) {
                // Returning null here produces neither an intent nor an account, so adding an
                // account of this type through the system offers nothing.
                return null;
            }

            @Override
            public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
                return null;
            }

            @Override
            public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                       Bundle options) {
                // No token is issued here, so no request can obtain the app's credentials through
                // the account framework.
                return null;
            }

            @Override
            public String getAuthTokenLabel(String authTokenType) {
                return null;
            }

            @Override
            public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                            Bundle options) {
                return null;
            }

            @Override
            public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
                return null;
            }
        }.getIBinder();
    }
}
