// Stand-in for Google Play Services GoogleSignInApi, with no real Google behind it: the sign-in
// Intent's result carries the account as extras EXTRA_EMAIL and EXTRA_SERVER_AUTH_CODE; no email
// means the sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        return new GoogleSignInResult(email == null ? null
                : new GoogleSignInAccount(email, data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
    }

    /**
     * Nothing is signed out here; the callback always gets a Status.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }
}
