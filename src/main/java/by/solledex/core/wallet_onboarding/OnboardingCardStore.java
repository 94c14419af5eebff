/*
 * A single shared instance over one SharedPreferences file. The file holds a JSON array of card
 * ids added while logged out, plus a new-user flag. addCard reads the stored array, appends the id
 * and writes the array back. getOnboardingCardIds parses the array and returns null when nothing
 * is stored. clear removes both the ids and the flag.
 */
package by.solledex.core.wallet_onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import by.solledex.core.BaseApp;

import org.json.JSONArray;
import org.json.JSONException;

public final class OnboardingCardStore {

    private static OnboardingCardStore instance = null;

    /**
     * These fields are set when the single instance is built, so BaseApp.getInstance() must
     * already return a context by the first getInstance call.
     */
    private Context context = BaseApp.getInstance();
    private SharedPreferences preferences = context.getSharedPreferences("ONBOARDING_CARDS_0", 0);

    private OnboardingCardStore() {
    }

    public static synchronized OnboardingCardStore getInstance() {
        if (instance == null) {
            instance = new OnboardingCardStore();
        }
        return instance;
    }

    public void addCard(String cardId){
        SharedPreferences.Editor editor = preferences.edit();
        JSONArray cardIdsArray = new JSONArray();
        // Ids are not checked for duplicates. For example, stored ["a"] plus "a" becomes
        // ["a","a"].
        if (preferences.contains("onboarding_cardIds")){
            try {
                cardIdsArray = new JSONArray(preferences.getString("onboarding_cardIds", null));
                cardIdsArray.put(cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            cardIdsArray.put(cardId);
        }
        editor.putString("onboarding_cardIds", cardIdsArray.toString());
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new string for the next read.
        editor.apply();
    }

    /**
     * Throws JSONException if the stored string does not parse as an array.
     */
    public JSONArray getOnboardingCardIds() throws JSONException {
        return preferences.contains("onboarding_cardIds")?
                new JSONArray(preferences.getString("onboarding_cardIds", null)):
                null;
    }

    public void setNewUser(boolean isNew) {
        preferences.edit().putBoolean("new_user", isNew).apply();
    }

    public boolean isNewUser() {
        // Defaults to false when the flag was never set or after clear.
        return preferences.getBoolean("new_user", false);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
