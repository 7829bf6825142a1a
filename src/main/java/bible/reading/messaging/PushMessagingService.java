/*
 * Entry point for Firebase Cloud Messaging. onMessageReceived copies the data-payload keys Title,
 * Description, Link, Extra and BigImg into strings, each left empty when absent, and hands them to
 * NotificationHelper. registerDevice fetches the current FCM token and stores it in preferences
 * with the app's version code. It then sends the token to the server through RegistrationClient
 * and logs the outcome either way.
 */
package bible.reading.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import com.google.android.gms.tasks.Task;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Created with new by getInstance, outside the system's service lifecycle, so it serves only
     * methods such as registerDevice that take their own Context.
     */
    private static PushMessagingService instance;
    private final AppHelper settings = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    public static PushMessagingService getInstance(){
        if(instance == null){
            instance = new PushMessagingService();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // The empty-string defaults keep nulls out of NotificationHelper, whose image check calls
        // equals on bigImg.
        String title = "";
        String message = "";
        String link = "";
        String extra = "";
        String bigImg = "";
        // Only the data payload is read; a notification payload's title or body is not looked at
        // here.
        if(remoteMessage.getData().get("Title") != null) {
            title = remoteMessage.getData().get("Title");
        }
        if(remoteMessage.getData().get("Description") != null) {
            message = remoteMessage.getData().get("Description");
        }
        if(remoteMessage.getData().get("Link") != null) {
            link = remoteMessage.getData().get("Link");
        }
        if(remoteMessage.getData().get("Extra") != null) {
            extra = remoteMessage.getData().get("Extra");
        }
        if (remoteMessage.getData().get("BigImg") != null) {
            bigImg = remoteMessage.getData().get("BigImg");
        }
        // The service itself is passed as the Context used for preferences, system services and
        // starting activities.
        NotificationHelper.INSTANCE.handleMessage(this,
                title, message, link, extra, bigImg);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    public void registerDevice(final Context context) {
        final SharedPreferences preferences = settings.getPreferences(context);
        FirebaseMessaging.getInstance()
                .getToken().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception text is logged, and nothing is stored or sent.
                        if (!task.isSuccessful()) {
                            logger.logEvent(context,
                                    "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                            return;
                        }
                        // Get the new token
                        String token = task.getResult();
                        // Save data to shared preferences
                        int appVersion = settings.getVersionCode(context);

                        // The token is saved before the server call, so it stays stored even when
                        // the server registration fails.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();
                        // send token to the server
                        RegistrationClient.INSTANCE.register(token, new RegisterCallback() {
                            @Override
                            public void onResult(String result) {
                                // The client answers null when the request failed.
                                if (result != null) logger.logEvent(context, "Register FCM", "Ok", "Fine");
                                else logger.logEvent(context, "Register FCM", "Fail", "No answer");
                            }
                        });
                    }
                });

    }
}
