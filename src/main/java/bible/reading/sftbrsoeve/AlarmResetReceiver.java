/*
 * Resets the app's alarms through AppHelper for any broadcast that carries an action, using the
 * application context from DeliveMoved.
 */
package bible.reading.sftbrsoeve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.reading.DeliveMoved;
import bible.reading.util.AppHelper;

public class AlarmResetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            AppHelper.INSTANCE.resetAlarms(DeliveMoved.getAppContext());
        }
    }
}
