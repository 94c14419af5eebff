/*
 * Runs the settings and help screen. setContentView wires each row either to a sub-screen through
 * the navigator or to an external intent or dialog, and builds the SettingsPresenter at its end.
 * Recipe selection and sign-out go through that presenter, which calls back into showRecipes and
 * signedOut. The presenter is attached in onStart and detached in onStop, so presenter-driven work
 * runs only while the frag is started. PIN controls are rebuilt on every onStart, so they reflect
 * any change made on the PIN screens this frag opens.
 */
package by.solledex.core.settingsmenu;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import by.solledex.core.BaseActivity;
import by.solledex.core.BaseFrag;
import by.solledex.core.R;
import by.solledex.core.ServerEnvironment;
import by.solledex.core.UserPermission;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.account.auth.SignOutModel;
import by.solledex.core.account.pin.SetPinFrag;
import by.solledex.core.account.pin.VerifyPinFrag;
import by.solledex.core.ambientalerts.AmbientAlerts;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.SendFeedbackFrag;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.recipes.Recipe;
import by.solledex.core.recipes.RecipeDialogFactory;
import by.solledex.core.recipes.RecipeModel;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.settingsmenu.alerts_and_notifications.AlertsNotificationsFrag;
import by.solledex.core.settingsmenu.updatepin.UpdatePinFrag;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.webview.StaticWebViewFrag;

/**
 * The Settings and Help screen
 */
public class SettingsFrag extends BaseFrag {
    public static final String TAG = SettingsFrag.class.getSimpleName();

    /**
     * Created at the end of setContentView; onStart and several click handlers dereference it, so
     * setContentView must have run before any of them.
     */
    private SettingsPresenter presenter;
    /**
     * Kept as a field because showPinOptions looks up the PIN views again on each onStart.
     */
    private View rootView;

