/*
 * Shows a web page named by the intent extra "whoUrl". onCreate picks a custom action-bar title
 * from that value, configures the WebView, and loads a resource base URL plus the value and a
 * trailing slash. When the device is offline or no value was given, it shows a message instead. A
 * chrome client cancels every JavaScript dialog and drives the progress bar. A view client tracks
 * load errors in hasError to hide the view, and hands mail, phone, SMS and map links to other
 * apps. Back walks the WebView history before leaving, and pause, resume and destroy are forwarded
 * to the WebView.
 */
package bible.reading.conficovert;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import bible.reading.BaseActivity;
import bible.reading.DeliveMoved;
import bible.reading.R;

/**
 * Activity that shows a web page chosen by the launching intent.
 */
public class FilledBlessin extends BaseActivity {
    /**
     * Set by onReceivedError and cleared at each page start; onPageFinished reads it to decide
     * whether the WebView stays visible.
     */
    private boolean hasError;
    private TextView titleView;
    private WebView webView;
    /**
     * The intent's "whoUrl" value; stays null when there are no extras or no such key, and a null
     * value skips the page load.
     */
    private String url;

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; only when no earlier page remains does
        // the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate assigns activeContext and opens or prepares the database; the
        // settingsStore calls below pass activeContext, so this must run first.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.peopl_candle);
        //A progress bar that is shown when a page is loading
        final ProgressBar progressBar = findViewById(R.id.sdtbjGathe);
        // Hidden until onPageStarted shows it; onPageFinished hides it again.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        //WebView that shows the page
        webView = findViewById(R.id.ahandleSackclo);

        settingsStore.applyWindowStyle(activeContext, getWindow());
        // Action Bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // titleView is assigned only in this branch, when the theme supplies an action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.sparrow_embrac, null);
            titleView = customView.findViewById(R.id.echristHouseh);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }


        DeliveMoved.startupTab = 0;

        //Get the page to load from the launching intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("whoUrl");
            if (url != null) {
                // Default title; "vid" and "str" pick their own strings and any other value keeps
                // this one, so "abc" shows the default title yet still loads as a path segment.
                int titleId = R.string.hcorrupTurns;
                switch (url) {
                    case "vid":
                        titleId = R.string.vpatienKeziz;
                        break;

                    case "str":
                        titleId = R.string.wrkbmqFortiet;
                        break;
                }

                // The raw url value is logged as the screen name.
                if (analyticsTracker != null) analyticsTracker.logScreenView(this, url);

                titleView.setText(this.getResources().getString(titleId));
            }
        }

        // Hardware layer from KitKat onward, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Update the progress bar
                progressBar.setProgress(progress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the result and returning true suppresses the dialog, so page scripts
                // never get user input from alert, confirm or prompt.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                result.cancel();
                return true;
            }


        });

        // JavaScript and DOM storage are on, while opening windows automatically and
        // multiple-window support are off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Only the flag is set here; hiding the view waits for onPageFinished.
                hasError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing the flag at each start keeps an error on one page from hiding the next
                // page.
                hasError = false;

                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // A failed load makes the view invisible rather than gone, so its layout space is
                // kept; the next error-free finish shows it again.
                if (hasError) {
                    // Error happened. Hide the web view if it hasn't been hidden
                    if (webView.getVisibility() != View.INVISIBLE) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String theUrl) {
                // The scheme checks are independent; any match sets handled so the WebView skips
                // the URL, and every other URL returns false and loads in place.
                boolean handled = false;

                // email
                if (MailTo.isMailTo(theUrl)) {
                    // A missing address, subject or body becomes an empty string, so the send
                    // intent never carries null extras.
                    MailTo mailTo = MailTo.parse(theUrl);
                    String to = mailTo.getTo() != null ? mailTo.getTo() : "";
                    String subject = mailTo.getSubject() != null ? mailTo.getSubject() : "";
                    String body = mailTo.getBody() != null ? mailTo.getBody() : "";
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(Intent.EXTRA_TEXT, body);
                    i.setType("message/rfc822");
                    try {
                        // A chooser lets the user pick a mail app; if none exists, the error is
                        // printed and the link still counts as handled.
                        startActivity(Intent.createChooser(i, "Send email using:"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                if (theUrl.startsWith("tel:")) {
                    // tel: links open the dialer with the number filled in rather than placing a
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(theUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                // sms: and smsto: links go unchanged to a view intent.
                if ((theUrl.startsWith("sms:"))
                        || (theUrl.startsWith("smsto:"))) {
                    String uri = "";

                    uri = theUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                if (theUrl.startsWith("whatsapp:")) {

                    // whatsapp: links are marked handled so the WebView skips them, and nothing is
                    // launched.
                    handled = true;
                }
                if (theUrl.startsWith("map:")) {
                    String inUri = theUrl;
                    String finalUri = "";

                    finalUri = "http://maps.google.com/maps?q=";

                    // Drops the four-character "map:" prefix and appends the rest as the query, so
                    // "map:Zion" ends in "q=Zion".
                    finalUri = finalUri + inUri.substring(4);

                    Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(finalUri));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Loads only when online and a url extra exists; for example "vid" becomes the resource
        // base string followed by "vid/".
        if (settingsStore.isOnline(activeContext) && url != null) {
            // Load the URL into the WebView
            String theUrl = activeContext.getResources().getString(R.string.rlaadanMoses)
                    + url + "/";
            webView.loadUrl(theUrl);
        } else {
            // Otherwise a long message is shown over the content view and the WebView stays empty.
            String message = String.valueOf(getResources().getText(R.string.rvigilanFought));
            settingsStore.showMessage(activeContext,
                    findViewById(android.R.id.content), message, "LONG", 0);
        }
    } //onCreate


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources when the activity ends.
            webView.destroy();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity directly; other items go only to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView is forwarded only when settingsStore reports the device online.
        if (settingsStore.isOnline(activeContext)) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Like onPause, resuming the WebView is gated on the same online check.
        if (settingsStore.isOnline(activeContext)) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }


}
