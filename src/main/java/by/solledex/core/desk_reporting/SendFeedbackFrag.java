/*
 * Shows a general feedback form and sends it as a support ticket labelled "feedback".
 * setContentView inflates the form, pre-fills a known email, attaches the base class's textWatcher
 * to both fields and installs the submit listener. onValidateFormReady sets the button's enabled
 * state and opacity. The click handler validates again on its own, then either shows a toast or
 * reports the event to Localytics and sends the ticket.
 */
package by.solledex.core.desk_reporting;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import by.solledex.core.R;
import by.solledex.core.reporting.LocalyticsReporting;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedbackFrag extends BaseSupportFrag {

    private static final String TAG = SendFeedbackFrag.class.getSimpleName();

    private EditText emailField;
    private EditText commentField;
    private Button submitButton;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frag_send_feedback, container);

        setTitle(getString(R.string.send_feedback));

        emailField = (EditText) rootView.findViewById(R.id.feedback_email);
        commentField = (EditText) rootView.findViewById(R.id.feedback_comment_text);

        if (getKnownEmail() != null) {
            emailField.setText(getKnownEmail());
        }

        // Add watchers
        emailField.addTextChangedListener(textWatcher);
        commentField.addTextChangedListener(textWatcher);

        // Add submit button clicker
        submitButton = (Button) rootView.findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(getSubmitOnClickListener());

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

    /**
     * Both fields are returned as they are and stay null until setContentView has run.
     */
    public EditText getEmailField() { return emailField; }

    public EditText getCommentField() { return commentField; }

    /**
     * Builds a new listener on each call, and the listener reads the field values only at click
     * time.
     */
    public View.OnClickListener getSubmitOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactEmail = emailField.getText().toString();
                String bodyTxt = commentField.getText().toString();

                // Checks the input again even though the button is already gated: an empty or
                // non-matching email, or an empty comment, stops the send.
                if (contactEmail.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(contactEmail).matches() || commentField.getText().toString().length() < 1) {
                    String s = Patterns.EMAIL_ADDRESS.matcher(contactEmail).matches() ? "Please enter a comment." : "Please enter a comment and a valid email address.";
                    Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                } else {

                    LocalyticsReporting.reportSubmitTicket("feedback");

                    // Send support ticket
                    String labels = addReportingTagToLabels("feedback");
                    JSONObject note = new JSONObject();
                    try {
                        note.put("support_note", getSupportNote());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The typed email is sent even when a known email exists; the field was
                    // pre-filled with that email, so the two match unless the user edited it.
                    sendDeskSupportTicket(getAppName() + " Support Request", bodyTxt, labels, note.toString(), contactEmail);
                }
            }
        };
    }

    /**
     * Checks only that both fields are non-empty, without the email pattern test used by
     * onValidateFormReady.
     */
    private void enableSubmitIfReady() {
        boolean enableSubmit = (commentField.getText().toString().length() > 0 && emailField.getText().toString().length() > 0) ? true : false;
        float subPanelOpacity = enableSubmit ? 1f : 0.5f;
        submitButton.setAlpha(subPanelOpacity);
        submitButton.setEnabled(enableSubmit);
    }
}
