/*
 * Holds the sign-in logic as a singleton created on first use. It checks ids and codes locally,
 * builds OAUTH_MAP requests with a grant_type of confirm_code, google or refresh_token, and
 * reports results through small callback interfaces. Login id, tokens, the Google code and PIN
 * state live in AuthStore, so requestNewVerifyCode, which stores the id, has to run before
 * resendVerifyCode and confirmUserVerificationCode, which read it back. After a code is confirmed
 * or a Google code is exchanged, tokens are stored and any card ids saved during onboarding are
 * sent in one batch. PIN save and check stay local and call back at once.
 */
package by.solledex.core.account.auth;

import android.util.Patterns;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.InternetQueue;
import by.solledex.core.internet.Request;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthModel {

    private static final String TAG = "AuthModel";

    private static AuthModel instance = null;

    /**
     * Shared store read and written by every network and PIN method below.
     */
    AuthStore mAuthStore = AuthStore.getInstance();

    public static AuthModel getInstance() {
        if (instance == null) instance = new AuthModel();
        return instance;
    }

    private AuthModel() {
    }

    /**
     * Requests the server to create and send a 6 digit verification code to the user
     */
    public void requestNewVerifyCode(final String userAccountId, final String userIdType,
                                     final VerifyCodeRequestCallback callback) {
        // Email format is checked only in email mode and phone format only in phone mode; a type
        // matching neither constant skips validation and goes straight to the request. Format
        // failures call back synchronously, with no network call.
        if (userIdType.equals(AccountAuthFrag.EMAIL)
                && !Patterns.EMAIL_ADDRESS.matcher(userAccountId).matches()) {
            callback.onInvalidEmailFormat();
        } else if (userIdType.equals(AccountAuthFrag.PHONE) && !Util.isValidPhoneNumber(userAccountId)) {
            callback.onInvalidPhoneFormat();
        } else {
            // The id is stored before the request, so it stays stored even if the server rejects
            // it, and resend and confirm read it from there.
            mAuthStore.storeLoginId(userAccountId, userIdType);

            final WallabyApi api = WallabyApi.getApi();
            final Endpoint endpoint = EndpointDefs.OAUTH_MAP();

            api.forget(EndpointDefs.OAUTH_MAP());

            // The id is sent under a field named by its type, "email" or "mobile".
            endpoint.addBodyParam(userIdType, userAccountId);
            endpoint.addBodyParam("grant_type", "confirm_code");

            api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
                @Override
                public void done(boolean success) {
                    super.done(success);
                    // Every unsuccessful result, whatever its cause, is reported as
                    // onUserDoesNotExist.
                    if (success) {
                        callback.onVerifyCodeRequested();
                    } else {
                        callback.onUserDoesNotExist();
                    }
                }
            });
        }
    }

    /**
     * Repeats the code request with the id saved by requestNewVerifyCode; if no id or type is
     * stored, it reports an error without sending anything.
     */
    public void resendVerifyCode(final Callback callback) {
        final WallabyApi api = WallabyApi.getApi();
        final Endpoint endpoint = EndpointDefs.OAUTH_MAP();

        api.forget(EndpointDefs.OAUTH_MAP());

        String userIdType = mAuthStore.getUserIdType();
        String userId = mAuthStore.getUserId();

        if (userId.isEmpty() || userIdType.isEmpty()) {
            callback.onError();
            return;
        }

        endpoint.addBodyParam(userIdType, userId);
        endpoint.addBodyParam("grant_type", "confirm_code");

        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                super.done(success);

                if (success)
                    callback.onComplete(null);
                else callback.onError();
            }
        });
        api.forget(EndpointDefs.OAUTH_MAP());
    }

    /**
     * Sends the verification code to the api and checks its validity
     */
    public void confirmUserVerificationCode(String verifyCode, final VerifyCodeConfirmedCallback callback) {
        // The code must be exactly six characters, all digits: "123456" passes, while "12345" or
        // "12345a" go to onInvalidCodeFormat without a request.
        if (verifyCode.length() != 6 || !verifyCode.matches("[0-9]+")) {
            callback.onInvalidCodeFormat();
        } else {
            Endpoint endpoint = EndpointDefs.OAUTH_MAP();

            endpoint.addBodyParam("grant_type", "confirm_code");
            endpoint.addBodyParam("code", verifyCode);
            // The id and its type come from the store, so a code request must have stored them
            // first.
            endpoint.addBodyParam(mAuthStore.getUserIdType(), mAuthStore.getUserId());

            WallabyApi.getApi().getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
                @Override
                public void done(boolean success) {
                    super.done(success);
                    if (success) {
                        // Tokens are stored before the card report. When cards exist,
                        // onCodeConfirmed is only called from the report's completion, after the
                        // upload finishes.
                        mAuthStore.storeAuthTokens();
                        if (hasCardsToReport()) {
                            sendOnboardingCards(callback);
                        } else {
                            callback.onCodeConfirmed();
                        }
                    } else {
                        callback.onCodeConfirmError();
                    }
                }
            });
        }
    }

    /**
     * Returns whether there are any cards from onboarding to report
     */
    public boolean hasCardsToReport() {
        // Returns true whenever the store yields a non-null array, even an empty one. If reading
        // throws JSONException, the initial empty array is kept, so the result is still true.
        JSONArray cardIDs = new JSONArray();
        try {
            cardIDs = OnboardingCardStore.getInstance().getOnboardingCardIds();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cardIDs != null;
    }

    /**
     * Reports cards added during onboarding
     */
    public void sendOnboardingCards(final VerifyCodeConfirmedCallback callback) {
        JSONArray cardIDs = new JSONArray();
        try {
            cardIDs = OnboardingCardStore.getInstance().getOnboardingCardIds();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cardIDs != null) {
            Endpoint addCardBatchEP = null;
            try {
                addCardBatchEP = EndpointDefs.ADD_CARD_BATCH(cardIDs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Reporting cards adding in onboarding: " + cardIDs);
            final JSONArray finalCardIDs = cardIDs;
            WallabyApi.getApi().getArgsFromInternet(addCardBatchEP, new by.solledex.core.internet.Callback() {
                @Override
                public void done(boolean success) {
                    super.done(success);
                    if (success) {
                        Log.d(TAG, "Reported cards for user's account: " + finalCardIDs.toString());
                        Log.d(TAG, "Clearing onboarding card store");
                        OnboardingCardStore.getInstance().clear();
                    } else {
                        Log.d(TAG, "Failed to report cards for user's account: " + finalCardIDs.toString());
                    }
                    if (callback != null) callback.onCodeConfirmed();
                }
            });
        }
    }

    /**
     * Passes the stored sign in data to the callback, or reports an error if there is none
     */
    public void getUserSignIn(Callback callback) {
        // A non-empty stored sign-in map is passed on; an empty one is reported as an error.
        Map<String, String> resp = mAuthStore.getUserSignIn();
        if (!resp.isEmpty())
            callback.onComplete(mAuthStore.getUserSignIn());
        else callback.onError();
    }

    /**
     * Calls the api with a saved google code from the store and retrieves the access tokens
     */
    public void getAuthTokensForGoogleUser(final Callback callback) {
        final WallabyApi api = WallabyApi.getApi();
        final Endpoint endpoint = EndpointDefs.OAUTH_MAP();

        api.forget(EndpointDefs.OAUTH_MAP());

        String userId = mAuthStore.getUserId();
        String userIdType = mAuthStore.getUserIdType();
        String googleCode = mAuthStore.getGoogleAuthCode();

        if (userId.isEmpty() || userIdType.isEmpty()) {
            callback.onError();
            return;
        }

        endpoint.addBodyParam(userIdType, userId);
        endpoint.addBodyParam("grant_type", "google");
        endpoint.addBodyParam("redirect_uri", "");
        endpoint.addBodyParam("code", googleCode);

        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                super.done(success);

                // The card report runs with no callback, so onComplete does not wait for it to
                // finish.
                if (success) {
                    mAuthStore.storeAuthTokens();
                    if (hasCardsToReport()) {
                        sendOnboardingCards(null);
                    }
                    callback.onComplete(null);
                } else callback.onError();
            }
        });
    }

    public void saveNewPin(String newPin, Callback callback) {
        // Stamping the time makes a newly set PIN count as a successful entry.
        mAuthStore.setNewPin(newPin);

        mAuthStore.stampLastSuccessfulPinEntryTimeEpochMS();

        callback.onComplete(null);
    }

    public void verifyPin(String pin, Callback callback) {
        // Only a PIN the store accepts updates the last-success time.
        if (mAuthStore.canVerifyPin(pin)) {
            mAuthStore.stampLastSuccessfulPinEntryTimeEpochMS();
            callback.onComplete(null);
        } else callback.onError();
    }

    /**
     * Does nothing when no refresh token is stored. Otherwise the request goes on InternetQueue
     * with no callback, so this method reports no result.
     */
    public void refreshAuth() {
        String refreshToken = AuthStore.getInstance().getRefreshToken();
        if (refreshToken == null) return;

        Endpoint oAuthEndpoint = EndpointDefs.OAUTH_MAP();
        oAuthEndpoint.addBodyParam("grant_type", "refresh_token");
        oAuthEndpoint.addBodyParam("refresh_token", refreshToken);
        InternetQueue.getQueue().addToQueue(new Request(oAuthEndpoint));
    }

    /**
     * data is null for every success here except getUserSignIn, which passes the stored sign-in
     * map.
     */
    public interface Callback {
        void onComplete(Map<String, String> data);

        void onError();
    }

    /**
     * Outcomes of a code request; exactly one method is called per request.
     */
    public interface VerifyCodeRequestCallback {

        void onInvalidPhoneFormat();

        void onInvalidEmailFormat();

        void onUserDoesNotExist();

        void onVerifyCodeRequested();
    }

    /**
     * Outcomes of confirming a code; exactly one method is called per confirmation attempt.
     */
    public interface VerifyCodeConfirmedCallback {

        void onInvalidCodeFormat();

        void onCodeConfirmError();

        void onCodeConfirmed();

    }

}
