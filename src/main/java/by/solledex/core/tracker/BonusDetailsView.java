/*
 * Shows one bonus as a vertical block. A top row holds the reward description and the
 * spend-by-date target. Below it, a ProgressTracker is filled to the spent fraction, and under
 * that is a status message. The constructor builds every child view once, and setViewState fills
 * them from a Bonus. The message takes one of three forms: completed, missed, or an in-progress
 * summary. The summary also turns the tracker green or red depending on whether the remaining days
 * exceed the days needed to reach the goal. Margins are given in dip and converted to pixels for
 * the current display density.
 */
package by.solledex.core.tracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import java.util.ArrayList;
import java.util.List;

public class BonusDetailsView
    extends LinearLayout
{
  private TextView reward;
  private ProgressTracker progressTracker;
  private TextView target;
  private TextView message;

  public BonusDetailsView(Context context, AttributeSet attrs)
  {
    super( context, attrs );

    setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
    setOrientation( VERTICAL );

    // The top row places reward and target side by side, with a 4dp right margin.
    LinearLayout topRow = new LinearLayout( context );
    Margins topRowMargins = new Margins();
    topRowMargins.right = 4;
    topRow.setLayoutParams( getLayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, topRowMargins ) );
    addView( topRow );

    reward = new TextView( context );

    Margins rewardMargins = new Margins();
    rewardMargins.right = 8;
    // Zero width with weight 1 lets the reward take whatever width the target leaves; its
    // single-line ellipsized style cuts long descriptions at the end.
    reward.setLayoutParams( getLayoutParams( 0, LayoutParams.WRAP_CONTENT, 1f, rewardMargins ) );
    setTextStyle( reward, true );
    topRow.addView( reward );

    target = new TextView( context );
    // Wraps its content, so the target keeps its natural width and the reward shrinks first.
    target.setLayoutParams( getLayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new Margins() ) );
    target.setGravity( Gravity.END );
    setTextStyle( target, true );
    topRow.addView( target );

    // Created with null attributes, so it uses its own defaults plus the layout params set here.
    progressTracker = new ProgressTracker( context, null );

    Margins progressTackerMargins = new Margins();
    progressTackerMargins.bottom = 4;
    progressTracker.setLayoutParams( getLayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, progressTackerMargins ) );
    addView( progressTracker );

    message = new TextView( context );

    Margins messageMargins = new Margins();
    messageMargins.bottom = 8;
    message.setLayoutParams( getLayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, messageMargins ) );
    setTextStyle( message, false );
    addView( message );
  }

  /**
   * Progress is passed as a fraction, e.g. 0.5 for half the goal, while the tracker's text shows
   * the amount spent in currency format.
   */
  public void setViewState(Bonus bonus)
  {
    reward.setText( bonus.getBonusOffer().getDescription() );

    progressTracker.setProgress( (float) bonus.getProgress() );
    progressTracker.setProgressText( UtilsUi.currencyFormat.format( bonus.getAmountSpent() ) );

    formatTarget( bonus );
    formatTrackerMessage( bonus );

    // Text lengths change with each bonus, so the view is both redrawn and remeasured.
    invalidate();
    requestLayout();
  }

  private void formatTarget(Bonus bonus)
  {
    String spend = UtilsUi.currencyFormatDollars.format( bonus.getBonusOffer().getSpend() );
    String endDate = UtilsUi.shortDateFormat.format( bonus.getEndTime() );

    String rawText = getContext().getString( R.string.bonus_spend_target, spend, endDate );

    UtilsUi.SpanSegment boldSpend = new UtilsUi.SpanSegment( new StyleSpan( Typeface.BOLD ), spend );
    UtilsUi.SpanSegment boldEndDate = new UtilsUi.SpanSegment( new StyleSpan( Typeface.BOLD ), endDate );

    CharSequence styledText = UtilsUi.applySpanSegment( rawText, boldSpend, boldEndDate );
    target.setText( styledText );
  }

  private void formatTrackerMessage(Bonus bonus)
  {
    Context context = getContext();

    Resources res = context.getResources();

    // Completion is tested first, so a bonus whose goal was met shows as completed even after its
    // end time; spending exactly the goal counts as completed.
    if (bonus.getBonusOffer().getSpend() <= bonus.getAmountSpent())
    {
      message.setText( context.getString( R.string.bonus_completed ) );

      message.setTextColor( ContextCompat.getColor( context, R.color.fresh_green ) );
      message.setGravity( Gravity.CENTER_HORIZONTAL );
    }
    else if (bonus.getEndTime() <= System.currentTimeMillis())
    {
      // Reached only when the goal was not met and the end time is now or earlier.
      message.setText( context.getString( R.string.bonus_missed ) );

      message.setTextColor( Color.RED );
      message.setGravity( Gravity.CENTER_HORIZONTAL );
    }
    else
    {
      message.setTextColor( Color.BLACK );
      message.setGravity( Gravity.START );

      // A capacity of 4 covers the most segments ever added: two for a bad rate plus two for the
      // amounts.
      List<UtilsUi.SpanSegment> segments = new ArrayList<>( 4 );

      String spendRemaining = UtilsUi.currencyFormat.format( bonus.getRemainingSpend() );
      String spendRemainingSegment = context.getString( R.string.bonus_spend_target_amount, spendRemaining );

      String rawText = spendRemainingSegment + " ";

      int remainingDays = bonus.getRemainingDays();
      // remainingDays both picks the plural form and fills in the number, e.g. 1 selects the
      // singular wording.
      String timeRemaining = res.getQuantityString( R.plurals.bonus_spend_target_time, remainingDays, remainingDays );
      String timeRemainingSegment = timeRemaining;

      rawText += timeRemainingSegment + ". ";

      // Good only when strictly more days remain than the bonus needs; equal counts as bad, e.g.
      // 10 remaining against 10 needed turns the tracker red.
      if (bonus.getRemainingDays() > bonus.getDaysToReachGoal())
      {
        rawText += context.getString( R.string.bonus_spend_rate_good );

        progressTracker.setProgressColor( ContextCompat.getColor( context, R.color.fresh_green ) );
      }
      else
      {
        String badSpendRateSegment = context.getString( R.string.bonus_spend_rate_bad_highlight );

        rawText += context.getString( R.string.bonus_spend_rate_bad );

        // Bold and red are two separate segments over the same highlight text, so both styles
        // apply to it.
        segments.add( new UtilsUi.SpanSegment( new StyleSpan( Typeface.BOLD ), badSpendRateSegment ) );
        segments.add( new UtilsUi.SpanSegment( new ForegroundColorSpan( Color.RED ), badSpendRateSegment ) );

        progressTracker.setProgressColor( Color.RED );
      }

      // The remaining amount and remaining time are bolded in every in-progress message.
      segments.add( new UtilsUi.SpanSegment( new StyleSpan( Typeface.BOLD ), spendRemaining ) );
      segments.add( new UtilsUi.SpanSegment( new StyleSpan( Typeface.BOLD ), timeRemainingSegment ) );

      UtilsUi.SpanSegment[] spans = segments.toArray( new UtilsUi.SpanSegment[segments.size()] );

      CharSequence styledText = UtilsUi.applySpanSegment( rawText, spans );
      message.setText( styledText );
    }
  }

  /**
   * Margin sizes in dip; sides left unset stay 0.
   */
  private static class Margins
  {
    float left;
    float top;
    float right;
    float bottom;
  }

  private LayoutParams getLayoutParams(int width, int height, Margins margins)
  {
    // Weight 0 means the view takes only its stated width and claims no extra space.
    return getLayoutParams( width, height, 0, margins );
  }

  private LayoutParams getLayoutParams(int width, int height, float weight, Margins margins)
  {
    LayoutParams layoutParams = new LayoutParams( width, height, weight );
    layoutParams.setMargins( getPixelForDip( margins.left ), getPixelForDip( margins.top ),
        getPixelForDip( margins.right ), getPixelForDip( margins.bottom ) );

    return layoutParams;
  }

  /**
   * Scales by display density and truncates, e.g. 4dp at density 1.5 gives 6px and 4dp at 1.75
   * gives 7px.
   */
  private int getPixelForDip(float dip)
  {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dip, metrics );
  }

  /**
   * All text is 13sp in the same grey; singleColumn views are kept to one line and cut with an
   * ellipsis at the end.
   */
  private void setTextStyle(TextView textView, boolean singleColumn)
  {
    textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 13 );
    textView.setTextColor( ContextCompat.getColor( getContext(), R.color.brownish_grey ) );

    if (singleColumn)
    {
      textView.setLines( 1 );
      textView.setEllipsize( TextUtils.TruncateAt.END );
    }
  }
}
