/*
 * Shows one chapter of verses and lets the reader mark, bookmark, annotate, copy, share and hear
 * them, and move between chapters and books. Rows come from a CursorLoader with id 112 and are
 * drawn by an anonymous VerseCursorAdapter that adds commentary, notes and subheadings; most edits
 * end by restarting that loader so rows repaint from the database. Speech uses a static engine
 * reference, and an utterance listener keeps ttsReady, speechPosition and verseCount in step. A
 * verse chosen for marking reaches the bottom-sheet click handler through shared preferences, and
 * the banner area is filled by an ad waterfall that ends in a WebView page.
 */
package bible.reading.conficovert;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import adapters.VerseCursorAdapter;

import bible.reading.HomeActivity;
import bible.reading.BaseActivity;
import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.util.BibleContentProvider;
import bible.reading.util.SettingsActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialogs.ChapterDialog;
import dialogs.DisplayHelper;
import notes.NoteController;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import storage.LinkMethodHelper;
import storage.SwipeGestureListener;

/**
 * Activity for a single chapter. It is the SearchView's text listener for filtering the visible
 * verses and the callback for the verse loader, so onCreateLoader, onLoadFinished and
 * onLoaderReset all serve loader 112.
 */
public class AccordiShould extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, so the engine outlives this instance and is shared with the next one. A
	 * SoftReference can be cleared by the collector at any time, so each use checks both the
	 * reference and get() for null, and startSpeech shuts an earlier engine down before replacing
	 * it.
	 */
	private static SoftReference<TextToSpeech> ttsReference;
	/**
	 * Set by an orientation change in onCreate, by onRestart and by onNewIntent; while it is true,
	 * onResume skips the rate prompt.
	 */
	private boolean recreated;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished knows whether the
	 * current banner page load failed.
	 */
	private boolean pageError;
	private AppCompatActivity activity;
	/**
	 * Rate and pitch are read as whole-number preferences in tenths and turned into engine factors
	 * in startSpeech.
	 */
	private double speechRate;
	private double speechPitch;
	private NativeAdView admobNativeView;
	private Menu optionsMenu;
	private RelativeLayout loadingLayout;
	private LinearLayout controlsLayout;
	private LinearLayout bannerContainer;
	private LinearLayout facebookAdView;
	private BottomSheetDialog colorSheet;
	private VerseCursorAdapter.VerseViewHolder holder;
	private ViewGroup contentRoot;
	private ListView listView;
	private ProgressDialog progressDialog;
	private VerseCursorAdapter verseAdapter;
	private Dialog exitDialog;
	private TextView titleView;
	private TextView emptyView;
	private FilterQueryProvider verseFilter;
	private NativeBannerAd facebookBannerAd;
	private ImageView soundButton;
	private NativeAdLayout facebookAdLayout;
	private ImageView commentsButton;
	private NativeAd admobNativeAd;
	private AdView admobBanner;
	private ImageView notesButton;
	private WebView bannerWebView;
	private ImageView numbersButton;
	private UtteranceProgressListener utteranceProgressListener;
	private Cursor cursor;
	private Runnable runnable;
	private int bookId;
	private int chapterNumber;
	private int chapterCount;
	private int bookNumber;
	private int targetVerse;
	private int dailyMode;
	/**
	 * Cursor position from which speakChapter resumes. 0 means the start of the chapter, which is
	 * preceded by the spoken book and chapter header.
	 */
	private int speechPosition;
	private int bookTotal;
	/**
	 * Row count of the chapter cursor at the last speakChapter call; onDone compares
	 * speechPosition with it to detect the end of the chapter.
	 */
	private int verseCount;
	private int accentColor;
	private int backgroundColor;
	private int highlightColor;
	private int textColor;
	private int subheadingColor;
	private int backgroundImageId;
	/**
	 * Night mode value passed to AppCompatDelegate. The toggle in onOptionsItemSelected uses 1 for
	 * light and 2 for dark, and getView also uses 2 to change the colors of marked rows.
	 */
	private int modeType;
	private int fontSize;
	private String bookName;
	private String audioLanguage;
	private String audioVoice;
	private String referer;
	/**
	 * Becomes true once the engine reports success in startSpeech. releaseTts and onError clear
	 * it, so the next play request builds a new engine instead of speaking.
	 */
	private boolean ttsReady;
	/**
	 * True while the search view is expanded or holds text. speakChapter and speakVerse refuse to
	 * speak during that time, since the list then shows filtered rows.
	 */
	private boolean searching;
	private boolean showComments;
	private boolean showNotes;
	private boolean showNumbers;
	/**
	 * These three flags record whether a singleton dialog helper was opened, so onPause, onStop
	 * and onDestroy call release() only on helpers that were used.
	 */
	private boolean fontDialogOpened;
	private boolean noteDialogOpened;
	private boolean chapterDialogOpened;
	private boolean isPurchased;
	/**
	 * Position in the ad waterfall. It starts at 1 and grows as providers fail or are skipped, and
	 * each loader method switches to the WebView banner once it exceeds 6.
	 */
	private int adStage = 1;
	/**
	 * Cursor columns bound by the adapter, paired with toViews: "numero" goes to the first view id
	 * and "texto" to the second.
	 */
	private final String[] fromColumns = { "numero", "texto" };
	private final int[] toViews = { R.id.obittePrese, R.id.aposteriChris };
	/**
	 * Posts the delayed message in onNewIntent; onPause and onDestroy remove that runnable through
	 * it.
	 */
	private final WeakHandler handler = new WeakHandler(this);
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int first, int count, int total) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * Moves the waterfall one step. The loaders call it before trying another provider, which
	 * limits the retries to the stages up to 6.
	 */
	private void advanceAdStage() {
		adStage++;
	}

	/**
	 * Halts current speech but keeps the engine and ttsReady, so the next play press speaks at
	 * once. speechPosition is left as it is, so a chapter reading resumes where the listener's
	 * count stopped.
	 */
	private void stopSpeech() {
		if (ttsReference != null && ttsReference.get() != null) {
			ttsReference.get().stop();
		}
	}

	/**
	 * Flips one display option (1 comments, 2 notes, 3 verse numbers) and updates its button tint,
	 * its menu title and its stored preference. It then rebuilds the adapter so that getView sees
	 * the new flags.
	 */
	private void toggleSetting(int action) {
		emptyView.setVisibility(View.GONE);
		MenuItem commentsItem = null;
		MenuItem notesItem = null;
		MenuItem numbersItem = null;
		// optionsMenu stays null until onCreateOptionsMenu has run, so menu titles are only
		// updated once the menu exists.
		if (optionsMenu != null) {
			commentsItem = optionsMenu.findItem(R.id.comen);
			notesItem = optionsMenu.findItem(R.id.note);
			numbersItem = optionsMenu.findItem(R.id.numbers);
		}
		switch (action) {
		case 1:
			if (showComments) {
				showComments = false;
				commentsButton.setColorFilter(this.getResources().getColor(R.color.fjcriqUcyme));
				if (commentsItem != null)
					commentsItem.setTitle(getResources().getString(R.string.lcreepiQiefd));
			} else {
				showComments = true;
				commentsButton.setColorFilter(this.getResources().getColor(R.color.wbitterlWcgex));
				if (commentsItem != null)
					commentsItem.setTitle(getResources().getString(R.string.hcounseLevites));
			}
			preferences.edit().putBoolean("showComments", showComments).apply();
			break;
		case 2:
			// Notes cannot be toggled while no note is stored. The message is shown and the switch
			// ends, but the list is still rebuilt below.
			if (consentManager.getNotesCursor().getCount() == 0) {
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.hmolochRebell)), "LONG", 2);
				break;
			}
			if (showNotes) {
				showNotes = false;
				notesButton.setColorFilter(this.getResources().getColor(R.color.fjcriqUcyme));
				if (notesItem != null)
					notesItem.setTitle(getResources().getString(R.string.trespectPriso));
			} else {
				showNotes = true;
				notesButton.setColorFilter(this.getResources().getColor(R.color.wbitterlWcgex));
				if (notesItem != null)
					notesItem.setTitle(getResources().getString(R.string.upcbjuBrazen));
			}
			preferences.edit().putBoolean("showNotes", showNotes).apply();
			break;
		case 3:
			if (showNumbers) {
				showNumbers = false;
				numbersButton.setColorFilter(this.getResources().getColor(R.color.fjcriqUcyme));
				if (numbersItem != null)
					numbersItem.setTitle(getResources().getString(R.string.slewdnSpewed));
			} else {
				showNumbers = true;
				numbersButton.setColorFilter(this.getResources().getColor(R.color.wbitterlWcgex));
				if (numbersItem != null)
					numbersItem.setTitle(getResources().getString(R.string.xapostlSuffe));
			}
			preferences.edit().putBoolean("showNumbers", showNumbers).apply();
			break;
		}
		// A new adapter is needed because createVerseAdapter captures the three flags as
		// arguments. The filter provider is attached again because the old adapter held it, and
		// the loader restart fills the new adapter, which starts with no cursor.
		listView.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));
		verseAdapter.setFilterQueryProvider(verseFilter);
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
		// Scrolling is delegated to settingsStore with the value 650.
		settingsStore.scrollListTo(listView, 650);
		verseAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the legacy parameter map for speak and playSilence. The utterance id set here is what
	 * the progress listener receives, which lets onDone tell the "Chapter", "Verse", "Header" and
	 * "Silence" items apart.
	 */
	private HashMap<String, String> utteranceParams(String id) {
		HashMap<String, String> params = new HashMap<>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
		return params;
	}

	/**
	 * Creates a new speech engine and speaks once it initializes: mode 1 reads the adapter's
	 * chapter cursor through speakChapter, mode 2 reads the given verse through speakVerse, and
	 * any other mode only closes the progress dialog. Initialization is asynchronous, so the
	 * engine settings and the first reading happen inside the callback, and the progress dialog
	 * stays up until the listener reports a start, a range or a finished item.
	 */
	private void startSpeech(int mode, String verseText, String verseNumber) {
		progressDialog = new ProgressDialog(activeContext);
		// An empty verse number means a chapter reading and selects the first title; any verse
		// number selects the second.
		if (verseNumber == null || verseNumber.equals("")) {
			progressDialog.setTitle(getResources().getString(R.string.uleastSixth));
		} else {
			progressDialog.setTitle(getResources().getString(R.string.bbenaiaAlready));
		}
		progressDialog.setMessage(getResources().getString(R.string.aawareNetwor));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		if (activity != null && !activity.isFinishing()) {
			progressDialog.show();
		}
		SharedPreferences shar = PreferenceManager.getDefaultSharedPreferences(this);
		audioLanguage = shar.getString("pref_audio_lang", getString(R.string.lcaughtMaasei));
		audioVoice = shar.getString("pref_audio_voices", null);
		// Stored values are tenths. A stored 0 means unset and falls back to rate 1.1 and pitch
		// 0.8, while a stored 15 gives rate 1.5 and a stored 12 gives pitch 1.2.
		speechRate = shar.getInt("pref_audio_speed", 0);
		speechPitch = shar.getInt("pref_audio_voice", 0);

		speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10f;
		speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10f;

		// An engine left from an earlier start is shut down before it is replaced.
		releaseTts();
		// The init callback reads the static reference, so it acts on whatever engine the
		// reference holds when initialization completes. The engine is built on the application
		// context and requests the engine package named in the last argument.
		ttsReference = new SoftReference<>(new TextToSpeech(getApplicationContext(), status -> {
			if (status == TextToSpeech.SUCCESS) {
				try {
					if (ttsReference != null && ttsReference.get() != null) {
						// The language code comes from the stored preference, or from the string
						// resource default when none is stored.
						ttsReference.get().setLanguage(new Locale(audioLanguage));
						ttsReference.get().setPitch((float) speechPitch);
						ttsReference.get().setSpeechRate((float) speechRate);
					}
					// Voice selection needs API 21. Earlier versions keep only the language, pitch
					// and rate set above.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// The saved voice is a semicolon-separated record. Field 0 is the voice
						// name, field 1 a locale such as "en_US" split on the underscore, fields 2
						// and 3 are quality and latency as integers, and field 4 is the network
						// flag. Field 5 is a feature list with one wrapping character at each end,
						// so "[a,b]" becomes the set {a, b}.
						if (audioVoice != null && audioVoice.contains(";") && audioVoice.length() > 1) {
							String[] bBuckets = audioVoice.split(";");
							if (bBuckets.length > 1) {
								String[] locBuckets = bBuckets[1].split("_");
								String featureSet = bBuckets[5].substring(1, bBuckets[5].length() - 1);
								String[] featureBuckets = featureSet.split(",");
								Set<String> features = new HashSet<>(Arrays.asList(featureBuckets));
								// A gender word found in the voice name is added to the feature
								// set before the Voice is built.
								if (bBuckets[0].contains("male")) {
									features.add("male");
								} else if (bBuckets[0].contains("female")) {
									features.add("female");
								}
								Voice speechVoice = new Voice(bBuckets[0], new Locale(locBuckets[0], locBuckets[1]), Integer.parseInt(bBuckets[2]), Integer.parseInt(bBuckets[3]), Boolean.parseBoolean(bBuckets[4]), features);
								if (ttsReference != null && ttsReference.get() != null) {
									ttsReference.get().setVoice(speechVoice);
								}
							}
						}
					}
					// Marks the engine usable before the first reading, so later play presses go
					// straight to speakChapter or speakVerse.
					ttsReady = true;
					if (mode == 1) {
						speakChapter(verseAdapter.getCursor());
					} else if (mode == 2) {
						speakVerse(verseText, verseNumber);
					} else {
						progressDialog.dismiss();
					}
				} catch (NullPointerException ignored) {
				}
			} else if (status == TextToSpeech.ERROR) {
				ttsReady = false;
				progressDialog.dismiss();
				Toast.makeText(activity, getResources().getStringArray(R.array.xcitiesAuthor)[0], Toast.LENGTH_LONG).show();
			}
		}, "com.google.android.tts"));

		// The listener is set on the same new engine. It closes the progress dialog once speech
		// begins, and it keeps speechPosition in step with finished chapter verses.
		if (ttsReference.get() != null) {
			ttsReference.get().setOnUtteranceProgressListener(utteranceProgressListener = new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					progressDialog.dismiss();
				}

				@Override
				public void onDone(String utteranceId) {
					progressDialog.dismiss();
					// The counter grows on every finished verse of a chapter reading and goes back
					// to 0 once it has reached the chapter's verse count (at the pause after the
					// last verse) or when a single-verse reading ends. speakChapter uses it as the
					// cursor position to resume from.
					if (speechPosition == verseCount || utteranceId.equals("Verse")) {
						// The tint change is posted to the list's UI thread, because the engine
						// calls this listener from its own thread.
						listView.post(() -> {
							try {
								soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
							} catch (Exception ignored) {
							}
						});
						speechPosition = 0;
					} else if (utteranceId.equals("Chapter")) {
						speechPosition++;
					}
				}

				// An utterance error clears the engine's readiness and resets the chapter position
				// to 0, so the next play press rebuilds the engine through startSpeech.
				@Override
				public void onError(String utteranceId) {
					speechPosition = 0;
					ttsReady = false;
					progressDialog.dismiss();
					Toast.makeText(activity, getResources().getStringArray(R.array.xcitiesAuthor)[0], Toast.LENGTH_LONG).show();
				}

				// A range callback means words are being spoken, so it also closes the progress
				// dialog.
				@Override
				public void onRangeStart(String utteranceId, int start, int end, int frame) {
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Tries an AdMob native ad in the banner container. If AdMob is on but the provider setting
	 * isn't 1, it goes to loadAdmobBanner at the same stage; if AdMob is off or the container is
	 * missing, it advances the stage and tries Facebook native. A worked chain where every request
	 * fails, starting at stage 1: native fails (2), banner fails (3), Facebook fails (4), native
	 * fails (5), banner fails (6), Facebook fails (7), and the next call finds 7 above 6 and loads
	 * the WebView banner.
	 */
	@SuppressLint("InflateParams")
	private void loadAdmobNative() {
		if (adStage <= 6) {
			// The AdMob path only runs when DeliveMoved.admobEnabled is set and the container exists;
			// otherwise the stage advances and the Facebook native ad is tried.
			if (DeliveMoved.admobEnabled && bannerContainer != null) {
				if (settingsStore.getAdProvider(activeContext) == 1) {
					AdLoader.Builder builder = new AdLoader.Builder(activeContext, getString(R.string.sjephtBriers));
					builder.forNativeAd(nativeAd -> {
						// The loaded ad is shown only while this activity is alive and not
						// restarting for a configuration change; otherwise it is destroyed at the
						// end of the lambda. isDestroyed needs API 17, so older devices skip that
						// part of the check.
						if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isDestroyed() : true) && !isFinishing() && !isChangingConfigurations()) {
							// Any previously shown native ad is passed to destroy() before the new one
							// replaces it.
							if (admobNativeAd != null) {
								admobNativeAd.destroy();
							}
							admobNativeAd = nativeAd;
							admobNativeView = (NativeAdView) getLayoutInflater().inflate(R.layout.altar_mingled, null);
							settingsStore.populateNativeAd(nativeAd, admobNativeView, false);
							bannerContainer.removeAllViews();
							bannerContainer.addView(admobNativeView);
							return;
						}
						nativeAd.destroy();
					});
					VideoOptions videoOptions = new VideoOptions.Builder()
						.setStartMuted(true)
						.build();
					builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
					AdListener adListener = new AdListener() {

						@Override
						public void onAdClicked() {
							analyticsTracker.logEvent(activeContext, "Admob", "Native", "Click");
						}

						@Override
						public void onAdClosed() {
							analyticsTracker.logEvent(activeContext, "Admob", "Native", "Closed");
						}

						// A failed native request removes its view, logs the error and moves one
						// stage on to the AdMob banner.
						@Override
						public void onAdFailedToLoad(LoadAdError errorCode) {
							bannerContainer.removeView(admobNativeView);
							analyticsTracker.logEvent(activeContext, "Admob", "Native", "Error: " + errorCode);
							advanceAdStage();
							loadAdmobBanner();
						}
					};
					builder
						.withAdListener(adListener)
						.build()
						.loadAd(adRequestBuilder.build());
				} else {
					loadAdmobBanner();
				}
			} else {
				advanceAdStage();
				loadFacebookNative();
			}
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Queues the chapter for speech from speechPosition. A fresh start first says the book name
	 * and chapter number followed by a one-second pause. Each row then adds its subheading with a
	 * 900 ms pause and its text under the "Chapter" id with an 800 ms pause. Only the "Chapter"
	 * items advance the listener's counter, so headers, subheadings and pauses don't shift the
	 * resume point. Example: after two of five verses finish, a stop leaves speechPosition at 2,
	 * and the next call resumes at row 2 without the header.
	 */
	private void speakChapter(Cursor cursor) {
		if (analyticsTracker != null) {
			analyticsTracker.logEvent(activeContext, "Chapter", "TTS", bookName + " " + chapterNumber);
		}
		if (ttsReady && !searching) {
			if (ttsReference != null && ttsReference.get() != null) {
				HashMap<String, String> chapterId = utteranceParams("Chapter");
				HashMap<String, String> headerId = utteranceParams("Header");
				HashMap<String, String> pauseId = utteranceParams("Silence");
				if (settingsStore.isTtsAvailable(activeContext)) {
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.oafraidHeads)), "SHORT", 4);
				}
				soundButton.setColorFilter(getResources().getColor(R.color.oissueFilthi));
				if (speechPosition == 0) {
					ttsReference.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerId);
					ttsReference.get().playSilence(1000, TextToSpeech.QUEUE_ADD, pauseId);
				}
				if (cursor != null && !cursor.isClosed()) {
					// verseCount is refreshed from the cursor on each call, so onDone compares
					// against the chapter being read now.
					verseCount = cursor.getCount();
					if (cursor.moveToPosition(speechPosition)) {
						do {
							// The verse number column holds text. It is parsed to look up the
							// subheading stored for the book number, chapter and verse.
							int numVer = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
							String heading = consentManager.getSubheading(bookNumber, chapterNumber, numVer);
							if (heading != null && !heading.equals("")) {
								ttsReference.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
								ttsReference.get().playSilence(900, TextToSpeech.QUEUE_ADD, pauseId);
							}
							String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
							if (verseText != null && !verseText.equals("")) {
								ttsReference.get().speak(verseText, TextToSpeech.QUEUE_ADD, chapterId);
								ttsReference.get().playSilence(800, TextToSpeech.QUEUE_ADD, pauseId);
							}
						} while (cursor.moveToNext());
					}
					ttsReference.get().speak(null, TextToSpeech.QUEUE_FLUSH, chapterId);
				}
			}
		} else {
			Toast.makeText(activity, getResources().getStringArray(R.array.xcitiesAuthor)[0], Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops and shuts down the shared engine and drops the reference, so the next play request
	 * goes through startSpeech and builds a new engine. ttsReady is cleared even when no engine is
	 * left, and the sound button returns to its idle tint.
	 */
	private void releaseTts() {
		ttsReady = false;
		if (ttsReference != null && ttsReference.get() != null) {
			ttsReference.get().stop();
			ttsReference.get().shutdown();
			ttsReference = null;
		}
		if (utteranceProgressListener != null) {
			utteranceProgressListener = null;
		}
		if (soundButton != null) {
			soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
		}
	}

	/**
	 * Tries a Facebook native banner ad when the device is online, Facebook ads are on and the
	 * container exists; otherwise it advances the stage and goes to AdMob native. A load error
	 * also advances the stage and goes to AdMob native. A successful load inflates the ad layout
	 * into the host view found by id and registers the ad's icon, texts and button for clicks.
	 */
	private void loadFacebookNative() {
		if (adStage <= 6) {
			// Facebook loading needs a ready network, DeliveMoved.facebookAdsEnabled and the
			// container; otherwise the stage advances and AdMob native is tried.
			if (settingsStore.isOnline(this) && DeliveMoved.facebookAdsEnabled && bannerContainer != null) {
				facebookBannerAd = new NativeBannerAd(activeContext, getString(R.string.wprinciShimei));
				NativeAdListener nativeAdListener = new NativeAdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						// Native ad failed to load
						analyticsTracker.logEvent(activeContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
						bannerContainer.removeView(facebookAdView);
						advanceAdStage();
						loadAdmobNative();
					}

					@Override
					public void onAdLoaded(Ad nativeAd) {
						// Native ad is loaded and ready to be displayed
						if (facebookBannerAd == null) {
							// When the ad object is gone, the fallback to AdMob native runs
							// without advancing the stage.
							analyticsTracker.logEvent(activeContext, "Facebook", "Native", "Error: null onAdLoaded");
							bannerContainer.removeView(facebookAdView);
							loadAdmobNative();
							return;
						}

						// Any earlier registration is undone before the ad views are rebuilt and
						// registered again below.
						facebookBannerAd.unregisterView();

						facebookAdLayout = findViewById(R.id.ebaptizAsije);

						if (facebookAdLayout != null) {
							facebookAdLayout.setVisibility(View.VISIBLE);
							LayoutInflater inflater = LayoutInflater.from(AccordiShould.this);
							facebookAdView = (LinearLayout) inflater.inflate(R.layout.canaa_plague, facebookAdLayout, false);
						}

						if (facebookAdView == null || facebookAdLayout == null) {
							// Without the host layout or the inflated ad view there is nothing to
							// fill, so the loaded ad stays unshown.
							return;
						}
						facebookAdLayout.addView(facebookAdView);

						MediaView nativeAdIcon = facebookAdView.findViewById(R.id.jmarriLodged);
						TextView nativeAdTitle = facebookAdView.findViewById(R.id.hseparatFourth);
						TextView nativeAdSocialContext = facebookAdView.findViewById(R.id.jgadareBalaam);
						Button nativeAdCallToAction = facebookAdView.findViewById(R.id.aissachMingle);

						// Set the Text.
						nativeAdTitle.setText(facebookBannerAd.getAdvertiserName());
						nativeAdSocialContext.setText(facebookBannerAd.getAdBodyText());
						nativeAdCallToAction.setText(facebookBannerAd.getAdCallToAction());

						// Add the AdChoices icon
						LinearLayout adOptionsContainer = findViewById(R.id.pozukbRenown);
						// The AdChoices icon goes to index 0 of its own container after that
						// container is cleared, so a repeated load doesn't stack icons.
						AdOptionsView adOptionsView = new AdOptionsView(AccordiShould.this, facebookBannerAd, facebookAdLayout);
						adOptionsView.setIconColor(ContextCompat.getColor(activeContext, R.color.wbitterlWcgex));
						adOptionsView.setSingleIcon(true);
						adOptionsView.setIconSizeDp(14);
						adOptionsContainer.removeAllViews();
						adOptionsContainer.addView(adOptionsView, 0);

						// Register the icon, texts and CTA button to listen for clicks.
						List<View> clickableViews = new ArrayList<>();
						clickableViews.add(nativeAdIcon);
						clickableViews.add(nativeAdTitle);
						clickableViews.add(nativeAdSocialContext);
						clickableViews.add(nativeAdCallToAction);
						facebookBannerAd.registerViewForInteraction(facebookAdView, nativeAdIcon, clickableViews);
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Native ad clicked
						analyticsTracker.logEvent(activeContext, "Facebook", "Native", "Click");
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}

					@Override
					public void onMediaDownloaded(Ad ad) {
					}
				};
				// Request an ad
				facebookBannerAd.loadAd(
					facebookBannerAd.buildLoadAdConfig()
						.withAdListener(nativeAdListener)
						.build());

			} else {
				advanceAdStage();
				loadAdmobNative();
			}
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Adds an AdMob banner, sized by settingsStore, to the centered container and requests an ad.
	 * A failure removes the banner, advances the stage and goes to Facebook native. When AdMob is
	 * off or the container is missing, it goes to Facebook native without advancing, and that
	 * method advances the stage itself if it cannot load.
	 */
	private void loadAdmobBanner() {
		if (adStage <= 6) {
			if (DeliveMoved.admobEnabled && bannerContainer != null) {
				admobBanner = new AdView(activeContext);
				admobBanner.setAdSize(settingsStore.getAdSize(activeContext, activity));
				admobBanner.setAdUnitId(getString(R.string.udovesSobri));

				bannerContainer.setGravity(Gravity.CENTER);
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

				// The banner view is added before loading, so it already holds its place in the
				// container. The listener is set after loadAd is called.
				bannerContainer.addView(admobBanner);
				admobBanner.loadAd(adRequestBuilder.build());

				admobBanner.setAdListener(new AdListener() {
					@Override
					public void onAdClicked() {
						analyticsTracker.logEvent(activeContext, "Admob", "Banner", "Click");
					}

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdClosed() {
						analyticsTracker.logEvent(activeContext, "Admob", "Banner", "Closed");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError errorCode) {
						bannerContainer.removeView(admobBanner);
						analyticsTracker.logEvent(activeContext, "Admob", "Banner", "Error: " + errorCode);
						advanceAdStage();
						loadFacebookNative();
					}
				});
			} else {
				loadFacebookNative();
			}
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Shows a web page banner in the layout's WebView when the device is online. When offline, or
	 * when the view is missing, nothing is loaded. The page address is a string resource followed
	 * by "a/", the package name and ".banner.html".
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebBanner() {
		if (settingsStore.isOnline(this)) {
			bannerWebView = findViewById(R.id.jeglonMeshele);
			if (bannerWebView != null) {
				bannerWebView.setVisibility(View.VISIBLE);
				// Hardware layers are used from KitKat on and software layers before it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				WebSettings webSettings;
				webSettings = bannerWebView.getSettings();
				// Third-party cookie acceptance per WebView exists only from Lollipop, so older
				// versions skip it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
				}
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);
				bannerWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						pageError = false;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Any error reported during this load hides the WebView instead of showing
						// a broken page; a clean load shows it again.
						if (pageError) {
							bannerWebView.setVisibility(View.INVISIBLE);
						} else {
							bannerWebView.setVisibility(View.VISIBLE);
						}
					}

					// A link with an http, https or market scheme that is not a banner page opens
					// through settingsStore.openUrl, and the WebView stays where it is. Returning
					// false lets banner pages and links with other schemes load inside the
					// WebView. For example, an https page ending in ".html" opens outside, while
					// one ending in ".banner.html" loads inside.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
							if (!url.endsWith(".banner.html")) {
								settingsStore.openUrl(activeContext, url);
								return true;
							}
						}
						return false;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						pageError = true;
					}
				});
				bannerWebView.loadUrl((getResources().getString(R.string.rlaadanMoses)) + "a/" + getPackageName() + ".banner.html");
			}
		}

	}

	/**
	 * Hides the loading overlay for any result, then moves the new cursor to its first row and
	 * swaps it into the adapter. swapCursor hands back the old cursor without closing it, which
	 * leaves its lifetime to the loader that delivered it.
	 */
	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
		loadingLayout.setVisibility(View.INVISIBLE);
		if (data == null || data.isClosed()) return;
		data.moveToFirst();
		verseAdapter.swapCursor(data);
	}

	/**
	 * Opens the next or previous chapter as a new instance of this activity, after dismissing the
	 * color sheet and stopping speech. Past the last chapter it opens chapter 1 of the next book,
	 * and before chapter 1 it opens the last chapter of the previous book. At the first book's
	 * first chapter or the last book's last chapter nothing opens. Each target is stored under
	 * "last" plus its book name, and the new intent carries Referer "Ver", which lets onResume
	 * there show the rate prompt.
	 */
	public void navigateChapter(String direction) {
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
		switch (direction) {
		case "next":
			stopSpeech();
			if (chapterNumber != chapterCount) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
				editor.apply();
				Intent i = new Intent(this, AccordiShould.class);
				i.putExtra("Book", bookId);
				i.putExtra("Chap", chapterNumber + 1);
				i.putExtra("ChapQuant", chapterCount);
				i.putExtra("BookName", bookName);
				i.putExtra("Referer", "Ver");
				// In daily mode this instance finishes before the next one starts, so the back
				// stack keeps no daily entry.
				if (dailyMode != 0) {
					finish();
				}
				startActivity(i);
				this.overridePendingTransition(R.anim.inform_command, R.anim.servan_multit);
			} else {
				// Example: bookId 5 on its last chapter with bookTotal 10 opens book 6 at chapter
				// 1, with that book's chapter count. When bookId equals bookTotal, i exceeds it
				// and nothing happens.
				int i = bookId + 1;
				if (i <= bookTotal) {
					String nextBookName = consentManager.getBookName(i);
					int nextChapterCount = consentManager.getChapterCount(i);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("last" + nextBookName, String.valueOf(1));
					editor.apply();
					Intent ii = new Intent(this, AccordiShould.class);
					ii.putExtra("Book", i);
					ii.putExtra("Chap", 1);
					ii.putExtra("ChapQuant", nextChapterCount);
					ii.putExtra("BookName", nextBookName);
					ii.putExtra("Referer", "Ver");
					if (dailyMode != 0) {
						finish();
					}
					startActivity(ii);
					this.overridePendingTransition(R.anim.inform_command, R.anim.servan_multit);
				}
			}
			break;
		case "prev":
			stopSpeech();
			if (chapterNumber != 1) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
				editor.apply();
				Intent i = new Intent(this, AccordiShould.class);
				i.putExtra("Book", bookId);
				i.putExtra("Chap", chapterNumber - 1);
				i.putExtra("ChapQuant", chapterCount);
				i.putExtra("BookName", bookName);
				i.putExtra("Referer", "Ver");
				if (dailyMode != 0) {
					finish();
				}
				startActivity(i);
			} else {
				// Example: book 3 at chapter 1 opens book 2 at its last chapter, so Chap and
				// ChapQuant both get that book's chapter count, say 24. Book 1 gives i equal to 0
				// and returns without the slide transition.
				int i = bookId - 1;
				if (i == 0) {
					return;
				}
				String prevBookName = consentManager.getBookName(i);
				int prevChapterCount = consentManager.getChapterCount(i);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
				editor.apply();
				Intent ii = new Intent(this, AccordiShould.class);
				ii.putExtra("Book", i);
				ii.putExtra("Chap", prevChapterCount);
				ii.putExtra("ChapQuant", prevChapterCount);
				ii.putExtra("BookName", prevBookName);
				ii.putExtra("Referer", "Ver");
				if (dailyMode != 0) {
					finish();
				}
				startActivity(ii);
			}
			// This transition follows any "prev" launch that happened; the "next" branches set
			// their own transition inside each branch.
			this.overridePendingTransition(R.anim.their_heaven, R.anim.again_given);
			break;
		}
	}

	/**
	 * Treats the action bar Up button like the back key, so it also goes through the speech
	 * release and the exit counter in onBackPressed.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Click handler for the color sheet and bottom menu views. The verse it acts on is the one
	 * showColorSheet saved to preferences, not a parameter. A color view toggles that mark in the
	 * database and animates the saved row from its prior color to the mark color, or back when the
	 * mark was removed. The other ids bookmark the verse, open a note, share as image, copy or
	 * share as text. Every path ends by restarting the loader so that the list repaints.
	 */
	public void mkilledWealt(View view) {
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
		// Defaults apply when no sheet has been opened yet: verse id and number "1", empty text,
		// row 0, and the plain background as the prior color.
		String verseId = preferences.getString("ver_id_color", "1");
		String verseNumber = preferences.getString("asayingMischiber", "1");
		String verseText = preferences.getString("ver_text", "");
		int position = preferences.getInt("ver_position_color", 0);
		int priorColor = preferences.getInt("ver_prior_color", backgroundColor);

		// The row view is found from the saved list position and animated in place before the
		// loader restart repaints it.
		View rowView = settingsStore.getListItemView(position, listView);
		String shareText = settingsStore.buildShareText(activeContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

		boolean marked;

		switch (view.getId()) {

		case R.id.gray:
			// The boolean from toggleVerseMark chooses the direction. True animates from the prior
			// color to this color and shows a message; false animates back to the prior color.
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftGray"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftGray"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftGray"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.blue:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftBlue"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftBlue"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftBlue"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.pink:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftPink"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftPink"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftPink"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.skyblue:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftSkyblue"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftSkyblue"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftSkyblue"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.marineblue:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftMarineblue"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftMarineblue"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftMarineblue"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.yellow:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftYellow"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftYellow"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftYellow"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.orange:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftOrange"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftOrange"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftOrange"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.violet:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftViolet"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftViolet"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftViolet"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.green:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftGreen"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftGreen"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftGreen"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.brown:
			marked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftBrown"));
			if (marked) {
				settingsStore.animateBackground(activeContext, rowView, priorColor, settingsStore.getColorByName(activeContext, "SoftBrown"), 300, dailyMode);
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
			} else {
				settingsStore.animateBackground(activeContext, rowView, settingsStore.getColorByName(activeContext, "SoftBrown"), priorColor, 300, dailyMode);
			}
			break;
		case R.id.txt_favorites:
		case R.id.njcfnThresho:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Bottom menu", "Favorites");
			}
			if (consentManager.toggleBookmark(verseId)) {
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.gmanasCarmel)), "SHORT", 1);
			} else {
				settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.hrisenAshamed)), "SHORT", 1);
			}
			break;
		case R.id.txt_note:
		case R.id.bjonathScaffo:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Bottom menu", "Notes");
			}
			// The saved verse id is parsed to an int for the note dialog, and noteDialogOpened
			// makes onDestroy release the note helper.
			NoteController.INSTANCE.openNote(activeContext, Integer.parseInt(verseId), 0);
			noteDialogOpened = true;
			break;
		case R.id.txt_img:
		case R.id.smagiciPower:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share as img");
			}
			Intent intentImg = new Intent(activeContext, bible.reading.verse.VerseShareActivity.class);
			intentImg.putExtra("ChapQuant", chapterCount);
			intentImg.putExtra("v_text", verseText);
			intentImg.putExtra("b_name", bookName);
			intentImg.putExtra("v_number", Integer.parseInt(verseNumber));
			intentImg.putExtra("c_number", chapterNumber);
			intentImg.putExtra("b_id", bookId);
			intentImg.putExtra("imgBg", backgroundImageId);
			intentImg.putExtra("ref", "Verses");
			intentImg.putExtra("from", "verse");
			intentImg.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intentImg);
			break;
		case R.id.txt_copy:
		case R.id.gevzHalf:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Copy");
			}
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard == null) break;
			ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
			clipboard.setPrimaryClip(clip);
			settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
			break;
		case R.id.sygizeUgrpc:
		case R.id.hvzpyrSpeechl:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share");
			}
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sazmonSfmu));
			share.putExtra(Intent.EXTRA_TEXT, shareText);
			share.setType("text/plain");
			startActivity(Intent.createChooser(share, getResources().getString(R.string.ovirginsBearer)));
			break;
		}
		view.setSelected(true);
		// Restarting loader 112 queries the chapter again, so the mark colors and bookmarks drawn
		// by getView match the database.
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	/**
	 * When the loader resets, the adapter's cursor is taken out and closed.
	 */
	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		if (verseAdapter != null) {
			Cursor cursor = verseAdapter.swapCursor(null);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Each back press shuts the speech engine down and raises the shared DeliveMoved.startupTab
	 * counter; while the counter stays below 10, the press acts as a normal back. Example: at 9,
	 * the press makes it 10 and shows the exit dialog instead of leaving. Yes clears the counter,
	 * turns off the audio flag, marks the app inactive and calls finishAffinity. More does the
	 * same after opening the address held in a string resource. No clears the counter and then
	 * goes back.
	 */
	@Override
	public void onBackPressed() {
		releaseTts();
		DeliveMoved.startupTab++;
		if (DeliveMoved.startupTab >= 10) {
			exitDialog = new Dialog(this, R.style.popupRationaleStyle);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCancelable(true);
			View dialogView = LayoutInflater.from(this).inflate(R.layout.murdere_arrayed, null);
			Button yes = dialogView.findViewById(R.id.yes);
			Button more = dialogView.findViewById(R.id.more);
			Button no = dialogView.findViewById(R.id.no);
			exitDialog.setContentView(dialogView);
			if (activity != null && !activity.isFinishing()) {
				exitDialog.show();
			}
			View.OnClickListener clicker = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.yes:
						exitDialog.dismiss();
						exitDialog.cancel();
						DeliveMoved.startupTab = 0;
						DeliveMoved.audioEnabled = false;
						settingsStore.setAppActive(getApplicationContext(), false);
						finishAffinity();
						break;
					case R.id.more:
						exitDialog.dismiss();
						exitDialog.cancel();
						DeliveMoved.startupTab = 0;
						if (analyticsTracker != null) {
							analyticsTracker.logEvent(activeContext, "Exit menu", "Button", "More");
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(AccordiShould.this.getString(R.string.lsubstWheat)));
						startActivity(intent);
						settingsStore.setAppActive(getApplicationContext(), false);
						finishAffinity();
						break;
					case R.id.no:
						DeliveMoved.startupTab = 0;
						exitDialog.dismiss();
						AccordiShould.super.onBackPressed();
						break;
					}
				}

			};
			yes.setOnClickListener(clicker);
			more.setOnClickListener(clicker);
			no.setOnClickListener(clicker);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles the long-press menu of a verse row. The row's view holder supplies the number, text,
	 * commentary and note shown on screen, and the adapter's row id serves as the verse id for the
	 * bookmark, mark and note calls. Share texts for the Facebook, messaging-app and plain
	 * variants are all built first from the same number and text.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		cursor = verseAdapter.getCursor();
		if (cursor.getCount() == 0 || cursor == null) {
			return super.onContextItemSelected(item);
		} else {
			LinearLayout currentItem = (LinearLayout) info.targetView;
			VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) currentItem.getTag();
			TextView vnumber = holder.verseNumber;
			TextView vtext = holder.verseText;
			TextView vcomm = holder.commentary;
			TextView vnote = holder.note;
			String vid = String.valueOf(info.id);
			final String VNumStext = String.valueOf(vnumber.getText());
			final String VTextStext = String.valueOf(vtext.getText());
			final String VCommStext = String.valueOf(vcomm.getText());
			final String VNotestext = String.valueOf(vnote.getText());
			final String facebookText = settingsStore.buildShareText(activeContext, "FB", bookName, String.valueOf(chapterNumber), VNumStext, VTextStext);
			final String shareText = settingsStore.buildShareText(activeContext, "Other", bookName, String.valueOf(chapterNumber), VNumStext, VTextStext);
			final String whatsAppText = settingsStore.buildShareText(activeContext, "WA", bookName, String.valueOf(chapterNumber), VNumStext, VTextStext);

			switch (item.getItemId()) {
			case R.id.fav:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Favorites");
				}
				if (consentManager.toggleBookmark(vid)) {
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.gmanasCarmel)), "SHORT", 1);
				} else {
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.hrisenAshamed)), "SHORT", 1);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			case R.id.mark:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Mark");
				}
				// The row's background color is the start of the animation. The mark column of the
				// cursor row at this position decides what happens: "0" means unmarked and opens
				// the color sheet, and any other value clears the mark by setting it to 0.
				ColorDrawable cDrawable = (ColorDrawable) currentItem.getBackground();
				int currentColor = cDrawable.getColor();
				cursor.moveToPosition(position);
				if (cursor.getString(cursor.getColumnIndexOrThrow("mark")).equals("0")) {
					showColorSheet(vid, position, currentColor, VNumStext, VTextStext);
				} else {
					consentManager.toggleVerseMark(vid, 0);
					settingsStore.animateBackground(activeContext, currentItem, currentColor, backgroundColor, 300, 0);
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.fbeginnRkcyu)), "SHORT", 3);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			case R.id.listen:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Listen");
				}
				// Listen stops speech if the engine is speaking. Otherwise it speaks the verse at
				// once when the engine is ready, or builds an engine through startSpeech in mode
				// 2.
				if (ttsReference != null && ttsReference.get() != null && ttsReference.get().isSpeaking()) {
					ttsReference.get().stop();
					soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
				} else {
					if (ttsReady) {
						speakVerse(VTextStext, VNumStext);
					} else {
						startSpeech(2, VTextStext, VNumStext);
					}
				}
				return true;
			case R.id.note:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Notes");
				}
				NoteController.INSTANCE.openNote(activeContext, Integer.parseInt(vid), 0);
				noteDialogOpened = true;
				return true;
			// Item 7777 is the copy-note entry that onCreateContextMenu adds only when the row
			// shows a note text; it copies that note.
			case 7777:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), VNotestext);
					clipboard.setPrimaryClip(clip);
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
				}
				return true;
			case R.id.whats:
				// The share goes only to the package named in the intent, and only when
				// settingsStore reports that app as installed. An ActivityNotFoundException is
				// caught here.
				if (settingsStore.isWhatsAppInstalled(activeContext)) {
					try {
						if (analyticsTracker != null) {
							analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
						}
						Intent intentWA = new Intent();
						intentWA.setAction(Intent.ACTION_SEND);
						intentWA.setPackage("com.whatsapp");
						intentWA.putExtra(Intent.EXTRA_TEXT, whatsAppText);
						intentWA.setType("text/plain");
						startActivity(intentWA);
					} catch (ActivityNotFoundException ex) {
					}
				}
				return true;
			case R.id.share:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share");
				}
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sazmonSfmu));
				share.putExtra(Intent.EXTRA_TEXT, shareText);
				share.setType("text/plain");
				startActivity(Intent.createChooser(share, getResources().getString(R.string.ovirginsBearer)));
				return true;
			case R.id.face:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Facebook");
				}
				ShareLinkContent content = new ShareLinkContent.Builder()
					.setQuote(facebookText)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
					.build();
				new com.facebook.share.widget.ShareDialog(this).show(content);
				return true;
			case R.id.copy:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Copy");
				}
				ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cb != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
					cb.setPrimaryClip(clip);
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
				}
				return true;
			// Empty commentary copies nothing, but the item is still consumed.
			case R.id.copycom:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Copy commentary");
				}
				if (!VCommStext.equals("")) {
					ClipboardManager commentClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (commentClipboard == null) return true;
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), VCommStext);
					commentClipboard.setPrimaryClip(clip);
					settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
				}
				return true;
			case R.id.share_as_img:
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share with img");
				}
				Intent intent = new Intent(activeContext, bible.reading.verse.VerseShareActivity.class);
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("v_text", VTextStext);
				intent.putExtra("b_name", bookName);
				// The verse number text is parsed to an int for the image screen, which also gets
				// the chapter count and the background image id picked in onCreate.
				intent.putExtra("v_number", Integer.parseInt(VNumStext));
				intent.putExtra("c_number", chapterNumber);
				intent.putExtra("b_id", bookId);
				intent.putExtra("imgBg", backgroundImageId);
				intent.putExtra("ref", "Verses");
				intent.putExtra("from", "verse");
				intent.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(intent);
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the chapter screen. It reads the display and purchase preferences, starts the chosen
	 * ad strategy, and reads the book and chapter from the intent extras. It then sets up the list
	 * with a loading overlay, starts loader 112, and wires the row, button, search filter and
	 * swipe handlers. The adapter is created after initLoader and starts empty; rows appear once
	 * onLoadFinished swaps in the cursor.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stren_vanit);
		// DeliveMoved.lastOrientation holds the last seen orientation, with 0 meaning unset. A
		// change marks this instance as recreated, and that suppresses the rate prompt in
		// onResume.
		int currentOrientation = getResources().getConfiguration().orientation;
		if (DeliveMoved.lastOrientation != 0) {
			if (DeliveMoved.lastOrientation != currentOrientation) {
				recreated = true;
				DeliveMoved.lastOrientation = currentOrientation;
			}
		} else {
			DeliveMoved.lastOrientation = currentOrientation;
		}
		activity = this;
		ActionBar actionBar = getSupportActionBar();
		settingsStore.applyWindowStyle(activeContext, getWindow());
		settingsStore.loadSettings(activeContext.getApplicationContext());
		settingsStore.initTheme(activeContext.getApplicationContext());
		contentRoot = findViewById(android.R.id.content);
		controlsLayout = findViewById(R.id.nnotwiShede);
		bannerContainer = findViewById(R.id.jjoinedRegiste);
		emptyView = findViewById(android.R.id.empty);
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View cv = LayoutInflater.from(this).inflate(R.layout.sparrow_embrac, null);
			titleView = cv.findViewById(R.id.echristHouseh);
			actionBar.setCustomView(cv);
			actionBar.setDisplayShowCustomEnabled(true);
		}
		// The default font step comes from a string resource parsed as an integer; onResume turns
		// the step into a text scale.
		fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.ajerichIndee)));
		bookTotal = preferences.getInt("bookTotal", 0);
		showComments = preferences.getBoolean("showComments", true);
		showNotes = preferences.getBoolean("showNotes", true);
		showNumbers = preferences.getBoolean("showNumbers", true);
		boolean noBanner = preferences.getBoolean("noBanner", false);
		modeType = preferences.getInt("modType", 1);
		isPurchased = preferences.getBoolean("isPurchased", false);
		DeliveMoved.versesOpenCount++;
		DeliveMoved.appVersion = preferences.getString("ufamilSheph", "DEFAULT");
		if (analyticsTracker != null) {
			analyticsTracker.logScreenView(this, "Verses");
		}

		// Banner codes

		LinearLayout contentLayout = findViewById(R.id.contenido);
		// Ads load only when the device is online and neither noBanner nor isPurchased is set.
		// Strategy 0 hides the container; 1 to 4 enter the waterfall at Facebook native, AdMob
		// native, the WebView banner or the AdMob banner; any other value loads nothing.
		if (settingsStore.isOnline(activeContext) && !noBanner && !isPurchased) {
			int adStrategy = settingsStore.getAdStrategy(this);
			switch (adStrategy) {
				case 0:
					if (bannerContainer != null) {
						bannerContainer.removeAllViews();
						bannerContainer.setVisibility(View.GONE);
						contentLayout.setPadding(0, 0, 0, 0);
					}
					break;
				case 1:
					loadFacebookNative();
					break;
				case 2:
					loadAdmobNative();
					break;
				case 3:
					loadWebBanner();
					break;
				case 4:
					loadAdmobBanner();
					break;
			}
		}
		// The banner area is hidden here even when offline, since this check doesn't depend on the
		// network.
		if (noBanner || isPurchased) {
			if (bannerContainer != null) {
				bannerContainer.setVisibility(View.GONE);
				contentLayout.setPadding(0, 0, 0, 0);
			}
		}

		backgroundColor = getResources().getColor(R.color.tbethlRepleni);
		textColor = getResources().getColor(R.color.oissueFilthi);
		accentColor = getResources().getColor(R.color.wbitterlWcgex);
		highlightColor = getResources().getColor(R.color.btvqeoAbsal);
		subheadingColor = getResources().getColor(R.color.rmhwzBaali);
		AppCompatDelegate.setDefaultNightMode(modeType);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookId = extras.getInt("Book");
			chapterNumber = extras.getInt("Chap");
			targetVerse = extras.getInt("Ver");
			chapterCount = extras.getInt("ChapQuant");
			bookName = extras.getString("BookName");
			dailyMode = extras.getInt("Daily");
			referer = extras.getString("Referer");
			// When opened in daily mode 1, this book and chapter are stored as the last read and
			// the notification with id 3010 is cancelled.
			if (dailyMode == 1) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("last" + bookName, String.valueOf(chapterNumber));
				editor.putInt("lastBook", bookId);
				editor.apply();
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.cancel(3010);
				}
			}
		}

		listView = findViewById(android.R.id.list);

		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.ziyngJnpxc);

		// The overlay covers the content until onLoadFinished hides it. The same ProgressBar is
		// also the list's empty view, so the list shows it whenever the adapter has no rows.
		loadingLayout = new RelativeLayout(activeContext);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.tbethlRepleni));
		ProgressBar pbar = new ProgressBar(activeContext, null, android.R.attr.progressBarStyleLarge);
		pbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pbar.setIndeterminate(true);
		listView.setEmptyView(pbar);
		RelativeLayout.LayoutParams rLay = new RelativeLayout.LayoutParams(100, 100);
		rLay.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(pbar, rLay);
		contentRoot.addView(loadingLayout);

		// The load is forced to start at once. onCreateLoader passes the chapter in the selection
		// slot and the book id in the sort-order slot of the provider query.
		LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

		titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));

		// The book number is looked up from bookId through consentManager; the subheading,
		// commentary and note lookups use it instead of bookId.
		bookNumber = consentManager.getBookNumber(bookId);

		verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);

		listView.setAdapter(verseAdapter);
		// Verse numbers start at 1 and list positions at 0, so Ver 5 scrolls to position 4.
		// Posting defers the scroll until after onCreate has returned.
		if (targetVerse != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					try {
						listView.smoothScrollToPositionFromTop(targetVerse - 1, 0, 120);
						listView.setSelection(targetVerse - 1);
					} catch (Exception ignored) {
					}
				}
			});
		}

		ImageView homeButton = findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccordiShould.this, HomeActivity.class));
			}
		});

		ImageView prevButton = findViewById(R.id.prev);
		ImageView nextButton = findViewById(R.id.next);

		// The arrows are tinted as disabled at book 1 chapter 1 and at the last chapter of the
		// last book, the same places where navigateChapter opens nothing.
		prevButton.setColorFilter((bookId == 1 && chapterNumber == 1) ? getResources().getColor(R.color.pchurchIsfr)
				: getResources().getColor(R.color.wbitterlWcgex));
		nextButton.setColorFilter((bookId == bookTotal && chapterNumber == chapterCount) ? getResources().getColor(R.color.pchurchIsfr)
				: getResources().getColor(R.color.wbitterlWcgex));

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("prev");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("next");
			}
		});

		soundButton = findViewById(R.id.sound);
		soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound button toggles speech. A speaking engine is stopped; a ready one reads
				// the chapter from speechPosition; without a ready engine, startSpeech in mode 1
				// builds one and reads once it initializes.
				if (ttsReference != null && ttsReference.get() != null && ttsReference.get().isSpeaking()) {
					ttsReference.get().stop();
					soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
				} else {
					if (ttsReady) {
						speakChapter(verseAdapter.getCursor());
					} else {
						startSpeech(1, "", "");
					}
				}
			}
		});

		commentsButton = findViewById(R.id.comments);
		// When this string resource is "0" the comments button is removed; the context menu and
		// getView check the same resource for commentary.
		if (getResources().getString(R.string.scommiFierc).equals("0")) {
			commentsButton.setVisibility(View.GONE);
		} else {
			commentsButton.setColorFilter((showComments) ? getResources().getColor(R.color.wbitterlWcgex) : getResources().getColor(R.color.fjcriqUcyme));
			commentsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSetting(1);
				}
			});
		}

		notesButton = findViewById(R.id.notes);
		if (getResources().getString(R.string.emyikrAbimele).equals("0")) {
			notesButton.setVisibility(View.GONE);
		} else {
			notesButton.setColorFilter((showNotes) ? getResources().getColor(R.color.wbitterlWcgex) : getResources().getColor(R.color.fjcriqUcyme));
			notesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSetting(2);
				}
			});
		}

		numbersButton = findViewById(R.id.numbers);
		numbersButton.setColorFilter((showNumbers) ? getResources().getColor(R.color.wbitterlWcgex) : getResources().getColor(R.color.fjcriqUcyme));
		numbersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSetting(3);
			}
		});

		ImageView text = findViewById(R.id.text);
		text.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));

		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Click", "Font");
				}
				// fontDialogOpened makes onStop and onDestroy release the font dialog helper.
				DisplayHelper.INSTANCE.showFontDialog(activeContext, targetVerse, bookId, chapterNumber, chapterCount, bookName, dailyMode);
				fontDialogOpened = true;
			}
		});

		// Registration lets a long press on a row open the menu built in onCreateContextMenu and
		// handled in onContextItemSelected.
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cursor = (Cursor) verseAdapter.getItem(position);
				if (cursor != null) {
					VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
					String VTextStext = String.valueOf(holder.verseText.getText());
					String VNumStext = String.valueOf(holder.verseNumber.getText());
					String vid = String.valueOf(id);
					// Tapping a row toggles its mark the same way as the Mark item of the context
					// menu. An unmarked row opens the color sheet; a marked row is cleared to 0
					// and fades back to the background color.
					String checkMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					int currentColor = ((ColorDrawable) view.getBackground()).getColor();
					if (checkMark.equals("0")) {
						showColorSheet(vid, position, currentColor, VNumStext, VTextStext);
					} else {
						consentManager.toggleVerseMark(vid, 0);
						settingsStore.animateBackground(activeContext, view, currentColor, backgroundColor, 300, dailyMode);
						settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.fbeginnRkcyu)), "SHORT", 3);
					}
					view.setSelected(true);
					LoaderManager.getInstance(activity).restartLoader(112, null, AccordiShould.this);
				}
			}
		});

		// The filter chooses by query length. An empty query keeps the adapter's current cursor,
		// one character reloads the whole chapter, and two or more search the chapter through
		// getHighlightedVerses. Example: "l" shows all verses, while "lo" runs the search.
		verseAdapter.setFilterQueryProvider(verseFilter = new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor result;
				if (constraint == null || constraint.length() == 0) {
					result = verseAdapter.getCursor();
				} else if (constraint.length() > 1) {
					result = consentManager.getHighlightedVerses(bookId, chapterNumber, constraint.toString());
				} else {
					result = consentManager.getVersesByChapter(bookId, chapterNumber);
				}
				return result;
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChapterDialog.INSTANCE.openChapters(activeContext, bookId, chapterCount, bookName);
				chapterDialogOpened = true;
			}
		});
		// Swipes move to the next or previous chapter, and the gesture listener also shows or
		// hides the bottom controls.
		listView.setOnTouchListener(new SwipeGestureListener(activeContext) {
			@Override
			public void onShowControls() {
				controlsLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSwipeNext() {
				navigateChapter("next");
			}

			@Override
			public void onSwipePrevious() {
				navigateChapter("prev");
			}

			@Override
			public void onHideControls() {
				controlsLayout.setVisibility(View.GONE);
			}
		});

		// One background image id is chosen for each screen and passed to every share-as-image
		// launch made from it.
		backgroundImageId = settingsStore.getRandomBackgroundId(activeContext);
	}

	/**
	 * Inflates the verse menu and adapts it to the long-pressed row. A note already shown renames
	 * the note item and adds copy-note item 7777, the messaging share shows only when that app is
	 * installed, and the bookmark and mark titles follow the verse's current state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.baptize_tabern, menu);
		MenuItem favoriteItem = menu.findItem(R.id.fav);
		MenuItem markItem = menu.findItem(R.id.mark);
		MenuItem whatsAppItem = menu.findItem(R.id.whats);
		MenuItem noteItem = menu.findItem(R.id.note);
		MenuItem copyCommentaryItem = menu.findItem(R.id.copycom);
		String VCommStext;
		String vid;
		String VNotestext;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout resultView = (LinearLayout) info.targetView;
		VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) resultView.getTag();
		TextView vcomm = holder.commentary;
		TextView vnote = holder.note;
		VCommStext = String.valueOf(vcomm.getText());
		vid = String.valueOf(info.id);
		VNotestext = String.valueOf(vnote.getText());

		// Copying commentary is hidden when the commentary resource is "0", when the row has no
		// commentary text, or when that text equals the given string resource.
		if (getResources().getString(R.string.scommiFierc).equals("0")) {
			copyCommentaryItem.setVisible(false);
		}
		if (VCommStext.equals("") || VCommStext.contentEquals(activeContext.getResources().getText(R.string.dtotterSophere))) {
			copyCommentaryItem.setVisible(false);
		}

		// The note item is hidden when the notes resource is "0". Otherwise a note counts as
		// present unless its text is empty or equals the given string resource.
		if (getResources().getString(R.string.emyikrAbimele).equals("0")) {
			noteItem.setVisible(false);
		} else {
			if (!VNotestext.equals("") && !VNotestext.contentEquals(activeContext.getResources().getText(R.string.oirdmsUnclea))) {
				noteItem.setTitle(getResources().getText(R.string.pmnotiMgeic));
				menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.tfovqxComplai));
			}
		}

		if (settingsStore.isWhatsAppInstalled(activeContext)) {
			whatsAppItem.setVisible(true);
		} else {
			whatsAppItem.setVisible(false);
		}
		if (consentManager.isBookmarked(vid)) {
			favoriteItem.setTitle(getResources().getText(R.string.cfreemaInstruc));
		}
		ColorDrawable cDrawable = (ColorDrawable) resultView.getBackground();
		int currentColor = cDrawable.getColor();
		markItem.setTitle((currentColor == backgroundColor) ? getResources().getText(R.string.tephraimKgprs) : getResources().getText(R.string.pbalaaNathan));
	}

	/**
	 * Builds the options menu from two menu resources, sets up the search view and the titles for
	 * the current display options, and stores the menu in optionsMenu for toggleSetting.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.eysqo_devou, menu);
		inflater.inflate(R.menu.justifi_hundred, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.hvhuqRaises);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// The search hint ends with the current book name and chapter number.
		searchView.setQueryHint(getResources().getString(R.string.otqvnrDread) + " " + bookName + " " + chapterNumber + "...");
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}
		MenuItem commentsItem = menu.findItem(R.id.comen);
		MenuItem notesItem = menu.findItem(R.id.note);
		MenuItem numbersItem = menu.findItem(R.id.numbers);
		MenuItem nightItem = menu.findItem(R.id.menu_night);
		if (showComments) {
			commentsItem.setTitle(getResources().getString(R.string.hcounseLevites));
		}
		if (showNotes) {
			notesItem.setTitle(getResources().getString(R.string.upcbjuBrazen));
		}
		if (showNumbers) {
			numbersItem.setTitle(getResources().getString(R.string.xapostlSuffe));
		}
		if (modeType == 2) {
			nightItem.setTitle(getResources().getString(R.string.zloinsCommuni));
		}
		// Expanding search sets searching, which blocks speech, and greys the sound button.
		// Collapsing clears it, hides the empty view and restores the tint.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(activeContext, "Chapter", "Click", "Search");
				}
				searching = true;
				soundButton.setColorFilter(getResources().getColor(R.color.fjcriqUcyme));
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				searching = false;
				emptyView.setVisibility(View.INVISIBLE);
				soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
				return true;
			}
		});
		optionsMenu = menu;
		return true;
	}

	/**
	 * Releases what this screen holds: the speech engine, the Facebook and AdMob ad objects, the
	 * WebView, the list adapter and its cursor, the dialogs, the pending message, and the dialog
	 * helpers that were opened. The DeliveMoved audio flag is cleared before the superclass call.
	 */
	@Override
	public void onDestroy() {
		releaseTts();
		if (facebookBannerAd != null) {
			facebookBannerAd.destroy();
		}
		if (admobNativeAd != null) {
			admobNativeAd.destroy();
		}
		if (admobBanner != null) {
			admobBanner.destroy();
		}
		if (bannerWebView != null) {
			bannerWebView.destroy();
		}
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
		}
		if (holder != null) {
			holder = null;
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (verseAdapter != null) {
			verseAdapter.swapCursor(null);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}

		if (noteDialogOpened) {
			NoteController.INSTANCE.release();
		}
		if (chapterDialogOpened) {
			ChapterDialog.INSTANCE.release();
		}
		if (fontDialogOpened) {
			DisplayHelper.INSTANCE.release();
		}
		DeliveMoved.audioEnabled = false;
		super.onDestroy();
	}

	/**
	 * Handles a new intent for the running instance and marks it recreated, so onResume skips the
	 * rate prompt. A nonzero From extra reloads the verses and shows a message after 300 ms: From
	 * 1 selects the first message, and any other nonzero value selects the second.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		recreated = true;
		final Bundle extras = intent.getExtras();

		if (extras != null) {
			final int from = extras.getInt("From");

			if (from != 0) {
				LoaderManager.getInstance(activity).restartLoader(112, null, this);

				final int messageId = (from == 1) ? R.string.ddestrucVwkqr : R.string.iadversiGedalia;

				// The runnable is kept in a field so that onPause and onDestroy can remove it
				// before it fires.
				handler.postDelayed(runnable = new Runnable() {
					@Override
					public void run() {
						settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(messageId)),
								"LONG", 2);
					}
				}, 300);
			}
		}
	}

	/**
	 * Items that break out of the switch reach a single startActivity at the end. Items that act
	 * in place, such as chapters, listen, night mode, text size and the display toggles, return
	 * true early.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent ch;
		switch (item.getItemId()) {
		case R.id.init:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Home");
			}
			ch = new Intent(this, HomeActivity.class);
			break;
		case R.id.favorites:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Favorites");
			}
			ch = new Intent(this, bible.reading.activities.FavoritesActivity.class);
			break;
		case R.id.notes:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Notes");
			}
			ch = new Intent(this, BetheExalt.class);
			break;
		case R.id.highlighted:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Highlighted");
			}
			ch = new Intent(this, bible.reading.ui.HighlightsActivity.class);
			break;
		case R.id.chapters:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Chap modal");
			}
			ChapterDialog.INSTANCE.openChapters(activeContext, bookId, chapterCount, bookName);
			chapterDialogOpened = true;
			return true;
		case R.id.menu_daily:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Daily");
			}
			ch = new Intent(this, bible.reading.verse.VerseShareActivity.class);
			// The daily verse arrives as a string list: index 0 is the chapter count, 1 the text,
			// 2 the book id, 3 the book name, 4 the verse number, 5 the chapter and 7 the
			// background id; index 6 is not read. An empty list starts the share screen with no
			// extras.
			ArrayList<String> dailyVerse = settingsStore.getDailyVerse(activeContext);
			if (dailyVerse.size() > 0) {
				int dailyChapterCount = Integer.parseInt(dailyVerse.get(0));
				String dailyText = dailyVerse.get(1);
				int dailyBookId = Integer.parseInt(dailyVerse.get(2));
				String dailyBookName = dailyVerse.get(3);
				int dailyVerseNumber = Integer.parseInt(dailyVerse.get(4));
				int dailyChapter = Integer.parseInt(dailyVerse.get(5));
				int dailyBackground = Integer.parseInt(dailyVerse.get(7));
				ch.putExtra("ChapQuant", dailyChapterCount);
				ch.putExtra("v_text", dailyText);
				ch.putExtra("b_name", dailyBookName);
				ch.putExtra("v_number", dailyVerseNumber);
				ch.putExtra("c_number", dailyChapter);
				ch.putExtra("b_id", dailyBookId);
				ch.putExtra("imgBg", dailyBackground);
				ch.putExtra("from", "daily");
			}
			break;
		case R.id.menu_random:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Random");
			}
			ch = new Intent(this, bible.reading.verse.VerseShareActivity.class);
			break;
		case R.id.listen:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Listen");
			}
			if (ttsReference != null && ttsReference.get() != null && ttsReference.get().isSpeaking()) {
				ttsReference.get().stop();
				soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
			} else {
				if (ttsReady) {
					speakChapter(verseAdapter.getCursor());
				} else {
					startSpeech(1, "", "");
				}
			}
			return true;
		case R.id.menu_night:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Night");
			}
			// Any mode other than 1, including 2, switches to light and stores 1; mode 1 switches
			// to dark and stores 2. The choice is saved before recreate, so the new instance reads
			// it in onCreate.
			if (modeType == 2 || modeType != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modeType = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modeType = 2;
			}
			preferences.edit().putInt("modType", modeType).apply();
			// The engine is shut down before recreating, since the new instance starts with
			// ttsReady false.
			if (activity != null && !activity.isFinishing()) {
				releaseTts();
				activity.recreate();
			}
			return true;
		case R.id.menu_settings:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Settings");
			}
			ch = new Intent(this, SettingsActivity.class);
			break;
		case R.id.menu_ads:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Remove ads");
			}
			ch = new Intent(this, TogethBrother.class);
			break;
		case R.id.text_size:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Text size");
			}
			DisplayHelper.INSTANCE.showFontDialog(activeContext, targetVerse, bookId, chapterNumber, chapterCount, bookName, dailyMode);
			fontDialogOpened = true;
			return true;
		case R.id.numbers:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Show numbers");
			}
			toggleSetting(3);
			return true;
		case R.id.comen:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Show comments");
			}
			toggleSetting(1);
			return true;
		case R.id.note:
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(activeContext, "Chapter", "Top Menu", "Show notes");
			}
			toggleSetting(2);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(ch);
		return true;
	}

	/**
	 * Leaving the screen stops speech and clears the DeliveMoved audio flag. It also pauses the
	 * WebView and the AdMob banner, releases the chapter dialog helper, removes the pending
	 * message and closes the color sheet.
	 */
	@Override
	public void onPause() {
		super.onPause();
		DeliveMoved.audioEnabled = false;
		stopSpeech();
		if (utteranceProgressListener != null) {
			utteranceProgressListener = null;
		}
		if (soundButton != null) {
			soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
		}
		if (settingsStore.isOnline(this) && bannerWebView != null) {
			bannerWebView.onPause();
		}
		if (chapterDialogOpened) {
			ChapterDialog.INSTANCE.release();
		}
		if (admobBanner != null) admobBanner.pause();
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
	}

	/**
	 * A restart after the screen was stopped counts as recreated, so the rate prompt is not shown
	 * again on return.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		recreated = true;
	}

	/**
	 * Sets the DeliveMoved audio flag, applies the font scale, resumes the ads, and closes any
	 * color sheet left open. The rate prompt runs only on an instance opened with Referer "Ver",
	 * as navigateChapter does, that has not been recreated and whose user hasn't purchased.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DeliveMoved.audioEnabled = true;
		// The step is appended after "1." to form the scale, so fontSize 3 gives "1.3f", which
		// parses as 1.3; parseFloat accepts the trailing f.
		String textScale = "1." + fontSize + "f";
		settingsStore.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(textScale));
		if (admobBanner != null) {
			admobBanner.resume();
		}
		if (settingsStore.isOnline(this) && bannerWebView != null) {
			bannerWebView.onResume();
		}
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
		if (referer != null && referer.equals("Ver") && !recreated && !isPurchased) {
			settingsStore.showRatePrompt(activeContext, activity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Repeats the speech stop of onPause and also destroys a shown AdMob native ad. The font
	 * dialog helper is released after the superclass call.
	 */
	@Override
	protected void onStop() {
		stopSpeech();
		DeliveMoved.audioEnabled = false;
		if (utteranceProgressListener != null) {
			utteranceProgressListener = null;
		}
		if (soundButton != null) {
			soundButton.setColorFilter(getResources().getColor(R.color.wbitterlWcgex));
		}
		if (admobNativeAd != null) {
			admobNativeAd.destroy();
		}
		super.onStop();
		if (fontDialogOpened) {
			DisplayHelper.INSTANCE.release();
		}
	}

	/**
	 * Non-empty text shows the empty view and passes the text to the adapter filter. Cleared text
	 * resets the filter, ends searching so speech is allowed again, and restarts the loader to
	 * show the full chapter.
	 */
	@Override
	public synchronized boolean onQueryTextChange(String newText) {
		if (newText != null && !newText.equals("")) {
			emptyView.setVisibility(View.VISIBLE);
		}
		searching = true;
		if (newText != null && newText.equals("")) {
			verseAdapter.getFilter().filter("");
			searching = false;
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
		} else {
			verseAdapter.getFilter().filter(newText);
		}
		return true;
	}

	/**
	 * Queries BibleContentProvider's verses URI. The provider receives the chapter number as the
	 * selection argument and the book id as the sort-order argument, both as strings.
	 */
	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri versesUri = BibleContentProvider.getInstance().versesUri;
		return new androidx.loader.content.CursorLoader(activeContext, versesUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
	}

	/**
	 * Returning false leaves submission to the SearchView's default handling; filtering happens as
	 * the text changes.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Builds a cursor adapter for the verse row layout with content observation on. The arguments
	 * decide whether commentary, notes and verse numbers are drawn, and toggleSetting calls this
	 * again with new values. getView repaints each row from the cursor and from consentManager
	 * lookups, and it sets the row's click handlers.
	 */
	public VerseCursorAdapter createVerseAdapter(boolean comments,
			boolean notes, boolean numbers) {
		int id = R.layout.countri_hundr;
		return new VerseCursorAdapter(activeContext, id, null, fromColumns,
				toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The activity's cursor and holder fields are updated on every bind, so other
				// handlers see the last row drawn. The superclass call moves the cursor to this
				// position, and the mark and italic reads below depend on that.
				AccordiShould.this.cursor = this.getCursor();
				View view = super.getView(position, convertView, parent);
				AccordiShould.this.holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
				TextView vtext = AccordiShould.this.holder.verseText;
				TextView vnumber = AccordiShould.this.holder.verseNumber;
				TextView vcomm = AccordiShould.this.holder.commentary;
				TextView vnote = AccordiShould.this.holder.note;
				TextView vsub = AccordiShould.this.holder.subheading;
				ImageView menuButton = AccordiShould.this.holder.menuButton;
				ImageView shareButton = AccordiShould.this.holder.shareButton;
				String VTextStext = String.valueOf(vtext.getText());
				// The bound text is parsed as HTML before display.
				vtext.setText(Html.fromHtml(VTextStext));
				menuButton.setColorFilter(activeContext.getResources().getColor(R.color.wbitterlWcgex));
				shareButton.setColorFilter(activeContext.getResources().getColor(R.color.nmiklotSubstan));
				Cursor rowCursor = AccordiShould.this.cursor;
				String checkMark = rowCursor.getString(rowCursor.getColumnIndexOrThrow("mark"));
				String italicFlag = rowCursor.getString(rowCursor.getColumnIndexOrThrow("bis"));
				int verseNum = Integer.parseInt(vnumber.getText().toString());
				final int vid = (int) verseAdapter.getItemId(position);
				// A subheading appears only when this string resource is "1" and consentManager
				// returns one for the verse.
				if (activeContext.getResources().getString(
						R.string.gobeyingBeside).equals("1")) {
					final String subt = consentManager.getSubheading(
							bookNumber, chapterNumber,
							verseNum);
					if (subt != null) {
						vsub.setVisibility(View.VISIBLE);
						vsub.setText(subt);
					} else {
						vsub.setVisibility(View.GONE);
					}
				} else {
					vsub.setVisibility(View.GONE);
				}

				final String fShare = VTextStext;
				// A hidden commentary or note keeps no text, so the row menu offers no stale copy.
				vcomm.setText("");
				vnote.setText("");

				// Commentary shows only when the resource flag is "1", the comments argument is
				// true, a text exists and showComments is still true. Links in it respond to taps
				// through LinkMethodHelper.
				if (activeContext.getResources().getString(R.string.scommiFierc)
						.equals("1") && comments) {
					vcomm.setMovementMethod(LinkMethodHelper.getInstance());
					String comm = consentManager.getCommentary(bookNumber,
							chapterNumber, verseNum);
					if (comm != null && showComments) {

						vcomm.setVisibility(View.VISIBLE);
						vcomm.setText(Html.fromHtml(comm));
					} else {
						vcomm.setVisibility(View.GONE);
					}
				} else {
					vcomm.setVisibility(View.GONE);
				}

				if (activeContext.getResources().getString(
						R.string.emyikrAbimele).equals("1") && notes) {
					String NoteText = consentManager.getNoteText(bookNumber,
							chapterNumber, verseNum);
					if (NoteText != null && showNotes) {
						vnote.setVisibility(View.VISIBLE);
						// Stored note text is split on "|" and only the first part is shown, so
						// "Remember this|extra" displays "Remember this".
						String[] bNoteTxt = NoteText.split("\\|");
						vnote.setText(bNoteTxt[0]);
					} else {
						vnote.setVisibility(View.GONE);
					}
				} else {
					vnote.setVisibility(View.GONE);
				}

				// In daily mode, the target verse is drawn with inverted colors if it is unmarked.
				// Any other row takes the plain colors; a marked row then gets the color named for
				// its mark id, and an unmarked target verse reaching this branch gets its own
				// highlight color.
				if (dailyMode == 1 && verseNum == targetVerse
						&& checkMark.equals("0")) {
					view.setBackgroundColor(accentColor);
					vtext.setTextColor(backgroundColor);
					vnumber.setTextColor(highlightColor);
					menuButton.setColorFilter(highlightColor);
					vsub.setTextColor(highlightColor);
					shareButton.setColorFilter(activeContext.getResources().getColor(R.color.zdoxeKeilah));
				} else {
					view.setBackgroundColor(backgroundColor);
					vtext.setTextColor(textColor);
					vnumber.setTextColor(accentColor);
					menuButton.setColorFilter(accentColor);
					vsub.setTextColor(subheadingColor);
					shareButton.setColorFilter(activeContext.getResources().getColor(R.color.nmiklotSubstan));
					// The mark column holds a color id as text, with "0" meaning unmarked. A
					// nonzero id maps through getMarkColorName to a color name and then to a
					// color, and in dark mode a marked row also switches its number, subheading
					// and button colors.
					int verIdColor = Integer.parseInt(checkMark);
					if (!checkMark.equals("0")) {
						view.setBackgroundColor(settingsStore.getColorByName(activeContext, settingsStore.getMarkColorName(verIdColor)));
						if (modeType == 2) {
							vsub.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
							shareButton.setColorFilter(activeContext.getResources().getColor(R.color.oissueFilthi));
							menuButton.setColorFilter(activeContext.getResources().getColor(R.color.btvqeoAbsal));
							vnumber.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
						}
					} else {
						view.setBackgroundColor((verseNum == targetVerse) ? getResources().getColor(R.color.onowPbjxo) : backgroundColor);
					}
				}

				// Italic text when the "bis" column is set
				if (italicFlag.equals("1")) {
					vtext.setTypeface(null, Typeface.ITALIC);
				} else {
					vtext.setTypeface(null, Typeface.NORMAL);
				}

				// Numbers are hidden only when both the field and the argument are false. The slot
				// keeps a width of 10 dp so the text stays aligned.
				if (!showNumbers && !numbers) {
					vnumber.setWidth(settingsStore.dpToPx(activeContext, 10.0F));
					vnumber.setVisibility(View.INVISIBLE);
				}

				// The listeners are set again on every bind because views are recycled. vid is the
				// row id captured for this position, so a reused view opens the note of the verse
				// it now shows.
				vnote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NoteController.INSTANCE.openNote(activeContext, vid, 0);
						noteDialogOpened = true;
					}
				});

				// Simple menu click
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu button opens the context menu from this row's button.
						AccordiShould.this.openContextMenu(v);
					}
				});

				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String facebookText = settingsStore.buildShareText(activeContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNum), fShare);
						if (analyticsTracker != null) {
							analyticsTracker.logEvent(activeContext, "Verse", "Menu", "Facebook");
						}
						ShareLinkContent content = new ShareLinkContent.Builder()
							.setQuote(facebookText)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							.build();
						new com.facebook.share.widget.ShareDialog(AccordiShould.this).show(content);
					}
				});

				return view;
			}
		};
	}

	/**
	 * Saves the chosen verse's id, position, current color, number and text to preferences, then
	 * shows the color bottom sheet on the UI thread. mkilledWealt reads those preferences when a
	 * sheet option is tapped. Lollipop and later use one layout, and older versions another.
	 */
	public void showColorSheet(final String verseIdColor, final int position,
			final int color, final String numberText, final String verseText) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("ver_id_color", verseIdColor);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", color);
				editor.putString("asayingMischiber", numberText);
				editor.putString("ver_text", verseText);
				editor.apply();
				int layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.pluck_fifteen : R.layout.sanctif_bring;
				View view = getLayoutInflater().inflate(layout, null);
				colorSheet = new BottomSheetDialog(AccordiShould.this);
				colorSheet.setContentView(view);
				if (activity != null && !activity.isFinishing()) {
					colorSheet.show();
				}
			}
		});
	}

	/**
	 * Speaks one verse: a header of book, chapter and verse number such as "John 3 16", a
	 * one-second pause, and its subheading if there is one. The verse text goes under the "Verse"
	 * id, whose completion resets speechPosition and restores the sound button. Without a ready
	 * engine, or while searching, it shows the speech error text instead.
	 */
	public void speakVerse(final String vText, final String number) {
		if (!ttsReady || searching || ttsReference == null || ttsReference.get() == null) {
			Toast.makeText(activity, getResources().getStringArray(R.array.xcitiesAuthor)[0], Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> verseId = utteranceParams("Verse");
		HashMap<String, String> headerId = utteranceParams("Header");
		HashMap<String, String> pauseId = utteranceParams("Silence");
		if (settingsStore.isTtsAvailable(activeContext)) {
			settingsStore.showMessage(activeContext, contentRoot, String.valueOf(getResources().getText(R.string.oafraidHeads)), "SHORT", 4);
		}
		soundButton.setColorFilter(getResources().getColor(R.color.oissueFilthi));
		ttsReference.get().speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, headerId);
		ttsReference.get().playSilence(1000, TextToSpeech.QUEUE_ADD, pauseId);
		String heading = consentManager.getSubheading(bookNumber, chapterNumber, Integer.parseInt(number));
		if (heading != null && !heading.equals("")) {
			ttsReference.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
			ttsReference.get().playSilence(900, TextToSpeech.QUEUE_ADD, pauseId);
		}
		ttsReference.get().speak(vText, TextToSpeech.QUEUE_ADD, verseId);
		ttsReference.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseId);
	}

	/**
	 * Handler subclass built with this activity when the field is initialized, which binds it to
	 * that thread's looper; onNewIntent posts the delayed message through it.
	 */
	private static class WeakHandler extends Handler {
		public WeakHandler(AccordiShould activity) {
			new WeakReference<>(activity);
		}
	}
}
