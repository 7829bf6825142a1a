/*
 * Handles taps on the notification toolbar buttons. Each button's PendingIntent carries one action
 * string, which this IntentService logs, stores under the ExtraData preference and turns into an
 * activity launch. Non-premium users for whom shouldShowAd is true are sent to JerobHorns with the
 * action as an extra. Everyone else goes straight to the screen that matches the action.
 */
package bible.reading.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bible.reading.HomeActivity;
import bible.reading.verse.VerseShareActivity;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.JerobHorns;
import bible.reading.activities.FavoritesActivity;

import java.util.ArrayList;

public class AgainsJebusi extends IntentService {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs=AppHelper.INSTANCE;
    public AgainsJebusi() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final Context context = getApplicationContext();
        Intent i = null;
        // Android 12 restricts ACTION_CLOSE_SYSTEM_DIALOGS for apps, so the panel is collapsed
        // only on older releases. Any failure there is logged rather than thrown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));// collapses the notification panel
            }
            catch (Exception e) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }
        String action=null;
        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action );
        }
        // This write happens even when action is null, and putString with null removes the key, so
        // a null intent clears any earlier ExtraData value.
        prefs.getPreferences(context).edit().putString("ExtraData",action).apply();
        if (action != null) {
            //  if user is not in paid version open activity to show an ad
            if (!prefs.isPremium(context) && prefs.shouldShowAd(context)){
                i= new Intent(context, JerobHorns.class);
                i.putExtra("Action", action);
            }else {
                // An action that matches no case leaves i null, and nothing is launched.
                switch (action) {
                    case "Bible":
                        i = new Intent(context, HomeActivity.class);
                        break;
                    case "Favorites":
                        i = new Intent(context, FavoritesActivity.class);
                        break;
                    case "Notes":
                        i = new Intent(context, BetheExalt.class);
                        break;
                    case "Daily":
                        i = new Intent(context, VerseShareActivity.class);
                        ArrayList<String> dailyItem = prefs.getDailyVerse(context);
                        // Reads fixed positions 0 to 5 and 7 of the stored list. A non-empty list
                        // therefore needs at least eight entries, and the numeric positions must
                        // parse as ints. An empty list opens the share screen without extras.
                        if (dailyItem.size()>0) {
                            int ch_quant = Integer.parseInt(dailyItem.get(0));
                            String v_text = dailyItem.get(1);
                            int b_id = Integer.parseInt(dailyItem.get(2));
                            String b_n = dailyItem.get(3);
                            int v_number = Integer.parseInt(dailyItem.get(4));
                            int c_number = Integer.parseInt(dailyItem.get(5));
                            int imgBg = Integer.parseInt(dailyItem.get(7));
                            i.putExtra("ChapQuant", ch_quant);
                            i.putExtra("v_text", v_text);
                            i.putExtra("b_name", b_n);
                            i.putExtra("v_number", v_number);
                            i.putExtra("c_number", c_number);
                            i.putExtra("b_id", b_id);
                            i.putExtra("imgBg", imgBg);
                            i.putExtra("from","daily");
                        }
                        break;
                    case "Random":
                        i = new Intent(context, VerseShareActivity.class);
                        break;
                    case "Settings":
                        i = new Intent(context, SettingsActivity.class);
                        break;

                }
            }

            if (i!=null){
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                // CLEAR_TOP brings an existing instance of the target forward by clearing the
                // activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }
}
