/*
 * Fans one referral broadcast out to three third-party SDK receivers in turn, creating a fresh
 * instance of each and passing the same context and intent, so every SDK sees the identical
 * referrer data.
 */
package by.solledex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.AnalyticsReceiver;
import com.localytics.android.ReferralReceiver;

public class BaseReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReferralReceiver localyticsReferralReceiver = new ReferralReceiver();
        localyticsReferralReceiver.onReceive(context, intent);

        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        adjustReferrerReceiver.onReceive(context, intent);

        AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
        analyticsReceiver.onReceive(context, intent);
    }
}
