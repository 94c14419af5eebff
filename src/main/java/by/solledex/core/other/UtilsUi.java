/*
 * Formatting and UI helpers shared as static members. The static block sets up fixed currency and
 * number formats once. Relative-time text is built from a run of millisecond thresholds, and the
 * rest are keyboard, span, dimension, notification-icon and app-launch shortcuts. The time helpers
 * read strings through a context captured when the class loads, while the keyboard and
 * notification helpers use the view or context they are given. SpanSegment pairs a style with the
 * substring it should cover for applySpanSegment.
 */
package by.solledex.core.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.PluralsRes;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import by.solledex.core.BaseApp;
import by.solledex.core.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsUi {

    private static final String TAG = UtilsUi.class.getSimpleName();
    /**
     * Application context read once at class load; getTimeAgoString and getAge resolve their
     * resource strings through it.
     */
    private static Context context = BaseApp.getInstance();

    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM dd");
    public static final SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM dd, yyyy");

    /**
     * Both currency formats start from the default locale's currency pattern; the static block
     * then pins the currency to US and rewrites the negative pattern.
     */
    public static DecimalFormat currencyFormat = (DecimalFormat)NumberFormat.getCurrencyInstance();
    public static DecimalFormat currencyFormatUnsigned = (DecimalFormat) NumberFormat.getCurrencyInstance();

    public static DecimalFormat currencyFormatDollars;
    public static DecimalFormat numberFormat;

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Calendar-free approximations: a month is always 30 days and a year 12 of those, 360 days, so
     * 365 days of difference reads as one year and 350 days as eleven months.
     */
    private static final long MONTH_MILLIS = 30 * DAY_MILLIS;
    private static final long YEAR_MILLIS = 12 * MONTH_MILLIS;

    static {
        currencyFormat.setCurrency(Currency.getInstance(Locale.US));
        String currencySymbol = currencyFormat.getCurrency().getSymbol();
        // Negatives print as a minus sign directly before the symbol with nothing after the
        // number, replacing whatever negative form the locale's pattern had.
        currencyFormat.setNegativePrefix("-" + currencySymbol);
        currencyFormat.setNegativeSuffix("");

        currencyFormatUnsigned.setCurrency(Currency.getInstance(Locale.US));
        currencySymbol = currencyFormatUnsigned.getCurrency().getSymbol();
        // The unsigned variant uses the bare symbol as the negative prefix, so a negative amount
        // prints exactly like its absolute value.
        currencyFormatUnsigned.setNegativePrefix(currencySymbol);
        currencyFormatUnsigned.setNegativeSuffix("");

        // Whole-unit patterns with grouping and no decimals: 1234567 formats as "$1,234,567" and
        // "1,234,567", and fractions are rounded away.
        currencyFormatDollars = new DecimalFormat("$#,###");
        numberFormat = new DecimalFormat("#,###");
    }

    /***************************************************************************************
     ***************************** Methods **************************************************
     ***************************************************************************************/

    public static String getDateSuffix(int day) {
        String suffix;

        // English ordinal suffix for a day of month: 11, 12 and 13 fall through to "th", while 21,
        // 22, 23 and 31 take "st", "nd" and "rd". Any other int, including 0 or negatives, also
        // gets "th".
        switch (day) {
            case 1:
            case 21:
            case 31:
                suffix = "st";
                break;
            case 2:
            case 22:
                suffix = "nd";
                break;
            case 3:
            case 23:
                suffix = "rd";
                break;
            default:
                suffix = "th";
                break;
        }
        return suffix;
    }

    /**
     * Picks the first threshold the elapsed time is still under and divides by that unit,
     * truncating. For example, 90 minutes ago is 5,400,000 ms, which is under a day, so the hours
     * plural gets 5,400,000 / 3,600,000 = 1. Returns null for future or non-positive timestamps.
     */
    public static String getTimeAgo(long time) {
        long now = new Date().getTime();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        String text;
        if (diff < MINUTE_MILLIS) {
            text = getTimeAgoString(R.plurals.seconds_ago_suffix, diff / SECOND_MILLIS);
        } else if (diff < HOUR_MILLIS) {
            text = getTimeAgoString(R.plurals.minutes_ago_suffix, diff / MINUTE_MILLIS);
        } else if (diff < DAY_MILLIS) {
            text = getTimeAgoString(R.plurals.hours_ago_suffix, diff / HOUR_MILLIS);
        } else if (diff < MONTH_MILLIS) {
            text = getTimeAgoString(R.plurals.days_ago_suffix, diff / DAY_MILLIS);
        } else if (diff < YEAR_MILLIS) {
            text = getTimeAgoString(R.plurals.months_ago_suffix, diff / MONTH_MILLIS);
        } else {
            text = getTimeAgoString(R.plurals.years_ago_suffix, diff / YEAR_MILLIS);
        }
        return text;
    }

    /**
     * The truncated count serves twice: cast to int it chooses the plural form, and as the format
     * argument it fills the number into the string.
     */
    private static String getTimeAgoString(@PluralsRes int pluralId, long timePassed) {
        return context.getResources().getQuantityString(pluralId, (int)timePassed, timePassed);
    }

    /**
     * Same thresholds, truncation and null cases as getTimeAgo, but appends a fixed short suffix
     * string instead of using a plural resource, so 45 seconds gives "45" followed by
     * second_suffix.
     */
    public static String getAge(long time) {
        long now = new Date().getTime();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        String age;
        if (diff < MINUTE_MILLIS) {
            age = diff / SECOND_MILLIS + context.getString(R.string.second_suffix);
        } else if (diff < HOUR_MILLIS) {
            age = diff / MINUTE_MILLIS + context.getString(R.string.minute_suffix);
        } else if (diff < DAY_MILLIS) {
            age = diff / HOUR_MILLIS + context.getString(R.string.hour_suffix);
        } else if (diff < MONTH_MILLIS) {
            age = diff / DAY_MILLIS + context.getString(R.string.day_suffix);
        } else if (diff < YEAR_MILLIS) {
            age = diff / MONTH_MILLIS + context.getString(R.string.month_suffix);
        } else {
            age = diff / YEAR_MILLIS + context.getString(R.string.year_suffix);
        }
        return age;
    }

    public static void showSoftKeyboard(View view) {
        final Context context = view.getContext();
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming from an explicit user action.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        final Context context = view.getContext();
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the view's window token, so any view in the same window can be passed; the
        // flags value 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String formatAsPercent(double d) {
        // Takes a value that is already a percentage and appends "%" without scaling, so 7.5 gives
        // "7.50%" and 0.25 gives "0.25%". The decimal separator follows the default locale.
        return String.format("%.2f", d) + "%";
    }

    public static String getJsonString(JSONObject json, String key) {
        String value;
        try {
            // isNull is true both for a missing key and for JSON null, so either yields ""; any
            // other value is read through getString.
            value = json.isNull(key) ? "" : json.getString(key);
        } catch (JSONException e) {
            // On a JSONException the stack trace is logged and "" is returned, so callers get a
            // string in every case.
            Log.e(TAG, Util.getStackTrace(e));
            value = "";
        }
        return value;
    }

    /**
     * Each segment styles only the first occurrence of its text, so that text must appear in
     * textString. Reusing one style object across segments moves the single span rather than
     * adding a second, because setSpan repositions an object already attached to the text.
     */
    public static SpannableString applySpanSegment(String textString, SpanSegment... segments) {
        SpannableString text = new SpannableString(textString);
        for (SpanSegment segment : segments) {
            int startIndex = textString.indexOf(segment.text);
            int endIndex = startIndex + segment.text.length();
            text.setSpan(segment.style, startIndex, endIndex, Spannable.SPAN_MARK_MARK);
        }
        return text;
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp      A value in dp (Device independent pixels).
     *                Which we need to convert into pixels
     * @return        An int value to represent Pixels equivalent
     *                to dp according to device
     */
    public static int getDipValue(int dp) {
        Resources resources = BaseApp.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the display density and truncates toward zero, so 5dp at density 1.5 is 7.5px
        // and is returned as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static NotificationCompat.Builder setNotificationIcons(Context context, NotificationCompat.Builder builder) {
        int smallIcon;
        int bigIcon;
        // From API 21 on, separate small and large notification drawables are used; below that,
        // the app logo fills both. The large icon is decoded to a new Bitmap on each call, and the
        // same builder is returned for chaining.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.notification_small;
            bigIcon = R.drawable.notification_large;
        } else {
            smallIcon = R.drawable.app_logo;
            bigIcon = R.drawable.app_logo;
        }
        return builder
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
    }

    public static void openAppIntent(Activity activity, String appPackageId, String storeUrl) {
        try {
            // First targets the given package so the link opens in that app. If no activity in
            // that package handles the view intent, the catch retries the same URL with no
            // package, so any app that handles it can.
            Intent intent = createAppIntent(storeUrl);
            intent.setPackage(appPackageId);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) { // fall back to any app that can handle the url
            activity.startActivity(createAppIntent(storeUrl));
        }
    }

    private static Intent createAppIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /***************************************************************************************
     ***************************** Classes **************************************************
     ***************************************************************************************/

    public static final class SpanSegment {
        /**
         * Style applied over the first match of text when passed to applySpanSegment.
         */
        public final CharacterStyle style;
        public final String text;

        public SpanSegment(CharacterStyle style, String text) {
            this.style = style;
            this.text = text;
        }
    }
}
