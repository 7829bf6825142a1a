/*
 * Shows one verse over a picture background with a share bar and an ad slot, and shares the
 * rendered screen as an image through the system chooser. onCreate fills the verse from the
 * launching intent's extras, from saved instance state or from consentManager's verse list. It
 * then starts the ad loader picked by the ad strategy and posts layoutRunnable, which sizes the
 * verse text and picks native ad layouts once the ad container has a measured height. The ad
 * loaders hand off on failure (showFacebookAd to showAdmobNative to showAdmobBanner and back to
 * showFacebookAd) and share the adAttempts counter; once it passes 6, showWebAd is used instead.
 * The lifecycle methods pause, resume and release the ad views and any pending runnables.
 */
package bible.reading.verse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.reading.HomeActivity;
import bible.reading.DeliveMoved;
import bible.reading.BaseActivity;
import bible.reading.R;
import bible.reading.util.ConveYkwfp;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class VerseShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Kept so the click listeners set in onCreate can pass this activity to openChapter.
     */
    private AppCompatActivity activity;
    private NativeAdLayout facebookAdLayout;
    private LinearLayout adContainer;
    private LinearLayout nativeAdContent;
    private MediaView facebookMediaView;
    private MediaView adMediaView;
    /**
     * The native ad and its listener are kept as fields so onDestroy can destroy the ad and drop
     * the listener.
     */
    private NativeAd facebookAd; private NativeAdListener facebookListener;
    private NativeAdView nativeAdView;
    private RelativeLayout rootLayout;
    private TextView referenceTextView;
    private ConveYkwfp verseTextView;
    private WebView webView;
    private AdView admobBanner;
    private boolean fromCall;
    /**
     * Set in onCreate when the pre-Lollipop layout is used; it picks the low-end share image
     * resource.
     */
    private boolean lowSdk;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished knows whether the
     * page that just loaded failed.
     */
    private boolean webError;
    /**
     * Counts failed or skipped ad loads, starting at 1; the three native and banner loaders switch
     * to showWebAd once it exceeds 6.
     */
    private int adAttempts = 1;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    /**
     * refreshRunnable builds the banner after layout; layoutRunnable sizes text and ad layouts and
     * nulls itself when it runs, so a non-null value means it is still pending.
     */
    private Runnable refreshRunnable, layoutRunnable;
    private void incrementAdAttempts() { adAttempts++; }
    /**
     * Loads a Facebook native ad into the layout found by id, falling back to showAdmobNative when
     * offline, disabled or failing.
     */
    private void showFacebookAd() {
        // After six failed ad attempts only the web banner is tried
        if (adAttempts > 6) {
            showWebAd();
        } else if (settingsStore.isOnline(activeContext) && DeliveMoved.facebookAdsEnabled && adContainer != null) {
            // The placement id comes from a string resource.
            facebookAd = new NativeAd(activeContext, getString(R.string.wprinciShimei));
            facebookListener = new NativeAdListener() {
                @Override public void onMediaDownloaded(Ad ad) { } @Override public void onError(Ad ad, AdError adError) {
                    analyticsTracker.logEvent(activeContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                    // A load error drops any inflated ad view, counts one attempt and moves on to
                    // the next loader.
                    adContainer.removeView(nativeAdContent); incrementAdAttempts(); showAdmobNative();
                }
                @Override public void onAdLoaded(Ad ad) {
                    if (facebookAd != null) {
                        // Unregisters any earlier view before the new content is inflated and
                        // registered.
                        facebookAd.unregisterView(); facebookAdLayout = findViewById(R.id.ebaptizAsije); if (facebookAdLayout != null) {
                            facebookAdLayout.setVisibility(View.VISIBLE); LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
                            // Inflated without attaching, so it is added only when both the
                            // content and its parent are present.
                            nativeAdContent = (LinearLayout) inflater.inflate(nativeAdInnerLayoutId, facebookAdLayout, false);
                        }
                        if (nativeAdContent != null && facebookAdLayout != null) {
                            // Fills title, body and call-to-action text, puts a single 15 dp
                            // ad-choices icon in its container, then registers the media view,
                            // title, body and button as the clickable views.
                            facebookAdLayout.addView(nativeAdContent); facebookMediaView = nativeAdContent.findViewById(R.id.jmarriLodged); TextView adUiTitle = nativeAdContent.findViewById(R.id.hseparatFourth); TextView adUiBody = nativeAdContent.findViewById(R.id.jgadareBalaam); adMediaView = nativeAdContent.findViewById(R.id.native_ad_media); Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.aissachMingle); adUiTitle.setText(facebookAd.getAdvertiserName()); adUiBody.setText(facebookAd.getAdBodyText()); nativeAdCallToAction.setText(facebookAd.getAdCallToAction()); LinearLayout adChoicesContainer = findViewById(R.id.pozukbRenown); AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this, facebookAd, facebookAdLayout); adOptionsView.setIconColor(ContextCompat.getColor(activeContext, R.color.wbitterlWcgex)); adOptionsView.setSingleIcon(true); adOptionsView.setIconSizeDp(15); adChoicesContainer.removeAllViews(); adChoicesContainer.addView(adOptionsView, 0); List<View> clickableViews = new ArrayList<>(); clickableViews.add(facebookMediaView); clickableViews.add(adUiTitle); clickableViews.add(adUiBody); clickableViews.add(nativeAdCallToAction); facebookAd.registerViewForInteraction(nativeAdContent, adMediaView, facebookMediaView, clickableViews); }
                    } else { analyticsTracker.logEvent(activeContext, "Facebook", "Native", "Error: null onAdLoaded"); adContainer.removeView(nativeAdContent); showAdmobNative(); }
                } @Override public void onLoggingImpression(Ad ad) {}
                @Override public void onAdClicked(Ad ad) { analyticsTracker.logEvent(activeContext, "Facebook", "Native", "Click"); } };
            // The ad listener is attached through the load config built from the ad itself.
            NativeAdBase nativeAdBase = facebookAd;
            nativeAdBase.loadAd(nativeAdBase.buildLoadAdConfig().withAdListener(facebookListener).build());
        } else { incrementAdAttempts(); showAdmobNative(); }
    }
    /**
     * Builds an adaptive banner sized to the ad container, or falls back to showFacebookAd without
     * counting an attempt when this network is disabled.
     */
    private void showAdmobBanner() {
        if (adAttempts > 6) showWebAd();
        else if (DeliveMoved.admobEnabled && adContainer != null) {
            // Posted to the container so width and height are read after layout; before layout
            // they would be zero and the full-width, auto-height size would be used.
            refreshRunnable = new Runnable() { @Override public void run() {
                    int orientation = getResources().getConfiguration().orientation;
                    // Container size and system bar height are all put through convertDimension
                    // before the arithmetic below.
                    int calcAdHeight = settingsStore.convertDimension(activeContext, adContainer.getHeight()); int calcAdWidth = settingsStore.convertDimension(activeContext, adContainer.getWidth()); int topGutter = settingsStore.convertDimension(activeContext, settingsStore.getSystemBarHeight(activeContext));
                    // Portrait example: container 360 by 200 with a 24 bar gives height 200 - 24 -
                    // 10 = 166 and width 360 - 70 = 290; in landscape the width loses the bar plus
                    // 30 and the height loses 70.
                    int availableHeight = calcAdHeight - topGutter; if (orientation == Configuration.ORIENTATION_LANDSCAPE) { calcAdWidth = calcAdWidth - topGutter - 30; availableHeight = calcAdHeight - 70; } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { calcAdWidth = calcAdWidth - 70; availableHeight = availableHeight - 10; }
                    // If either result is not positive, -1 and -2 select the library's full-width
                    // and automatic-height values.
                    AdSize adSize = (calcAdWidth > 0 && availableHeight > 0) ? new AdSize(calcAdWidth, availableHeight) : new AdSize(-1, -2);
                    admobBanner = new AdView(activeContext); admobBanner.setAdSize(adSize); admobBanner.setAdUnitId(activeContext.getString(R.string.udovesSobri));    adContainer.setGravity(Gravity.CENTER); AdRequest.Builder builder = new AdRequest.Builder(); adContainer.addView(admobBanner); admobBanner.loadAd(builder.build()); admobBanner.setAdListener(new AdListener() { @Override public void onAdLoaded() {}
                            @Override public void onAdOpened() {}
                            @Override public void onAdClicked() { analyticsTracker.logEvent(activeContext, "Admob", "Banner", "Click"); }
                            @Override public void onAdClosed() { analyticsTracker.logEvent(activeContext, "Admob", "Banner", "Closed"); }
                            @Override public void onAdFailedToLoad(LoadAdError adError) {
                                adContainer.removeView(admobBanner); analyticsTracker.logEvent(activeContext, "Admob", "Banner", "Error: " + adError);
                                // On failure the banner view is removed, one attempt is counted
                                // and the chain returns to the Facebook loader.
                                incrementAdAttempts(); showFacebookAd(); } }); } }; adContainer.post(refreshRunnable);
        } else showFacebookAd();
    }
    /**
     * Captures the given view as a bitmap and saves it for sharing with the verse, reference and
     * fileName; a null result makes shareVerse send text only.
     */
    private Uri createShareUri(View shareLayout, boolean includeWatermark) {
        Bitmap bitmap = settingsStore.getViewBitmap(shareLayout);
        return settingsStore.saveShareImage(activeContext, bitmap, includeWatermark, reference, verseText, fileName, "", true);
    }
    private String verseText, bookName, reference, fileName, origin, referrer;
    /**
     * verseTextSize is the base size chosen by layoutRunnable; fontSize is the stored preference
     * used to build the font scale in onResume.
     */
    private int chapterQuantity, chapterNumber, verseNumber, bookId, backgroundId, nativeAdLayoutId, nativeAdInnerLayoutId, verseTextSize, fontSize;
    /**
     * Holds a verse as strings: index 0 verse number, 1 book id, 2 chapter number, 3 book name, 4
     * verse text.
     */
    private ArrayList<String> verseList;
    /**
     * Last step of the ad chain: shows the WebView slot and loads a banner page, but only when ads
     * are enabled and the layout has the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled") private void showWebAd() {
        if (settingsStore.isAdEnabled(activeContext)) {
            webView = findViewById(R.id.kspottedMustard);
            if (webView != null) {
                // Hardware layers from KitKat on, software layers below.
                webView.setVisibility(View.VISIBLE); if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                WebSettings webSettings = webView.getSettings();
                // Third-party cookies can only be set per WebView from Lollipop on.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); webSettings.setJavaScriptEnabled(true); webSettings.setJavaScriptCanOpenWindowsAutomatically(true); webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON); webSettings.setAppCacheEnabled(true); webSettings.setDomStorageEnabled(true); webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); webSettings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() { @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each new page clears the error flag, so one failed load does not keep
                        // later pages hidden.
                        webError = false; } @Override public void onPageFinished(WebView view, String url) {
                        // A page that reported an error is left in place but made invisible.
                        if (webError) webView.setVisibility(View.INVISIBLE); else webView.setVisibility(View.VISIBLE); } @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // External links open outside the banner; the banner page itself stays in the WebView
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            // Returning true stops the WebView from loading the link itself after
                            // openUrl has handled it.
                            settingsStore.openUrl(activeContext, url); return true; } return false; }
                    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { webError = true; } });
                // The page name ends in ".banner.html", the suffix that shouldOverrideUrlLoading
                // lets load inside the WebView.
                webView.loadUrl(getResources().getString(R.string.rlaadanMoses) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }
    /**
     * Loads a native ad from the Google ads SDK when the provider setting is 1; other providers go
     * straight to showAdmobBanner, and a disabled network counts an attempt and returns to
     * showFacebookAd.
     */
    @SuppressLint("InflateParams") private void showAdmobNative() {
        if (adAttempts > 6) showWebAd();
        else if (DeliveMoved.admobEnabled && adContainer != null) {
            if (settingsStore.getAdProvider(activeContext) == 1) {
                AdLoader.Builder builder = new AdLoader.Builder(activeContext, getString(R.string.sdesireDarkne));
                builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                        // An ad that arrives after the activity is finishing, changing
                        // configuration or destroyed is released at once; isDestroyed exists only
                        // from API 17.
                        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) || isFinishing() || isChangingConfigurations())) {
                            nativeAd.destroy(); return; }
                        // The previous native ad is destroyed before the field is replaced, so
                        // only one is held.
                        if (admobNativeAd != null) admobNativeAd.destroy(); admobNativeAd = nativeAd;
                        // Inflates whichever layout id layoutRunnable has chosen by the time the
                        // ad arrives, or the default set in onCreate.
                        nativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null); settingsStore.populateNativeAd(nativeAd, nativeAdView, true);
                        adContainer.removeAllViews(); adContainer.addView(nativeAdView); } });
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                // Video in the native ad starts muted.
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build(); builder.withNativeAdOptions(adOptions); AdRequest.Builder requestBuilder = new AdRequest.Builder();
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override public void onAdFailedToLoad(LoadAdError adError) { adContainer.removeView(nativeAdView); analyticsTracker.logEvent(activeContext, "Admob", "Native", "Error: " + adError);
                        // A failed native load counts an attempt and tries the banner next.
                        incrementAdAttempts(); showAdmobBanner(); }
                    @Override public void onAdClicked() { analyticsTracker.logEvent(activeContext, "Admob", "Native", "Click"); }
                    @Override public void onAdClosed() { analyticsTracker.logEvent(activeContext, "Admob", "Native", "Closed"); } }).build(); adLoader.loadAd(requestBuilder.build());
            } else showAdmobBanner();
        } else { incrementAdAttempts(); showFacebookAd(); }
    }
    /**
     * Builds a send intent with the share text and, when some app can take it, the captured image;
     * target narrows it to one app's package.
     */
    private void shareVerse(View view, boolean includeWatermark, String target) {
        String shareText = settingsStore.buildShareText(activeContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activeContext.getResources().getString(R.string.app_name)); intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        intent.setType("image/jpeg");
        // "all" matches no case, so the intent keeps no package and the chooser lists every
        // matching app.
        switch (target) {
            case "wp":
                try { if (settingsStore.isWhatsAppInstalled(activeContext)) {
                        if (analyticsTracker != null) analyticsTracker.logEvent(activeContext, "After", "Share image", "Whatsapp"); intent.setPackage("com.whatsapp"); } }
                catch (android.content.ActivityNotFoundException ignored) { break; }
                break;
            case "fb":
                // The Facebook target is narrowed only when online; the first installed app in the
                // order below gets the intent.
                if (settingsStore.isOnline(activeContext)) {
                    if (this.analyticsTracker != null) analyticsTracker.logEvent(activeContext, "After", "Share image", "Facebook");
                    if (settingsStore.isPackageInstalled(activeContext, "com.facebook.katana"))
                        intent.setPackage("com.facebook.katana");
                    else if (settingsStore.isPackageInstalled(activeContext, "com.facebook.orca"))
                        intent.setPackage("com.facebook.orca");
                    else if (settingsStore.isPackageInstalled(activeContext, "com.facebook.android"))
                        intent.setPackage("com.facebook.android");
                    else if (settingsStore.isPackageInstalled(activeContext, "com.facebook.lite"))
                        intent.setPackage("com.facebook.lite");
                }
                break;
            case "ig":
                try { if (settingsStore.isInstagramInstalled(activeContext)) {
                        if (analyticsTracker != null) analyticsTracker.logEvent(activeContext, "After", "Share image", "Instagram"); intent.setPackage("com.instagram.android"); } }
                catch (android.content.ActivityNotFoundException ignored) { break; }
                break; }
        // Attach the rendered image only when some app can take the intent, otherwise share plain text
        String chooserTitle = activeContext.getResources().getString(R.string.ovirginsBearer); PackageManager manager = getPackageManager();
        // The image is saved only when at least one activity resolves the intent; otherwise the
        // type becomes text/plain.
        if (manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) { Uri imageUri = createShareUri(view, includeWatermark);
            // With a null Uri the intent stays image/jpeg but carries only the text extras.
            if (imageUri != null) { intent.setType("image/jpeg"); intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri); }
        } else intent.setType("text/plain"); try { startActivity(Intent.createChooser(intent, chooserTitle)); }
        catch (android.content.ActivityNotFoundException ignored) {}
    }
    /**
     * Up navigation reuses onBackPressed so the call-origin handling there also applies.
     */
    @Override public boolean onSupportNavigateUp() { onBackPressed(); return true; }
    /**
     * Each action has two view ids, the share image and its title, and both run the same branch.
     */
    public void onShareClick(View v) {
        switch (v.getId()) {
            // Refresh picks a new random background and replays the fade animation.
            case R.id.psetterConcer: case R.id.djeviqBcyz: rootLayout.setBackground(settingsStore.getBackgroundDrawable(activeContext, settingsStore.getRandomBackgroundId(activeContext)));
                Animation animation = AnimationUtils.loadAnimation(activeContext, R.anim.fille_passed); rootLayout.startAnimation(animation);
                // Only when opened from a call is a fresh verse loaded; other origins keep the
                // verse passed in extras.
                if (fromCall) { verseList = consentManager.getBlessing();
                    // The list is read only when non-empty, using the index order listed at
                    // verseList.
                    if (verseList.size() > 0) { verseText = verseList.get(4); bookName = verseList.get(3); verseNumber = Integer.parseInt(verseList.get(0)); chapterNumber = Integer.parseInt(verseList.get(2)); bookId = Integer.parseInt(verseList.get(1));
                        reference = bookName + " " + chapterNumber + ":" + verseNumber; referenceTextView.setText(reference); verseTextView.setText(verseText); }
                    chapterQuantity = consentManager.getChapterCount(bookId);
                } break;
            // Buttons share with the watermark; the permission callbacks below share without it.
            case R.id.hvzpyrSpeechl: case R.id.sygizeUgrpc: shareVerse(rootLayout, true, "all"); break;
            case R.id.rassesSeems: case R.id.ibycdhGift: shareVerse(rootLayout, true, "fb"); break;
            case R.id.asalmoCraft: case R.id.ddamascWrema: shareVerse(rootLayout, true, "wp"); break;
            case R.id.xprospPerfe: case R.id.zhadadrXhzsg: shareVerse(rootLayout, true, "ig"); break;
            case R.id.jzpbvReins: case R.id.yhedgeYuzsc: startActivity(new Intent(this, HomeActivity.class)); break; } }
    /**
     * Request codes 12 to 15 map to all, fb, wp and ig; denial still shares, the same way as a
     * grant.
     */
    @Override public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        analyticsTracker.logEvent(activeContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12: shareVerse(rootLayout, false, "all"); break;
            case 13: shareVerse(rootLayout, false, "fb"); break;
            case 14: shareVerse(rootLayout, false, "wp"); break;
            case 15: shareVerse(rootLayout, false, "ig"); break; }
    } @Override public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        analyticsTracker.logEvent(activeContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12: shareVerse(rootLayout, false, "all"); break;
            case 13: shareVerse(rootLayout, false, "fb"); break;
            case 14: shareVerse(rootLayout, false, "wp"); break;
            case 15: shareVerse(rootLayout, false, "ig"); break; } }
    /**
     * When the screen was opened from a call, the call flag is cleared and the whole task is
     * closed; otherwise only this activity finishes.
     */
    @Override public void onBackPressed() { super.onBackPressed();
        if (this.origin != null && this.origin.equals("call")) { settingsStore.setCallFlag(getApplicationContext(), false); finishAffinity(); } else finish();
    }
    /**
     * The title bar feature is requested before setContentView.
     */
    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); requestWindowFeature(Window.FEATURE_NO_TITLE); activity = this;
        // Lollipop and later get one layout; older versions get another and lowSdk is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) setContentView(R.layout.whoever_sister);
        else { setContentView(R.layout.stubb_reachin); lowSdk = true; }
        TextView txtPackageName = findViewById(R.id.aroundBeseech); ActionBar actionBar = getSupportActionBar(); settingsStore.applyWindowStyle(activeContext, getWindow());
        rootLayout = findViewById(R.id.izerubbaThose);
        adContainer = findViewById(R.id.wgzsqRuckw);
        verseTextView = findViewById(R.id.ghypocMeoneni);
        referenceTextView = findViewById(R.id.znehelaSlain);
        ImageView imgSharePic = null; TextView txtShareTitle = null;
        // Default ad layout ids match the 150 to 190 dp band and are used until layoutRunnable
        // runs.
        verseTextView.setText(""); referenceTextView.setText(""); txtPackageName.setText(""); txtPackageName.setText(activeContext.getPackageName()); nativeAdLayoutId = R.layout.render_congr; nativeAdInnerLayoutId = R.layout.inhabit_wicked;
        if (actionBar != null) actionBar.hide(); if (analyticsTracker != null) analyticsTracker.logScreenView(this, "After");
        // Ads are skipped when the user has purchased or turned banners off.
        boolean purchaseStatus = preferences.getBoolean("isPurchased", false); boolean noBanner = preferences.getBoolean("noBanner", false);
        // The stored font size falls back to a resource value parsed as an int.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.ajerichIndee))); DeliveMoved.startupTab = 0;
        // The first ad provider to try; each one falls back to the next on failure
        if (settingsStore.isAdEnabled(activeContext) && !noBanner && !purchaseStatus)
            switch (settingsStore.getAdStrategy(activeContext)) {
                // Strategy 0 clears the container and then falls through into case 1, so it also
                // starts the Facebook loader.
                case 0:
                    if (adContainer != null)
                        adContainer.removeAllViews();
                case 1: showFacebookAd(); break;
                case 2: showAdmobNative(); break;
                case 3: showWebAd(); break;
                case 4: showAdmobBanner(); break; }
        // Loaded before the intent is read because the call and no-extras paths take the verse
        // from it.
        verseList = consentManager.getBlessing();
        Bundle bundle = getIntent().getExtras();
        // Intent extras take priority; saved instance state is read only when the intent has no
        // extras.
        if (bundle != null) { origin = bundle.getString("from"); referrer = bundle.getString("ref");
            if (origin != null && origin.equals("call")) { fromCall = true;
                // The background is random when the verse comes from the list; with an empty list
                // the verse fields stay at their defaults.
                if (verseList.size() > 0) { verseText = verseList.get(4); bookName = verseList.get(3); verseNumber = Integer.parseInt(verseList.get(0)); chapterNumber = Integer.parseInt(verseList.get(2)); bookId = Integer.parseInt(verseList.get(1)); backgroundId = settingsStore.getRandomBackgroundId(activeContext); }
                // Runs even when the list was empty, in which case bookId is still 0.
                chapterQuantity = consentManager.getChapterCount(bookId);
            } else { imgSharePic = findViewById(R.id.djeviqBcyz); txtShareTitle = findViewById(R.id.psetterConcer); imgSharePic.setImageResource(lowSdk ? R.drawable.ic_low_image : R.drawable.exceed_fathe); txtShareTitle.setText(R.string.xloftineGreen); verseText = bundle.getString("v_text"); bookName = bundle.getString("b_name"); verseNumber = bundle.getInt("v_number"); chapterNumber = bundle.getInt("c_number"); bookId = bundle.getInt("b_id"); chapterQuantity = bundle.getInt("ChapQuant"); backgroundId = bundle.getInt("imgBg"); }
        } else if (savedInstanceState != null) { verseText = savedInstanceState.getString("v_text"); bookName = savedInstanceState.getString("b_name"); verseNumber = savedInstanceState.getInt("v_number"); chapterNumber = savedInstanceState.getInt("c_number"); bookId = savedInstanceState.getInt("b_id"); chapterQuantity = savedInstanceState.getInt("ChapQuant"); backgroundId = savedInstanceState.getInt("imgBg"); referrer = savedInstanceState.getString("ref");
        } else { fromCall = true;
            // The list is reloaded once when empty; the reads below run only when it holds a verse.
            if (verseList.size() == 0) verseList = consentManager.getBlessing();
            // Same reads as the call path, done only when the list holds a verse.
            if (verseList.size() > 0) { verseText = verseList.get(4); bookName = verseList.get(3); verseNumber = Integer.parseInt(verseList.get(0)); chapterNumber = Integer.parseInt(verseList.get(2)); bookId = Integer.parseInt(verseList.get(1)); backgroundId = settingsStore.getRandomBackgroundId(activeContext); }
            chapterQuantity = consentManager.getChapterCount(bookId); }
        // Book, chapter and verse are joined with no separator: book 1, chapter 12, verse 3 gives
        // the suffix "_1123".
        fileName = (getPackageName() + "_" + bookId + chapterNumber + verseNumber);
        rootLayout.setBackground(settingsStore.getBackgroundDrawable(activeContext, backgroundId)); final Animation fadeIn = AnimationUtils.loadAnimation(activeContext, R.anim.fille_passed); rootLayout.startAnimation(fadeIn);
        // The quoted text is what layoutRunnable measures and shows; the reference reads like
        // "Book 3:16".
        String quotedVerse = "\"" + verseText + "\""; reference = bookName + " " + chapterNumber + ":" + verseNumber;
        // Base size used only until layoutRunnable replaces it.
        verseTextSize = 15;
        // Native ad layouts and verse text size follow the ad container's height in dp
        adContainer.post(layoutRunnable = new Runnable() { @Override public void run() { layoutRunnable = null;
                int adHeightDp = settingsStore.convertDimension(activeContext, adContainer.getHeight());
                // Bands are by container height: 200 dp, for example, falls in the 190 to 250
                // band, picking the abomina_eagle layouts and base size 16.
                if (adHeightDp <= 150) { nativeAdLayoutId = R.layout.galile_thither; nativeAdInnerLayoutId = R.layout.abishai_rewar;
                    verseTextSize = 10;
                } else if (adHeightDp > 150 && adHeightDp <= 190) { nativeAdLayoutId = R.layout.render_congr; nativeAdInnerLayoutId = R.layout.inhabit_wicked;
                    verseTextSize = 14;
                } else if (adHeightDp > 190 && adHeightDp <= 250) { nativeAdLayoutId = R.layout.abomina_eagle; nativeAdInnerLayoutId = R.layout.deliv_mephibo;
                    verseTextSize = 16;
                } else if (adHeightDp > 250 && adHeightDp <= 350) { nativeAdLayoutId = R.layout.senate_these; nativeAdInnerLayoutId = R.layout.speak_which;
                    verseTextSize = 18;
                } else if (adHeightDp > 350 && adHeightDp <= 450) { nativeAdLayoutId = R.layout.theref_afflict; nativeAdInnerLayoutId = R.layout.answer_isyfr;
                    verseTextSize = 22;
                } else if (adHeightDp > 450 && adHeightDp <= 550) { nativeAdLayoutId = R.layout.theref_afflict; nativeAdInnerLayoutId = R.layout.answer_isyfr;
                    verseTextSize = 24;
                } else { verseTextSize = 26; nativeAdLayoutId = R.layout.theref_afflict; nativeAdInnerLayoutId = R.layout.answer_isyfr; } verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settingsStore.getScaledTextSize(verseTextSize, quotedVerse));
                // The text is set only after sizing, so it first appears at its final size with
                // the fade-in.
                Animation verseAnim = AnimationUtils.loadAnimation(activeContext, R.anim.fille_passed); verseTextView.startAnimation(verseAnim); verseTextView.setText(quotedVerse); referenceTextView.setText(reference); } });
        // Tapping the verse or its reference opens the chapter at that verse.
        verseTextView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                settingsStore.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1); } });
        referenceTextView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { settingsStore.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1); } }); }
    /**
     * Releases every ad object and WebView that may exist and removes both posted runnables so
     * none runs after destruction.
     */
    @Override public void onDestroy() { super.onDestroy();
        if (admobNativeAd != null) admobNativeAd.destroy(); if (admobBanner != null) admobBanner.destroy(); if (webView != null) webView.destroy();
        if (adContainer != null && refreshRunnable != null) adContainer.removeCallbacks(refreshRunnable);
        if (adContainer != null && layoutRunnable != null) adContainer.removeCallbacks(layoutRunnable);
        // The Facebook ad is destroyed and unregistered, then nulled so later calls skip it.
        if (adContainer != null) adContainer.removeAllViews(); if (facebookAd != null) { facebookAd.destroy(); facebookAd.unregisterView(); facebookAd = null; }
        if (facebookAdLayout != null) { facebookAdLayout.removeAllViews(); facebookAdLayout = null; } if (facebookListener != null) facebookListener = null;
        if (facebookMediaView != null) facebookMediaView.destroy(); if (adMediaView != null) adMediaView.destroy();
    } @Override public void onPause() { if (settingsStore.isAdEnabled(activeContext) && webView != null) webView.onPause();
        if (admobBanner != null) admobBanner.pause();
        // The pending layout runnable is removed so it does not run while paused; onResume posts it again.
        if (adContainer != null && layoutRunnable != null) adContainer.removeCallbacks(layoutRunnable); super.onPause();
    } @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this); }
    /**
     * Builds the font scale from the stored size: fontSize 5 gives "1.5f", parsed as 1.5.
     */
    @Override public void onResume() { String dimen = "1." + fontSize + "f";
        settingsStore.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(dimen));
        if (admobBanner != null) admobBanner.resume(); if (settingsStore.isAdEnabled(activeContext) && webView != null) webView.onResume();
        // A layout runnable still pending after a pause is posted again, so sizing runs once the
        // view is laid out.
        if (adContainer != null && layoutRunnable != null) { adContainer.removeCallbacks(layoutRunnable); adContainer.post(layoutRunnable); }
        super.onResume(); preferences.edit().putString("ExtraData", "").apply(); // a toolbar shortcut that opened this screen is done with
    } @Override protected void onSaveInstanceState(@NonNull Bundle outState) { super.onSaveInstanceState(outState);
        // Stores the verse fields under the same keys that onCreate reads back when the intent has
        // no extras.
        outState.putInt("ChapQuant", chapterQuantity); outState.putString("v_text", verseText); outState.putString("b_name", bookName); outState.putInt("v_number", verseNumber); outState.putInt("c_number", chapterNumber); outState.putInt("b_id", bookId); outState.putInt("imgBg", backgroundId); outState.putString("ref", referrer);
    } @Override public void onStart() { super.onStart(); } @Override public void onStop() { super.onStop(); }
}
