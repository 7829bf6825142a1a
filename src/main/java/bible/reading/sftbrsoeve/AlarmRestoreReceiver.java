/*
 * For any broadcast with an action, clears the alarms and then schedules the verse alarm again.
 * The time comes from the stored verTime, or AppHelper's default, and the frequency from the
 * stored verFreq, defaulting to "day". The reset runs before the scheduling, as in
 * NotificationHelper's ALA command.
 */
package bible.reading.sftbrsoeve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bible.reading.DeliveMoved;
import bible.reading.util.AppHelper;

public class AlarmRestoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (intent.getAction() != null) {
            AppHelper settings = AppHelper.INSTANCE;
            settings.resetAlarms(DeliveMoved.getAppContext());
            String tempTime = preferences.getString("verTime", settings.getDefaultVerseTime());
            String tempFrequency = preferences.getString("verFreq", "day");
            settings.scheduleAlarm(1, tempTime, context, tempFrequency, "sftbrsoeve.PropheApxnj", 1, "verTime");
        }
    }

}
