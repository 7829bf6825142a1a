/*
 * Calls AppHelper.updateSchedule on every broadcast received. The action is never checked, and the
 * lint warning for that is suppressed.
 */
package bible.reading.sftbrsoeve;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.reading.util.AppHelper;

public class ScheduleUpdateReceiver extends BroadcastReceiver {
    private final AppHelper settings = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        settings.updateSchedule(context);
    }
}