    @Override
    public void setContentView(LayoutInflater inflater,
                               ViewGroup parent,
                               Bundle savedInstanceState) {
        // Inflating into a non-null parent attaches the layout and returns parent, so rootView is
        // the container that holds the settings rows.
        rootView = inflater.inflate(R.layout.frag_settings, parent);
        ScreenReporter.reportScreen("Settings");
        setTitle(getString(R.string.settings_and_help));

        rootView.findViewById(R.id.settings_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenReporter.reportScreen("Help");
                getNavigator().navigateTo(
                        StaticWebViewFrag.newInstance(
                                getString(R.string.help),
                                getString(R.string.url_help)), true);
            }
        });

        // Security has no dedicated frag; a generic SettingsBaseFrag shows frag_security under the
        // security title.
        rootView.findViewById(R.id.settings_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenReporter.reportScreen("Security");
                SettingsBaseFrag securityFrag = SettingsBaseFrag.newInstance(
                        getString(R.string.security),
                        R.layout.frag_security
                );
                getNavigator().navigateTo(securityFrag, true);
            }
        });

        rootView.findViewById(R.id.settings_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenReporter.reportScreen("Send_Feedback");
                getNavigator().navigateTo(new SendFeedbackFrag(), true);
            }
        });

        rootView.findViewById(R.id.settings_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenReporter.reportScreen("Share_with_Friends");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_friends_body));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_friends_subject));
                // The chooser is started from the activity with request code 0, so any result goes
                // to the activity, not to this frag.
                getActivity().startActivityForResult(Intent.createChooser(intent, "Share"), 0);
            }
        });

        rootView.findViewById(R.id.settings_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing for this app's own package name; a device with no
                // handler for the market scheme throws ActivityNotFoundException, caught below.
                Uri uri =Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Could not launch Play Store.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.settings_alerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().navigateTo(AlertsNotificationsFrag.newInstance(), true);
            }
        });

        SwitchCompat ambientAlertsSwitch =
                (SwitchCompat)rootView.findViewById(R.id.settings_ambient_alerts);

        // The switch shows on only when both the location permission is granted and the saved
        // setting is true; for example, a saved true with the permission revoked shows off.
        boolean ambientAlertsEnabled =
                UserPermission.FINE_LOCATION.isGranted(getActivity()) &&
                AmbientAlerts.getUserSetting();

        // The checked state is set before the listener is attached, so this initial value does not
        // trigger a start or stop.
        ambientAlertsSwitch.setChecked(ambientAlertsEnabled);
        ambientAlertsSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if(isChecked){
                            // the user toggled the ambient alerts switch on

                            if(UserPermission.FINE_LOCATION.isGranted(getActivity())){
                                // the user previously granted wallaby the fine location
                                // permission, return to normal operation
                                AmbientAlerts.saveUserSetting(true);
                                // The saved setting is written first and then alerts start, both
                                // only on the path where the permission is already held.
                                AmbientAlerts.start(getActivity());

                            } else {
                                // the user needs to approve Wallaby to access fine location
                                // before we continue with ambient alerts
                                AmbientAlerts.settingsScreen = true;
                                // Without the permission the saved setting is left unchanged; the
                                // settingsScreen flag is set before the request so it is already
                                // in place when the permission result arrives.
                                UserPermission.FINE_LOCATION.request(getActivity());
                            }

                        } else {
                            // the user toggled the ambient alerts switch off
                            AmbientAlerts.saveUserSetting(false);
                            // Turning off needs no permission check: the setting is saved as false
                            // and alerts are stopped directly.
                            AmbientAlerts.stop(getActivity());
                        }
                    }
                }
        );

        rootView.findViewById(R.id.settings_recipes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter loads the current recipe and then calls showRecipes; this click
                // only starts that flow.
                presenter.getSelectedRecipe();
            }
        });

        rootView.findViewById(R.id.settings_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });

        TextView legalTextView = (TextView) rootView.findViewById(R.id.settings_legal);
        legalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNavigator().navigateTo(new LegalFrag(), true);
            }
        });

        TextView version = (TextView)rootView.findViewById(R.id.settings_version_field);
        setVersioningText(version);

        TextView serverNodeName = (TextView) rootView.findViewById(R.id.settings_node_name);
        serverNodeName.setText(ServerEnvironment.getEnvironment().getUrl());
        // The server URL is shown only when the environment is not PROD, and is hidden otherwise.
        serverNodeName.setVisibility(!ServerEnvironment.getEnvironment().equals(
            ServerEnvironment.PROD) == true ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.settings_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalyticsReporting.reportLogOut();
                showSignOutDialog();
            }
        });

        TextView userId = (TextView) rootView.findViewById(R.id.settings_signed_in_as);
        // Displays whatever user id AuthStore currently holds.
        userId.setText(AuthStore.getInstance().getUserId());

        // All the models share the same WallabyApi instance; CustomerBankModel feeds RecipeModel,
        // and RemoveTransactionModel feeds SignOutModel.
        CustomerBankModel customerBankModel = new CustomerBankModel(WallabyApi.getApi());

        RecipeModel recipeModel = new RecipeModel(WallabyApi.getApi(), customerBankModel);
        RemoveTransactionModel removeTransactionModel = new RemoveTransactionModel(WallabyApi.getApi(),
            getContext());
        SignOutModel signOutModel = new SignOutModel(WallabyApi.getApi(), removeTransactionModel);

        // A new presenter is built each time setContentView runs, replacing any earlier one.
        presenter = new SettingsPresenter(recipeModel, signOutModel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // attach comes after super.onStart, and detach in onStop after super.onStop, which pairs
        // each start with one detach.
        presenter.attach(this);
        // Rebuilt here rather than in setContentView so that returning from the set, verify or
        // update PIN screens shows the current PIN state.
        showPinOptions();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Called by the presenter once the recipe load completes; the chosen recipe goes straight back
     * to the presenter to be saved.
     */
    public void showRecipes(Recipe currentRecipe, boolean bankConnected) {
        RecipeDialogFactory.createDialog(getActivity(), currentRecipe,
            bankConnected, new RecipeDialogFactory.OnRecipeSelectListener() {
            @Override
            public void onRecipeSelect(Recipe recipe) {
                presenter.updateSelectedRecipe(recipe);
            }
        }).show();
    }

    public void signedOut() {
        // Replaces the navigation root with the login frag, so back navigation cannot return to
        // this screen after sign-out.
        getNavigator().setRoot(getFragmentProvider().getOnboardingLoginFrag(false));
    }

    private void showPinOptions() {
        // Captured once per call; the toggle listener acts on this value, not on the new checked
        // state, so a flip always means the opposite of the current PIN state.
        final boolean isUsingPin = AuthStore.getInstance().usingPin();
        SwitchCompat pinToggle = (SwitchCompat) rootView.findViewById(R.id.settings_pin_change_toggle);
        TextView updatePin = (TextView) rootView.findViewById(R.id.settings_update_pin);
        // The checked state is set before this call's listener is attached, so the value set here
        // does not navigate through it.
        pinToggle.setChecked(isUsingPin);

        pinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the PIN off first goes through verification of the existing PIN, while
                // turning it on goes to setting a new one.
                if (isUsingPin) {
                    // disable PIN
                    getNavigator().navigateTo(VerifyPinFrag.newInstance(true), true);
                } else {
                    // enable PIN
                    getNavigator().navigateTo(SetPinFrag.newInstance(false), true);
                }
            }
        });

        // Updating the PIN only makes sense when one is in use, so the row is hidden otherwise.
        updatePin.setVisibility(isUsingPin ? View.VISIBLE : View.GONE);
        updatePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().navigateTo(new UpdatePinFrag(), true);
            }
        });

    }

    private void showSignOutDialog() {
        // Only a neutral OK button is offered; dismissing the dialog any other way leaves the user
        // signed in.
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
            .setTitle(R.string.signout)
            .setMessage(R.string.signout_confirm)
            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // The activity is cast to BaseActivity to obtain its GoogleApiClient, which the
                // sign-out model needs.
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // sign out the user
                    presenter.signOutUser(((BaseActivity)getActivity()).getGoogleApiClient());
                }
            })
        .show();
    }

    private void showClearCacheDialog() {
        // The cancel button has a null listener, so it only dismisses; OK clears the shared
        // WallabyApi cache.
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
            .setTitle(R.string.clear_cache_title)
            .setMessage(getString(R.string.clear_cache_message, "Wallaby"))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    WallabyApi.getApi().clearCache();
                }
            })
        .show();
    }

    /**
     * Fills the field with versionName and versionCode from this app's own package info through
     * the version format string.
     */
    private void setVersioningText(TextView versionText) {

        try {
            String packageName = this.getContext().getPackageName();
            PackageInfo packageInfo = this.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);

            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            versionText.setText(getString(R.string.version, versionName, versionCode));

        }catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only logged and the field keeps its layout
            // text.
            Log.e(TAG, Util.getStackTrace(e));
        }

    }
}
