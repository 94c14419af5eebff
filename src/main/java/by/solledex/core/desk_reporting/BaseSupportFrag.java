/*
 * Base fragment for support-ticket forms: it finds out who the signed-in user is, builds ticket
 * labels and a device note, and sends tickets through a SupportPresenter. setContentView reads the
 * account ids and creates the presenter, so subclasses call super before they use getKnownEmail or
 * send anything. The presenter is attached in onStart and detached in onStop. Two public methods
 * show the outcomes: a toast and back navigation on success, and an error dialog on failure.
 * Subclasses register the shared textWatcher on their fields and implement onValidateFormReady,
 * which the watcher calls after each edit.
 */
package by.solledex.core.desk_reporting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import by.solledex.core.BaseApp;
import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.Secret;
import by.solledex.core.account.auth.AuthStore;

import java.util.Map;

/** Reusable abstracted fragment class for desk reporting */
public abstract class BaseSupportFrag extends BaseFrag {

    /**
     * Created in setContentView; onStart, onStop and sendDeskSupportTicket all use it, so it has
     * to exist before the fragment starts.
     */
    SupportPresenter presenter;
    /**
     * Set only when the signed-in id type is "mobile"; otherwise it stays null. It is passed along
     * with every ticket.
     */
    private String mobile = null;
    /**
     * Set for "email" and "google" sign-ins; while it is null, the subclasses show and check an
     * email field.
     */
    private String knownEmail;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Runs before the presenter is created; it only copies the signed-in identity into mobile
        // or knownEmail.
        getExistingAccountIds();
        setNavigationMode(NavigationMode.BACK);
        presenter = new SupportPresenter(new SupportModel());
    }

    public String getKnownEmail() {
        return knownEmail;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    /** Revalidates the form whenever the text changes */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Validation runs once the edit is applied, so the enabled state reflects the text
            // as it now is.
            onValidateFormReady();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Attached on every start and detached on every stop, so the presenter holds this view
        // only while the fragment is started.
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void sendDeskSupportTicket(String deskSubject, String bodyText, String tags, String supportNote, String email) {
        // The mobile number from sign-in is added here, so subclasses pass only the values from
        // their forms.
        presenter.sendDeskSupportTicket(deskSubject, bodyText, tags, supportNote,
                email, mobile);
    }

    public void showDeskSupportTicketSent(){
        Toast.makeText(getContext(), getThankyouFeedbackMessage(), Toast.LENGTH_SHORT).show();
        getNavigator().pressBack();
    }

    public void showDeskSupportTicketSendFailure() {
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(R.string.error)
                .setMessage(R.string.something_went_wrong)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Send them all the way back to root
                        getNavigator().goToRoot();
                    }
                }).show();
    }

    /**
     * Called by textWatcher after every edit to a watched field; both subclasses enable or disable
     * their submit button from the current field values.
     */
    public abstract void onValidateFormReady();

    public String getThankyouFeedbackMessage() {
        return getString(R.string.thank_you);
    }

    /** The first tag is clientId */
    public final String addReportingTagToLabels(String reportingTagToAdd){
        // Worked example: with client id C, tag "bank_request" and debug mode on, the result is
        // "C,bank_request,test"; with a null tag and debug off, it is just "C".
        String reportingTags = BaseApp.getInstance().getSecret(Secret.APP_CLIENT_ID);
        if(reportingTagToAdd != null){
            reportingTags += "," + reportingTagToAdd;
        }
        if(BaseApp.getInstance().isDebugMode() || BaseApp.getInstance().isDebugFullMode()) {
            reportingTags += ",test";
        }
        return reportingTags;
    }

    public String getSupportNote() {
        // One line of text: app name, version name with the version code in parentheses, maker,
        // model with product and hardware, then OS release and API level, for example ending "api
        // 28" when SDK_INT is 28.
        String supportNote = getAppName() + " " +
                getVersionName() + " (" + getVersionCode() + "), " +
                Build.MANUFACTURER + " " /* e.g. Samsung */ +
                Build.MODEL + " (" + Build.PRODUCT + " " + Build.HARDWARE + " h/w), " +
                "OS " + getAndroidVersion() + " api " + getAndroidApi();
        return supportNote;
    }


    void getExistingAccountIds() {
        //email or phone?
        if (AuthStore.getInstance().isLoggedIn()) {
            // An id type other than email, mobile or google matches no case and leaves both fields
            // null, so the forms ask the user for an email.
            if(AuthStore.getInstance().getUserIdType() != null) {
                String idType = AuthStore.getInstance().getUserIdType();
                Map<String, String> idMap = AuthStore.getInstance().getUserSignIn();
                switch (idType) {
                    case "email":
                        knownEmail = idMap.get("email");
                        break;
                    case "mobile":
                        mobile = idMap.get("mobile");
                        break;
                    // A Google sign-in value is used as the reply email address.
                    case "google":
                        knownEmail = idMap.get("google");
                        break;
                }
            }
        }
    }

    /** App name from the localized string resources */
    public String getAppName() {
        return this.getString(R.string.app_name);
    }

    /** App version name from version info */
    private String getVersionName() {
        Context context = getContext();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no optional package details; only the version fields are read from
            // the result.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /** App version int from version info */
    private String getVersionCode() {
        Context context = getContext();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionCode is an int, turned into text for the support note.
        return String.valueOf(packageInfo.versionCode);
    }

    /** Android OS release version */
    private String getAndroidVersion(){
        String out = Build.VERSION.RELEASE;
        return out;
    }

    /** Android api int */
    private String getAndroidApi(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }

}
