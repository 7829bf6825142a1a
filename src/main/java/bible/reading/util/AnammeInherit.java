/*
 * A service that does no work and cannot be bound: onBind returns null, and each start returns
 * START_NOT_STICKY, so the system does not recreate it after killing it.
 */
package bible.reading.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Service that SmiteHonor stops once the toolbar runs in the foreground.
public class AnammeInherit extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
