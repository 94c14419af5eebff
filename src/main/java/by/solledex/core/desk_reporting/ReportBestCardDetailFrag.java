/*
 * Feedback form for reporting a card recommendation. newInstance stores its arguments in static
 * fields rather than fragment arguments, so every instance submits whatever the latest call
 * stored. On submit, the email and comment are checked, and a toast names what is missing if
 * either fails. Otherwise a ticket is sent with labels naming the report type and a JSON support
 * note holding the recipe, the reported detail under a key chosen by the report type, the ranked
 * cards and the device note.
 */
package by.solledex.core.desk_reporting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import by.solledex.core.R;
import by.solledex.core.bestcard.nearby.RankedCard;
import by.solledex.core.reporting.LocalyticsReporting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBestCardDetailFrag extends SendFeedbackFrag {

    private static String recipeName;
    private static JSONObject jsonReportingObject;
    private static List<RankedCard> rankedCardsList;
    /**
     * Stays CATEGORY until newInstance sets it; because it is static, the value carries over to
     * later instances.
     */
    private static ReportType selectedReportType = ReportType.CATEGORY;

    public static Fragment newInstance(ReportType reportMode,
                                       String selectedRecipeName,
                                       JSONObject detailJsonObject,
                                       List<RankedCard> rankedCards) {
        selectedReportType = reportMode;
        recipeName = selectedRecipeName;
        jsonReportingObject = detailJsonObject;
        rankedCardsList = rankedCards;
        return new ReportBestCardDetailFrag();
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.setContentView(inflater, viewGroup, savedInstanceState);
        setTitle(getString(R.string.title_report_recommendation));
    }

    @Override
    public View.OnClickListener getSubmitOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String contactEmailStr = getEmailField().getText().toString();
                String bodyTxt = getCommentField().getText().toString();

                //do simple verification before submitting if something's missing
                if(contactEmailStr.length() <= 0 ||
                        !(Patterns.EMAIL_ADDRESS.matcher(contactEmailStr).matches()) ||
                        getCommentField().getText().toString().length() <= 0) {

                    // Worked example: an empty comment with a valid email gives "Please enter a
                    // comment."; an invalid email gives "Please enter a comment and a valid email
                    // address." even when a comment was typed.
                    String remedyVerbose = "Please enter a comment";
                    if(contactEmailStr.length() <= 0 ||
                            !(Patterns.EMAIL_ADDRESS.matcher(contactEmailStr).matches())){
                        remedyVerbose += " and a valid email address.";
                    } else {
                        remedyVerbose += ".";
                    }

                    Toast.makeText(getContext(), remedyVerbose, Toast.LENGTH_SHORT).show();

                } else {

                    // The submit report is made before the ticket is sent, so it is recorded even
                    // if sending later fails.
                    LocalyticsReporting.reportSubmitTicket("card_recommendation");

                    String reportMode = "merchant";
                    // For NEARBY this gives "merchant,algorithm,NEARBY", which
                    // addReportingTagToLabels then prefixes with the client id and, in debug
                    // builds, follows with ",test".
                    String additionalLabels = reportMode + ",algorithm," + selectedReportType.name();
                    String labels = addReportingTagToLabels(additionalLabels);

                    JSONObject supportNoteObject = new JSONObject();
                    // A JSONException on any put leaves the note with only the fields added so
                    // far, and the ticket is still sent.
                    try {
                        supportNoteObject.put("recipe", recipeName);

                        // Only the key changes with the report type; the same stored detail object
                        // is written under it.
                        switch (selectedReportType){
                            case ONLINE:
                                supportNoteObject.put("online_merchant_info", jsonReportingObject);
                                break;
                            case NEARBY:
                                supportNoteObject.put("nearby_merchant_info", jsonReportingObject);
                                break;
                            case CATEGORY:
                                supportNoteObject.put("category_info", jsonReportingObject);
                                break;
                        }

                        // An empty array is sent if no list is held.
                        supportNoteObject.put("ranked_cards_array", getRankedCardsArray(rankedCardsList));

                        // The device note is nested as one string field inside the JSON note
                        // instead of being the whole note.
                        supportNoteObject.put("support_note", getSupportNote());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The JSON object is sent in its text form as the support note.
                    sendDeskSupportTicket(getAppName() + " Reporting Recommendation",
                            bodyTxt, labels, supportNoteObject.toString(), contactEmailStr);
                }
            }
        };
    }

    /** Collects the JSON object of each ranked card into an array */
    private JSONArray getRankedCardsArray(List<RankedCard> rankedCardsList) {

        final JSONArray rankedCardsArray = new JSONArray();
        if(rankedCardsList == null) {
            return rankedCardsArray;
        }
        // The array keeps the list's order: element i is the JSON of card i.
        for(RankedCard rankedCard : rankedCardsList) {
            rankedCardsArray.put(rankedCard.getJsonObject());
        }
        return rankedCardsArray;
    }

    /**
     * Picks both the support-note key for the detail object and the last label on the ticket.
     */
    public enum ReportType {
        CATEGORY,
        ONLINE,
        NEARBY,
    }
}
