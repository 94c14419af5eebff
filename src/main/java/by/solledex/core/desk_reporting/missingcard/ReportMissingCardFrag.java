/*
 * Collects details of a card the user could not find and sends them as a "card_request" support
 * ticket. setContentView builds the form and the submit handler and creates a presenter. onStart
 * attaches the presenter and asks it to fetch the card network list, which comes back through
 * showNetworkLogos as a row of clickable logos. Tapping a logo stores its name in
 * selectedNetworkName and highlights it. onValidateFormReady uses that name together with the four
 * text fields to enable the submit button.
 */
package by.solledex.core.desk_reporting.missingcard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import by.solledex.core.R;
import by.solledex.core.desk_reporting.BaseSupportFrag;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportMissingCardFrag extends BaseSupportFrag {
    View rootView;
    EditText contactEmail;
    EditText cardBankField;
    EditText cardNameField;
    EditText cardNumberField;
    LinearLayout networkLogosContainer;
    /**
     * Null until a logo is tapped or a logo matches the preselected network; it is written into
     * the ticket body as the "Network:" line.
     */
    String selectedNetworkName;
    Button submitButton;
    /**
     * Created in setContentView and attached only between onStart and onStop.
     */
    ReportMissingCardPresenter presenter;

    /**
     * The network name is stored only when non-null, so reading that key later yields null; the
     * search term is stored as given, null included.
     */
    public static Fragment newInstance(String frag_title, String selected_network_name, String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putString("title", frag_title);
        if (selected_network_name!=null) bundle.putString("missing_card_network_name", selected_network_name);
        bundle.putString("missing_card_search_term", searchTerm);
        ReportMissingCardFrag frag = new ReportMissingCardFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_report_missing_card, container);
        String title = getArguments().getString("title");
        setTitle(title);

        contactEmail = (EditText) rootView.findViewById(R.id.contact_email_card);
        // With a known email the field is hidden, because the known email is used instead of any
        // typed one.
        contactEmail.setVisibility(getKnownEmail()!=null? View.GONE:View.VISIBLE);
        contactEmail.addTextChangedListener(getTextWatcher());

        cardBankField = (EditText) rootView.findViewById(R.id.report_missing_card_bank);
        cardBankField.addTextChangedListener(getTextWatcher());

        cardNameField = (EditText) rootView.findViewById(R.id.report_missing_card_name);
        cardNameField.addTextChangedListener(getTextWatcher());

        cardNumberField = (EditText) rootView.findViewById(R.id.report_missing_card_nos);
        cardNumberField.addTextChangedListener(getTextWatcher());

        submitButton = (Button) rootView.findViewById(R.id.report_missing_card_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String userInputEmail = contactEmail.getText().toString();
                String contactEml = getKnownEmail()!=null ? getKnownEmail():userInputEmail;
                String cardBank =  cardBankField.getText().toString();
                String cardName =  cardNameField.getText().toString();
                String first6 =  cardNumberField.getText().toString();
                // The card number must have at least six characters: "412345" passes and "41234"
                // fails. onValidateFormReady, by contrast, enables the button after one character.
                boolean passedValidation = contactEml!=null
                        &&cardBank.length()>0
                        &&cardName.length()>0
                        &&first6.length()>5;
                if (passedValidation) {

                    String subject = getAppName() + " Missing Card Request";
                    LocalyticsReporting.reportSubmitTicket("missing_card");
                    // The body is plain text lines. For network "X", bank "B", name "N" and digits
                    // "412345" it reads "Network:X", "Provider:B", "Name:N", "BIN Prefix:412345",
                    // then either a "User search term: " line or an empty line when no search term
                    // was passed.
                    String bodyTxt = "Network:" + selectedNetworkName
                            +"\nProvider:" + cardBank
                            +"\nName:" + cardName
                            +"\nBIN Prefix:" + first6
                            +"\n" + (getArguments().get("missing_card_search_term") != null
                                    ? "User search term: " + getArguments().get("missing_card_search_term")
                                    : "");
                    String note = getSupportNote();
                    String labels = addReportingTagToLabels("card_request");

                    UtilsUi.hideSoftKeyboard(rootView);

                    sendDeskSupportTicket(subject,bodyTxt,labels,note, contactEml);

                } else {
                    // The first failing check, in this order, picks the message; for example, with
                    // no network selected the toast reads "Please select a card network to
                    // report."
                    String toastMsg = "Please ";
                    toastMsg += selectedNetworkName == null ? "select a card network"
                            : contactEml == null ? "provide a valid email address"
                            : cardBank.length() < 1 ? "provide a bank "
                            : cardName.length() < 1 ? "provide a card name"
                            : first6.length() < 6 ? "provide the first 6 digits of your card" : "";
                    toastMsg += " to report.";
                    Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The presenter is built here and then used by onStart and onStop.
        presenter = new ReportMissingCardPresenter(new ReportMissingCardModel());
    }

    @Override
    public void onValidateFormReady() {
        boolean emailIsValid = false;
        // The button is enabled only with a selected network, an email that is typed or known, and
        // non-empty bank, name and number fields; these checks are looser than the click handler's
        // six-character rule.
        if (selectedNetworkName!=null
                && ( (contactEmail.getText().toString().length() > 0 || getKnownEmail()!=null )
                && cardBankField.getText().toString().length()>0
                && cardNameField.getText().toString().length()>0
                && cardNumberField.getText().length()>0 )
                ) {
            emailIsValid = true;
        }
        boolean enableNext = emailIsValid;
        float opacity = enableNext?1f:0.5f;
        submitButton.setAlpha(opacity);
        submitButton.setEnabled(enableNext);
    }

    @Override public void onStart() {
        super.onStart();
        // attach must come before the fetch, because fetchNetworkLogoImages calls view.setViewMode
        // straight away.
        presenter.attach(this);
        presenter.fetchNetworkLogoImages();
    }

    @Override public void onStop() {
        super.onStop();
        // Pairs with the attach in onStart.
        presenter.detach();
    }

    /**
     * Rebuilds the logo row from scratch on each call, so a second result replaces the first
     * instead of adding to it.
     */
    public void showNetworkLogos(List<JSONObject> data) {
        networkLogosContainer = (LinearLayout) rootView.findViewById(R.id.network_logos_container);
        networkLogosContainer.removeAllViews();
        for (int i=0; i<data.size(); i++) {
            try {
                // Each entry is copied by reparsing its string form. A missing "imageUrl" or
                // "network" key gives an empty string, and entries with no URL get no logo at all.
                final JSONObject network = new JSONObject(String.valueOf(data.get(i)));
                String url = network.optString("imageUrl");
                final String name = network.optString("network");

                if (url.length() > 0) {
                    final LinearLayout imgViewContainer = new LinearLayout(getActivity());
                    // Width 0 with weight 1 splits the row evenly among all logos.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    lp.gravity = Gravity.CENTER;
                    imgViewContainer.setLayoutParams(lp);
                    imgViewContainer.setBackgroundResource(R.color.white_2);
                    final ImageView imgView = new ImageView(getActivity());
                    int padpx = (int) getResources().getDimension(R.dimen.tiny_logo_padding);
                    imgView.setPadding(padpx, padpx, padpx, padpx);
                    networkLogosContainer.addView(imgViewContainer);
                    imgViewContainer.setClickable(true);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);


                    // Load the logo through a Target; the view tag keeps it referenced
                    Target target = new Target() {
                        // The failure and placeholder callbacks change nothing, so a logo that
                        // fails to load stays blank but can still be tapped.
                        @Override
                        public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
                            imgView.setImageDrawable(new BitmapDrawable(imgView.getResources(), bmp));
                            imgView.setAdjustViewBounds(true);
                        }
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    imgViewContainer.addView(imgView);
                    imgView.setTag(target);
                    Picasso.with(getContext())
                            .load(url)
                            .into(target);

                    // A choice already made in this fragment takes precedence over the argument;
                    // if neither exists the name is null and no logo matches.
                    String networkNameSearched = selectedNetworkName != null ? selectedNetworkName
                            : getArguments().getString("missing_card_network_name");
                    // The current or preselected network is matched by exact name.
                    if (name.toString().equals(networkNameSearched)){
                        selectedNetworkName = name;
                        highlightSelection(imgViewContainer);
                    }

                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Tapping replaces any earlier selection and moves the highlight.
                            selectedNetworkName = name;
                            highlightSelection(imgViewContainer);
                        }
                    });
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    /**
     * Resets every child container to the plain background before colouring the chosen one, so at
     * most one logo appears selected.
     */
    private void highlightSelection(LinearLayout selectedViewContainer) {
        for (int i=0; i<networkLogosContainer.getChildCount();i++) {
            View child = networkLogosContainer.getChildAt(i);
            if (child instanceof ViewGroup) child.setBackgroundResource(R.color.white_2);
        }
        selectedViewContainer.setBackgroundResource(R.color.app_color);
    }

}
