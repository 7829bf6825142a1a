/*
 * Runs the subscription screen on the anjlab BillingProcessor, which reports back through the
 * IBillingHandler callbacks below. onCreate builds and initializes the processor, and
 * onBillingInitialized then sets readyToPurchase, which the buy button checks together with
 * connectivity and service availability before calling subscribe. A successful purchase stores an
 * encoded record and the isPurchased flag in preferences, registers the device for push messages
 * and shows a dialog that schedules a relaunch of JerobHorns and ends the process. The processor
 * is released only in onDestroy.
 */
package bible.reading.conficovert;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bible.reading.BaseActivity;
import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.messaging.PushMessagingService;

import com.anjlab.android.iab.v3.PurchaseInfo;

import com.anjlab.android.iab.v3.BillingProcessor;

public class TogethBrother extends BaseActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    /**
     * Static, so it is shared by all instances and overwritten by each onCreate from the same
     * resource.
     */
    private static String sku;
    /**
     * Stays false until the processor reports initialization; buy taps before that are silently
     * ignored.
     */
    private boolean readyToPurchase;
    private String device_guid;

    private int fontSize;

    private AppCompatActivity activity;

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onProductPurchased(@NonNull String productId, PurchaseInfo purchaseInfo) {
        // A null purchaseInfo stores nothing and shows no dialog, so the user stays on this
        // screen.
        if (purchaseInfo != null) {
            long purchase_time = purchaseInfo.purchaseData.purchaseTime.getTime();
            String purchase_state = String.valueOf(purchaseInfo.purchaseData.purchaseState);
            String purchase_date = String.valueOf(purchaseInfo.purchaseData.purchaseTime);
            String order_id = purchaseInfo.purchaseData.orderId;
            String transaction_date = String.valueOf(purchase_time);
            // Six pipe-separated fields: guid|productId|state|Date text|epoch millis|orderId;
            // purchase_date is Date.toString while transaction_date is the same instant as
            // milliseconds.
            String purchaseRecord = device_guid + "|" + productId + "|" + purchase_state
                    + "|" + purchase_date + "|" + transaction_date
                    + "|" + order_id;
            SharedPreferences.Editor edt = preferences.edit();
            edt.putString("purchaseInfo", settingsStore.encode(purchaseRecord));
            // isPurchased is what onCreate reads to disable the buy button on later visits.
            edt.putBoolean("isPurchased", true);
            edt.apply();

            PushMessagingService.getInstance().registerDevice(this);

            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Subscription", "Result", "Success");
            }

            showRestartDialog();
        }
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        if (analyticsTracker != null) {
            // error is nullable, in which case the logged text becomes "Error: null".
            analyticsTracker.logEvent(activeContext, "Subscription", "Result", "Error: " + error);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.hmaschilRoast), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        this.readyToPurchase = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nevert_sheep);
        DeliveMoved.startupTab = 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        activity = this;
        settingsStore.applyWindowStyle(activeContext, getWindow());

        if (analyticsTracker != null) {
            analyticsTracker.logScreenView(this, "Subscription");
        }

        sku = activeContext.getResources().getString(R.string.jdotedBrutish);
        String merchantId = activeContext.getResources().getString(R.string.wzmckrEarthen);

        boolean isPurchased = preferences.getBoolean("isPurchased", false);

        // Captured here for use in the purchase record written by onProductPurchased.
        device_guid = settingsStore.getUid(activeContext);
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext
                .getString(R.string.ajerichIndee)));

        preferences.edit().putInt("removeAds", 1).apply();

        String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_KEY";
        billingProcessor = new BillingProcessor(activeContext.getApplicationContext(), base64EncodedPublicKey, merchantId, this);
        // Initialization completes through onBillingInitialized, not on return from this call.
        billingProcessor.initialize();

        Button btn_buy = findViewById(R.id.buy);
        // The button stays clickable while no purchase is stored; after a purchase the process
        // restarts, so it is disabled on the next visit.
        if (isPurchased) {
            btn_buy.setEnabled(false);
        }

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingProcessor != null) {
                    // Every condition must hold; failing any of them does nothing, with no message
                    // to the user.
                    if (settingsStore.isOnline(activeContext) && readyToPurchase && BillingProcessor.isIabServiceAvailable(activeContext.getApplicationContext()) && billingProcessor.isInitialized()) {
                        billingProcessor.subscribe(activity, sku);
                    }
                }
            }
        });

        TextView textView = findViewById(R.id.dorderSecur);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsStore.isOnline(activeContext)) {
                    // Opens the Play Store subscription management page for this sku and package,
                    // only when online.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                                    + sku + "&package=" + activeContext.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes the buy handler's null check skip any tap that arrives after
        // release.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action bar up arrow, enabled in onCreate, behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The billing processor is kept until onDestroy: the purchase sheet pauses this screen,
        // and its answer, or a buy after any pause, needs it.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Apply the stored font size.
        String fontScale = "1." + fontSize + "f";
        settingsStore.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

        // Clears the "ExtraData" preference every time the screen comes to the foreground.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showRestartDialog() {
        // Built on activeContext, with cancel disabled so the only way out is the restart button.
        final Dialog dialog = new Dialog(activeContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activeContext);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.strengt_jerusa, null);

        Button btn = layout.findViewById(R.id.operseElder);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Schedule a relaunch and exit the process.
                Intent restartIntent = new Intent(TogethBrother.this, JerobHorns.class);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code;
                // FLAG_IMMUTABLE is added from Android S, where a mutability flag must be given.
                PendingIntent restartPendingIntent = PendingIntent.getActivity(TogethBrother.this, 3432456, restartIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // RTC fires about 100 ms later without waking the device; if no AlarmManager
                    // is returned the process still exits, with nothing to relaunch it.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                            restartPendingIntent);
                }

                // Ends the whole process at once, so no later lifecycle callbacks such as
                // onDestroy run.
                System.exit(0);
            }
        });

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        // Shown only while this activity is alive; on a finishing activity the purchase is stored
        // but no restart is offered.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
