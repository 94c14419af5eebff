/*
 * Builds a form for entering a bonus's terms: sign-up date, reward amount, required spend and
 * duration in days, each under a label. setViewState loads an existing bonus, setRewardType
 * decides how the amount field is decorated, and setLockedSignUpDate fixes the date and disables
 * its field. Callers check validateEntries before reading values back through the getters.
 * validateEntries reports the first empty field in a dialog. The getters strip every non-digit
 * character and parse what remains. The sign-up date is picked from a date picker capped at today
 * rather than typed.
 */
package by.solledex.core.tracker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.other.UtilsUi;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BonusEditorView
    extends LinearLayout
{
  /**
   * Log tag used when the sign-up date text cannot be parsed.
   */
  private static final String TAG = BonusEditorView.class.getSimpleName();

  private EditText signUpDate;
  private EditText amount;
  private EditText spend;
  private EditText duration;

  /**
   * Shared decoration that puts a dollar sign before the text; used for spend and, for cash-back
   * rewards, for the amount too.
   */
  private NumberTextWatcher.Helper currencyHelper = new NumberTextWatcher.Helper()
  {
    @Override
    public String augmentText(String input)
    {
      return '$' + input;
    }
  };

  public BonusEditorView(Context context, AttributeSet attrs)
  {
    super( context, attrs );

    setOrientation( VERTICAL );

    addView( createLabel( R.string.bonus_edit_sign_up_date_label ) );

    signUpDate = createEntry();
    signUpDate.setHint( R.string.bonus_edit_sign_up_date_hint );

    // Use programmatic click handler to avoid showing the keyboard.

    signUpDate.setFocusable( false );
    signUpDate.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        BonusEditorView.this.showDatePicker();
      }
    });

    addView( signUpDate );

    addView( createLabel( R.string.bonus_edit_amount_label ) );

    amount = createEntry();
    addView( amount );

    addView( createLabel( R.string.bonus_edit_spend_label ) );

    spend = createEntry();
    spend.setHint( R.string.bonus_edit_spend_hint );
    spend.addTextChangedListener( new NumberTextWatcher( spend, currencyHelper ) );

    addView( spend );

    addView( createLabel( R.string.bonus_edit_duration_label ) );

    duration = createEntry();
    duration.setHint( R.string.bonus_edit_duration_hint );
    // Duration text gets the localized suffix after a space, e.g. input 90 becomes 90 followed by
    // the suffix string.
    duration.addTextChangedListener( new NumberTextWatcher( duration, new NumberTextWatcher.Helper()
    {
      @Override
      public String augmentText(String input)
      {
        return input + ' ' + getContext().getString( R.string.bonus_edit_duration_suffix );
      }
    } ) );

    addView( duration );
  }

  public void setViewState(Bonus bonus)
  {
    BonusOffer offer = bonus.getBonusOffer();

    // Shown in the same long date format that getSignUpDate parses back.
    signUpDate.setText( UtilsUi.longDateFormat.format( new Date( bonus.getStartTime() ) ) );

    // Values are set as plain digits; text watchers already attached see these changes just as
    // they see typed input.
    amount.setText( String.valueOf( offer.getAmount() ) );
    spend.setText( String.valueOf( offer.getSpend() ) );
    duration.setText( String.valueOf( offer.getDurationDays() ) );

    invalidate();
    requestLayout();
  }

  /**
   * The amount field has no formatting watcher until this runs, and each call adds a further
   * watcher. Cash back uses the dollar prefix, air miles a miles suffix, and every other id a
   * points suffix.
   */
  public void setRewardType(int rewardTypeId)
  {
    NumberTextWatcher.Helper amountHelper;

    if (rewardTypeId == Bonus.REWARD_CASH_BACK)
    {
      amountHelper = currencyHelper;
    }
    else if (rewardTypeId == Bonus.REWARD_AIR_MILES)
    {
      amountHelper = new NumberTextWatcher.Helper()
      {
        @Override
        public String augmentText(String input)
        {
          return input + ' ' + getContext().getString( R.string.bonus_reward_type_miles );
        }
      };
    }
    else
    {
      amountHelper = new NumberTextWatcher.Helper()
      {
        @Override
        public String augmentText(String input)
        {
          return input + ' ' + getContext().getString( R.string.bonus_reward_type_points );
        }
      };
    }

    // The hint shows 100000 with the same decoration, as a sample of the expected entry.
    amount.setHint( amountHelper.augmentText( UtilsUi.numberFormat.format( 100000 ) ) );
    amount.addTextChangedListener( new NumberTextWatcher( amount, amountHelper ) );
  }

  /**
   * Disabling the field also stops its click listener from firing, so the date picker cannot be
   * opened.
   */
  public void setLockedSignUpDate(long startTime)
  {
    signUpDate.setText( UtilsUi.longDateFormat.format( new Date( startTime ) ) );
    signUpDate.setEnabled( false );
  }

  /**
   * Fields are checked top to bottom and only the first empty one is reported; returns true only
   * when none is empty.
   */
  public boolean validateEntries()
  {
    int missingEntryLabelId = 0;

    if (signUpDate.getText().length() == 0)
    {
      missingEntryLabelId = R.string.bonus_missing_start_date;
    }
    else if (amount.getText().length() == 0)
    {
      missingEntryLabelId = R.string.bonus_missing_amount;
    }
    else if (spend.getText().length() == 0)
    {
      missingEntryLabelId = R.string.bonus_missing_spend;
    }
    else if (duration.getText().length() == 0)
    {
      missingEntryLabelId = R.string.bonus_missing_duration;
    }

    if (missingEntryLabelId == 0)
    {
      return true;
    }
    else
    {
      showErrorDialog( getContext().getString( missingEntryLabelId ) );
      return false;
    }
  }

  /**
   * Falls back to the current time when the text does not parse in the long date format, including
   * when the field is empty; the failure is only logged.
   */
  public long getSignUpDate()
  {
    long date;

    try
    {
      date = UtilsUi.longDateFormat.parse( signUpDate.getText().toString() ).getTime();
    }
    catch (ParseException e)
    {
      Log.e( TAG, Util.getStackTrace( e ) );
      date = new Date().getTime();
    }

    return date;
  }

  /**
   * Drops every non-digit before parsing, e.g. $1,500 becomes 1500; text with no digits at all
   * makes parseInt throw NumberFormatException.
   */
  public int getAmount()
  {
    String rawText = amount.getText().toString();
    return rawText.isEmpty() ? 0 : Integer.parseInt( rawText.replaceAll( "[^\\d]", "" ) );
  }

  public int getSpend()
  {
    String rawText = spend.getText().toString();
    return rawText.isEmpty() ? 0 : Integer.parseInt( rawText.replaceAll( "[^\\d]", "" ) );
  }

  /**
   * Uses the same digit stripping, so the suffix text is discarded, e.g. 90 plus the suffix gives
   * 90 as long as the suffix holds no digits.
   */
  public int getDuration()
  {
    String rawText = duration.getText().toString();
    return rawText.isEmpty() ? 0 : Integer.parseInt( rawText.replaceAll( "[^\\d]", "" ) );
  }

  private TextView createLabel(@StringRes int textId)
  {
    TextView label = new TextView( getContext() );
    label.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );

    label.setText( textId );
    label.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
    label.setTextColor( ContextCompat.getColor( getContext(), R.color.app_color ) );

    return label;
  }

  private EditText createEntry()
  {
    EditText entry = new EditText( getContext() );
    entry.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );

    entry.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
    entry.setTextColor( ContextCompat.getColor( getContext(), R.color.black_87 ) );

    entry.setHintTextColor( ContextCompat.getColor( getContext(), R.color.black_20 ) );

    // The number input type brings up a numeric keyboard for typed entries.
    entry.setInputType( InputType.TYPE_CLASS_NUMBER );

    return entry;
  }

  /**
   * Wraps the missing field's name in the general message; the neutral OK button only dismisses
   * the dialog.
   */
  private void showErrorDialog(String missingEntryLabel)
  {
    String message = getContext().getString( R.string.bonus_missing_entry_message, missingEntryLabel );

    new AlertDialog.Builder( getContext(), R.style.DialogTheme )
        .setTitle( R.string.bonus_missing_entry_title )
        .setMessage( message )
        .setNeutralButton( android.R.string.ok, null )
        .show();
  }

  private void showDatePicker()
  {
    // Today's date seeds the picker and, through setMaxDate, is the latest date allowed, so no
    // future sign-up date can be picked.
    final Calendar today = Calendar.getInstance();
    today.setTime( new Date() );

    int year = today.get( Calendar.YEAR );
    int month = today.get( Calendar.MONTH );
    int day = today.get( Calendar.DAY_OF_MONTH );

    // No date-set listener is given; the positive button set below reads the picker instead.
    final DatePickerDialog dialog = new DatePickerDialog( getContext(), R.style.DatePickerTheme, null, year, month, day );
    final DatePicker datePicker = dialog.getDatePicker();

    datePicker.setMaxDate( today.getTimeInMillis() );

    dialog.setButton( DialogInterface.BUTTON_POSITIVE, getContext().getString( android.R.string.ok ),

        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialogInterface, int i)
          {
            // Reuses the same Calendar, so the time of day stays that of when the picker opened;
            // months are zero-based in both Calendar and DatePicker, so they pass straight
            // through.
            today.set( datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth() );
            signUpDate.setText( UtilsUi.longDateFormat.format( today.getTime() ) );
          }
        } );

    dialog.show();
  }
}
