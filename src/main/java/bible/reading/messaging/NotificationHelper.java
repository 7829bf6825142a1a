/*
 * Turns incoming push payloads into either app actions or a system notification. handleMessage
 * must run first: it loads the shared preferences and the NotificationManager into fields that
 * showNotification later reads, then dispatches on the title. A few fixed titles act as commands,
 * and every other title is treated as content. Content goes through loadImageAndShow, which
 * fetches an optional picture with Volley and, on success or failure alike, calls showNotification
 * to build and post the notification.
 */
package bible.reading.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.ui.MessageActivity;
import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;

public enum NotificationHelper {
    INSTANCE;

    /**
     * Set on every handleMessage call and read by showNotification, so it holds a value only after
     * handleMessage has run.
     */
    private SharedPreferences preferences;
    private final AppHelper settings = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Static and refreshed by handleMessage; every later showNotification call shares it.
     */
    private static NotificationManager notificationManager;
    /**
     * bigImg must not be null, since equals is called on it; callers pass an empty string when
     * there is no picture.
     */
    private void loadImageAndShow(final Context context, final String link, final String title,
                                  final String message, final String extra, String bigImg) {
        if (!bigImg.equals("")) {
            // Width and height limits of 0 let Volley keep the image's full decoded size, and
            // RGB_565 stores two bytes per pixel instead of four.
            Request<Bitmap> request =
                    new ImageRequest(
                            bigImg,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    showNotification(context, link, title, message, extra, response);
                                }
                            },
                            0,
                            0,
                            ImageView.ScaleType.CENTER,
                            Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed download still posts the notification, only without
                                    // the picture.
                                    showNotification(context, link, title, message,extra, null);
                                }
                            });
            // Tagging every request with the enum instance lets them all be cancelled together by
            // that tag.
            request.setTag(this);
            // A new request queue is made for each image, and the callbacks run later, after
            // handleMessage has already returned.
            com.android.volley.toolbox.Volley.newRequestQueue(context).add(request);
        } else {
            showNotification(context, link, title, message, extra, null);
        }
    }

    private void showNotification(Context context, String link, String title, String message,
                                  String extra, Bitmap bigImg) {

        Intent intent;
        PendingIntent contentIntent;
        int icon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.ic_launcher;
        } else {
            icon = R.drawable.brothe_driven;
        }

        // A non-empty link opens in whatever app handles that URI; otherwise a tap opens
        // MessageActivity.
        if (link != null && !link.equals("")) {
            Uri launchURI = Uri.parse(link);
            intent = new Intent(Intent.ACTION_VIEW, launchURI);
        } else {
            intent = new Intent().setClass(context, MessageActivity.class);
        }
        intent.putExtra("extranptificationmsg", title);
        // Android 12 and later require every PendingIntent to state its mutability, so
        // FLAG_IMMUTABLE is added there.
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else
        {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the newest message.
        contentIntent = PendingIntent.getActivity(context, 0, intent, flags);
        Uri sound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        // The message is parsed as HTML, so tags in the payload show as styling rather than as
        // text.
        Spanned spanText = Html.fromHtml(message);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setLargeIcon(iconBitmap)
                .setAutoCancel(true)
                .setSound(sound)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(spanText)).setContentText(spanText);

        // setStyle replaces the earlier BigTextStyle, so when a picture is present the expanded
        // long text is not shown.
        if(bigImg != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigImg));
        }

        // A fixed id means each new push notification replaces the previous one instead of
        // stacking.
        int messageID = 853198;
        // From Android 8 a notification needs a channel, and creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getResources().getString(R.string.xweddingVinedr); // The id of the channel.
            CharSequence name = context.getPackageName(); // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(CHANNEL_ID);
        }
        String tmpTime = preferences.getString("verTime", "9:99");
        // Posting happens only when extra is non-empty, or when verTime is missing or stored as
        // exactly "9:99". For example, a message with an empty extra and a stored verTime of
        // "8:00" is built but never shown.
        if ((extra != null && !extra.equals("")) || (tmpTime.equals("9:99"))) {
            notificationManager.notify(messageID, builder.build());
        }
    }

    public void handleMessage(Context context, String title, String message,
                              String link, String extra, String bigImg) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A null title or message drops the message silently; PushMessagingService passes empty
        // strings instead of nulls, so calls from there always get past this check.
        if(title != null && message != null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The titles below are commands and show no notification; only the default branch
            // posts one.
            switch (title)
            {
                case "FOR":
                    // Uses the application context from DeliveMoved rather than the caller's
                    // context.
                    settings.resetAlarms(DeliveMoved.getAppContext());
                    break;
                case "ALA":
                    // This is the same reschedule AlarmRestoreReceiver does: the stored verse time
                    // or the helper's default, and a frequency that defaults to "day".
                    String tempTime = preferences.getString("verTime", settings.getDefaultVerseTime());
                    String tempFrequency = preferences.getString("verFreq", "day");
                    settings.scheduleAlarm(1, tempTime, context, tempFrequency, "sftbrsoeve.PropheApxnj", 1, "verTime");
                    break;
                case "URI":
                    // URI and WEB commands are ignored entirely while notifications are disabled.
                    if (settings.isNotificationEnabled(context)) {
                        logger.logEvent(context, "Notification", "Received", title + " : " + link);
                        settings.openFeature(context, link);
                    }
                    break;
                case "WEB":
                    if (settings.isNotificationEnabled(context)) {
                        logger.logEvent(context, "Notification", "Received", title + " : " + link);

                        Uri launchURI = Uri.parse(link);
                        // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
                        // Activity.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, launchURI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;

                default:
                    logger.logEvent(context, "Notification", "Received", title);
                    loadImageAndShow(context, link, title, message, extra, bigImg);
                    break;
            }
        }
    }
}
