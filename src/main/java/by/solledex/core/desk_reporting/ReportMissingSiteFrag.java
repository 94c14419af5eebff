/*
 * Form for requesting an online merchant that could not be found. It follows the same pattern as
 * the missing-bank form but collects both a merchant name and a URL. newInstance keeps the
 * searched text in the fragment arguments. setContentView hides the email prompt and field when
 * sign-in already supplied an address, and registers all three inputs with the shared text watcher
 * so that each edit re-runs onValidateFormReady. On submit, the typed name and URL, plus the
 * searched text when present, form the ticket body, which is sent with the known or typed email
 * and the site_request label.
 */
package by.solledex.core.desk_reporting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class ReportMissingSiteFrag extends BaseSupportFrag {

    View rootView;
    TextView contactEmailLabel;
    EditText contactEmail, missingSiteNameEditText, missingSiteUrlEditText;
    private Button submitButton;
    String validatedEmail;

    /**
     * Returns the plain Fragment type, so callers that need the subclass must cast.
     */
    public static Fragment newInstance(String missingSiteQuery) {
        Bundle bundle = new Bundle();
        bundle.putString("missing_site_name", missingSiteQuery);
        ReportMissingSiteFrag frag = new ReportMissingSiteFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.setContentView(inflater, viewGroup, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_report_missing_site, viewGroup);
        setTitle(getString(R.string.report_missing_site));

        contactEmailLabel = (TextView) rootView.findViewById(R.id.contact_email_site_prompt);
        // The prompt and the field share the same getKnownEmail check, so they are hidden or shown
        // together.
        contactEmailLabel.setVisibility(getKnownEmail() != null ? View.GONE : View.VISIBLE);

        contactEmail = (EditText) rootView.findViewById(R.id.contact_email_site);
        contactEmail.setVisibility(getKnownEmail() == null ? View.VISIBLE : View.GONE);
        contactEmail.addTextChangedListener(getTextWatcher());

        missingSiteNameEditText = (EditText) rootView.findViewById(R.id.report_missing_site_name);
        missingSiteNameEditText.addTextChangedListener(getTextWatcher());

        missingSiteUrlEditText = (EditText) rootView.findViewById(R.id.report_missing_site_url);
        missingSiteUrlEditText.addTextChangedListener(getTextWatcher());

        submitButton = (Button) rootView.findViewById(R.id.report_missing_site_submit);
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deskSubject = getAppName() + " Missing Online Merchant Request";
                // Reported before the ticket is sent, so the submit is recorded even if sending
                // later fails.
                LocalyticsReporting.reportSubmitTicket("missing_online_merchant");

                String userSuppliedNameForOutput = "";
                // Worked example: searching "shop" and typing name "Shop One" and URL "shop.one"
                // gives the body "Online Merchant Name: Shop One", then a new line "Online
                // Merchant URL: shop.one (User searched: shop)".
                if(getArguments().containsKey("missing_site_name") &&
                        getArguments().get("missing_site_name") != null){
                    userSuppliedNameForOutput = " (User searched: " +
                            getArguments().getString("missing_site_name") + ")";
                }
                String bodyText = "Online Merchant Name: "+missingSiteNameEditText.getText().toString() +
                        "\nOnline Merchant URL: "+ missingSiteUrlEditText.getText().toString() +
                        userSuppliedNameForOutput;
                String tags = addReportingTagToLabels("site_request");
                String supportNote = getSupportNote();
                // A known email takes priority; the typed field is read only when sign-in gave
                // none.
                validatedEmail = getKnownEmail() != null ? getKnownEmail() : contactEmail.getText().toString();

                UtilsUi.hideSoftKeyboard(rootView);
                sendDeskSupportTicket(deskSubject, bodyText, tags, supportNote, validatedEmail);
            }
        });
    }

    @Override
    public void onValidateFormReady() {
        boolean emailValid = true;

        // With a known email, the hidden field is skipped; otherwise it must match the platform
        // email pattern.
        if ( (getKnownEmail() == null &&
                !(Patterns.EMAIL_ADDRESS.matcher(contactEmail.getText().toString()).matches())) ) {
            emailValid = false;
        }

        // All three checks must pass: a usable email, a non-empty name and a non-empty URL; the
        // URL is checked only for length, not format.
        boolean ready = emailValid && missingSiteNameEditText.getText().toString().length() > 0
                && missingSiteUrlEditText.getText().toString().length() > 0;

        // Until the first edit runs this check, the button keeps whatever state the layout gives
        // it.
        submitButton.setAlpha(ready ? 1f : 0.5f);
        submitButton.setEnabled(ready);
    }
}
