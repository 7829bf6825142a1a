/*
 * A foreground service that keeps a notification with six shortcut buttons on screen.
 * showNotification builds a RemoteViews layout chosen by API level, wires each button to
 * AgainsJebusi with its own action, and puts the service in the foreground. The foregroundStarted
 * flag makes later onCreate and onStartCommand calls skip the rebuild. Preferences record whether
 * the service is running, and they are cleared on destroy and when the task is removed.
 */
package bible.reading.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.reading.HomeActivity;
import bible.reading.R;

public class SmiteHonor  extends Service {

    private final AppHelper prefs=AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
/**
 * Set inside showNotification before createNotificationChannel reads it, so the channel and the
 * notification use the same id.
 */
public String channelId;
    /**
     * Stays false if startForeground throws, so the next onStartCommand runs the whole setup
     * again.
     */
    private boolean  foregroundStarted= false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        showNotification(this);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the true written at the end of showNotification.
        prefs.setServiceRunning(getApplicationContext(),false);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(this);
        // A null intent means the system restarted the sticky service after killing it. Returning
        // START_NOT_STICKY then stops further automatic restarts, while normal starts ask to be
        // restarted.
        if (intent == null ) {
            return Service.START_NOT_STICKY;
        }
        return START_STICKY;
    }
    /**
     * Only the preference flags are reset here; the service itself keeps running.
     */
    @Override public void onTaskRemoved(Intent rootIntent) {
        prefs.setServiceRunning(getApplicationContext(),false);
        prefs.setNotificationShown(getApplicationContext(),false);
    }

    private void showNotification(Context context) {
        int layoutId;
        if (!foregroundStarted) {
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();
            Intent notificationIntent = new Intent(context, HomeActivity.class);

            // The layout is picked by API level: one for Android 12 and later, one for Lollipop
            // through 11, and one for older releases. Each is expected to contain the six button
            // ids wired below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                layoutId= R.layout.glory_answere;
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                layoutId= R.layout.approac_lachis;
            }else{
                layoutId= R.layout.receiv_myhtc;
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            Intent bibleProcessIntent = new Intent(this, AgainsJebusi.class);
            Intent favoritesProcessIntent = new Intent(this, AgainsJebusi.class);
            Intent notesProcessIntent = new Intent(this, AgainsJebusi.class);
            Intent dailyProcessIntent = new Intent(this, AgainsJebusi.class);
            Intent randomProcessIntent = new Intent(this, AgainsJebusi.class);
            Intent settingsProcessIntent = new Intent(this, AgainsJebusi.class);

            bibleProcessIntent.setAction("Bible");
            favoritesProcessIntent.setAction("Favorites");
            notesProcessIntent.setAction("Notes");
            dailyProcessIntent.setAction("Daily");
            randomProcessIntent.setAction("Random");
            settingsProcessIntent.setAction("Settings");

            // From Android 12, every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
            // PendingIntent.
            int flag= PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                flag= PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // The distinct request codes 0 to 5, together with the distinct actions, keep the six
            // PendingIntents from being matched as one and overwriting each other.
            PendingIntent biblePendingIntent = PendingIntent.getService(this, 0, bibleProcessIntent, flag);
            PendingIntent favoritesPendingIntent = PendingIntent.getService(this, 1, favoritesProcessIntent, flag);
            PendingIntent notesPendingIntent = PendingIntent.getService(this, 2, notesProcessIntent, flag);
            PendingIntent dailyPendingIntent = PendingIntent.getService(this, 3, dailyProcessIntent, flag);
            PendingIntent randomPendingIntent = PendingIntent.getService(this, 4, randomProcessIntent, flag);
            PendingIntent settingsPendingIntent = PendingIntent.getService(this, 5, settingsProcessIntent, flag);


            remoteViews.setOnClickPendingIntent(R.id.xscantLiken, biblePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.njcfnThresho, favoritesPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.yarrayKirja, notesPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.shelpersFlatte, dailyPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.zmahaliGrant, randomPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.fbearinThrew, settingsPendingIntent);

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            }
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.hcorrupTurns))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(remoteViews)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getResources().getString(R.string.hcorrupTurns)))
                    .setContentIntent(pendingIntent)
                    .build();
            // Also sets the expanded view, so the buttons appear when the notification is expanded
            // as well as when it is collapsed.
            notification.bigContentView=remoteViews;

            try{
                // Uses notification id 1. The foregroundStarted flag prevents a second call for
                // this service instance.
                startForeground(1, notification);
                foregroundStarted= true;
            }catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            // Runs after the try block whether or not startForeground succeeded, then stops
            // AnammeInherit.
            prefs.setServiceRunning(getApplicationContext(),true);
            stopService(new Intent(this, AnammeInherit.class));
        }
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName()+".service", importance);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager!=null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

    }
}
