/*
 * Shows a feedback form for reporting a problem with one card and sends it as a support ticket
 * through the base support fragment. newInstance stores the card's JSON as a string argument.
 * setContentView fills the form, attaches the shared textWatcher to both fields and wires the
 * submit button, which parses that JSON back into the ticket note. onValidateFormReady enables the
 * button based on the email and comment fields.
 */
package by.solledex.core.desk_reporting;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemCardDetailFrag extends BaseSupportFrag {
    private View rootView;
    private EditText emailField;
    private EditText commentField;
    private Button submitButton;
    private String validatedEmail;

    /**
     * The card JSON is stored as a string because a Bundle cannot hold a JSONObject; the click
     * handler parses it back from "card_detail_json".
     */
    public static ReportProblemCardDetailFrag newInstance(JSONObject cardJsonWithFeatures) {
        Bundle bundle = new Bundle();
        bundle.putString("card_detail_json", cardJsonWithFeatures.toString());
        ReportProblemCardDetailFrag frag = new ReportProblemCardDetailFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.report_problem_with_card));
        rootView = inflater.inflate(R.layout.frag_send_feedback, container);

        emailField = (EditText) rootView.findViewById(R.id.feedback_email);
        commentField = (EditText) rootView.findViewById(R.id.feedback_comment_text);
        // A known email pre-fills the field, and it also takes precedence over the typed text when
        // the ticket is sent.
        if (getKnownEmail() != null) {
            emailField.setText(getKnownEmail());
        }

        emailField.addTextChangedListener(textWatcher);
        commentField.addTextChangedListener(textWatcher);

        submitButton = (Button) rootView.findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                validatedEmail = getKnownEmail() != null ? getKnownEmail() : emailField.getText().toString();

                String subject = getAppName() + " Reward Request";
                String bodyTxt = commentField.getText().toString();
                String labels = addReportingTagToLabels("card_request");
                JSONObject note = new JSONObject();
                // The note is a JSON object with "card_detail" and "support_note"; a JSONException
                // is only printed, so the note may lack a key and is still sent.
                try { note.put("card_detail", new JSONObject(getArguments().getString("card_detail_json")));
                    note.put("support_note", getSupportNote()); } catch (JSONException e) { e.printStackTrace(); }

                validatedEmail = getKnownEmail() != null ? getKnownEmail() : emailField.getText().toString();
                UtilsUi.hideSoftKeyboard(rootView);
                sendDeskSupportTicket(subject, bodyTxt, labels, note.toString(), validatedEmail);
            }
        });
    }

    @Override
    public void onValidateFormReady() {
        boolean emailIsValid = false;
        if (getKnownEmail()!=null || Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailIsValid = true;
        }
        boolean enableSubmit = emailIsValid != false && commentField.getText().toString().length()>0;
        float opacity = enableSubmit?1f:0.5f;
        submitButton.setAlpha(opacity);
        submitButton.setEnabled(enableSubmit);
    }
}
