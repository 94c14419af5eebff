/*
 * Form for requesting a bank the user could not find. newInstance puts the searched name into the
 * fragment arguments. setContentView inflates the layout, hides the email prompt and field when
 * sign-in already gave an email, and wires both inputs to the shared text watcher so that
 * onValidateFormReady runs on every edit. Submit builds the ticket body from the typed bank name
 * plus the searched name, then sends it with the known or typed email.
 */
package by.solledex.core.desk_reporting;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;

public class ReportMissingBankFrag extends BaseSupportFrag {

    View rootView;
    TextView contactEmailLabel;
    EditText contactEmail, missingBankEditText;
    private Button submitButton;
    String validatedEmail;

    public static ReportMissingBankFrag newInstance(String missingBankSearchName) {
        Bundle bundle = new Bundle();
        bundle.putString("missing_bank_name", missingBankSearchName);
        ReportMissingBankFrag frag = new ReportMissingBankFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.setContentView(inflater, viewGroup, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_report_missing_bank, viewGroup);
        setTitle(getString(R.string.title_report_missing_bank));

        contactEmailLabel = (TextView) rootView.findViewById(R.id.contact_email_bank_prompt);
        // The prompt and the field are hidden or shown together, keyed on the same getKnownEmail
        // check.
        contactEmailLabel.setVisibility(getKnownEmail() != null ? View.GONE : View.VISIBLE);

        contactEmail = (EditText) rootView.findViewById(R.id.contact_email_bank);
        contactEmail.setVisibility(getKnownEmail() == null ? View.VISIBLE : View.GONE);
        contactEmail.addTextChangedListener(getTextWatcher());

        missingBankEditText = (EditText) rootView.findViewById(R.id.report_missing_bank_name);
        missingBankEditText.addTextChangedListener(getTextWatcher());

        submitButton = (Button) rootView.findViewById(R.id.report_missing_bank_submit);
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deskSubject = getAppName() + " Missing Bank Request";
                // Reported before the ticket is sent, so the submit is recorded even if sending
                // later fails.
                LocalyticsReporting.reportSubmitTicket("missing_bank");

                String userSuppliedNameForOutput = "";
                // Worked example: searching "Acme" and typing "Acme Bank" gives the body "Bank
                // Name: Acme Bank (User searched: Acme)"; with no searched name, the suffix is
                // left off.
                if(getArguments().containsKey("missing_bank_name") &&
                        getArguments().get("missing_bank_name") != null){
                    userSuppliedNameForOutput = " (User searched: " +
                            getArguments().getString("missing_bank_name") + ")";
                }
                String bodyText = "Bank Name: "+missingBankEditText.getText().toString() + userSuppliedNameForOutput;
                String tags = addReportingTagToLabels("bank_request");
                String supportNote = getSupportNote();
                // A known email takes priority over the field, which is hidden in that case.
                validatedEmail = getKnownEmail() != null ? getKnownEmail() : contactEmail.getText().toString();

                UtilsUi.hideSoftKeyboard(rootView);
                sendDeskSupportTicket(deskSubject, bodyText, tags, supportNote, validatedEmail);
            }
        });
    }

    @Override
    public void onValidateFormReady() {
        boolean emailValid = true;

        // With a known email, the hidden field is not checked; otherwise its text must match the
        // platform email pattern.
        if ( (getKnownEmail() == null &&
                !(Patterns.EMAIL_ADDRESS.matcher(contactEmail.getText().toString()).matches())) ) {
            emailValid = false;
        }

        boolean ready = emailValid && missingBankEditText.getText().toString().length() > 0;

        // Half alpha plus disabled marks the not-ready state; this runs only after an edit, so
        // until the first change the button keeps whatever state the layout gives it.
        submitButton.setAlpha(ready ? 1f : 0.5f);
        submitButton.setEnabled(ready);
    }
}
