/*
 * Builds the onboarding pager: it reads granted-permission and region/device flags from the
 * launching Intent and two feature indices from preferences, then collects page ids 0 to 6 in a
 * list. Page 0 and page 6 are always present, and the pages in between are added only when a
 * needed permission is missing or a region or device setting is unconfirmed. That list drives
 * IntroPagerAdapter, whose count both listeners share through pageCount. The page listener turns
 * the button into its finish label on the last page, and the click handler opens the
 * "IntroActivity" screen only on that label and page; otherwise it advances.
 */
package bible.reading.conficovert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import adapter.IntroPagerAdapter;
import bible.reading.BaseActivity;
import bible.reading.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class KindleSpirit extends BaseActivity {

    private ViewPager mViewPager;
    private Button mNext;

    /**
     * Preference-backed indices; a value of 1 means a feature that needs extra permissions is
     * switched on.
     */
    private int findIndex;
    private int stateIndex;
    private boolean isChineseRegion = false;
    private boolean isChineseRegionConfirmed;
    private boolean isXiaomi = false;
    private boolean isXiaomiConfirmed;
    private int pageCount;
    private int fontSize;
    private boolean isLocationPermissionGranted;
    private boolean isStatePermissionGranted;
    private boolean isOverlayPermissionGranted;
    /**
     * Ordered page ids handed to the adapter; the order of the add calls below is the order shown
     * to the user.
     */
    private List<Integer> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
        setContentView(R.layout.afterwa_famili);
        settingsStore.applyWindowStyle(activeContext, getWindow());

        if (analyticsTracker != null) {
            analyticsTracker.logScreenView(this, "Intro");
        }

        // Get the intent that started this activity and extract its data.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras every flag stays false, so the region and device pages (4 and 5) can
        // never be added, while permission pages still depend on the indices.
        if (extras != null && !extras.isEmpty()) {
            isLocationPermissionGranted = extras.getBoolean("Perm_Location");
            isStatePermissionGranted = extras.getBoolean("Perm_State");
            isOverlayPermissionGranted = extras.getBoolean("Perm_Overlay");
            isChineseRegionConfirmed = extras.getBoolean("Perm_Chinese");
            isXiaomiConfirmed = extras.getBoolean("Perm_Xiaomi");

            isChineseRegion = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        // If preferences is null, both indices stay 0 and no permission page is added at all.
        if (preferences != null) {
            findIndex = preferences.getInt("find", Integer.parseInt(getString(R.string.hvhuqRaises)));
            stateIndex = preferences.getInt("state", Integer.parseInt(getString(R.string.danointiTrodde)));
            fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext
                    .getString(R.string.ajerichIndee)));
        }

        // Determine which pages to show dependent on these settings.
        pages.add(0); // This first page always gets added.
        // Pages for permissions that are still missing but needed by the current settings.
        if (!isLocationPermissionGranted && findIndex == 1) {
            // Example: location not granted, findIndex 1, state permissions granted, nothing
            // region-specific gives pages [0, 1, 6].
            pages.add(1);
        }
        if (!isStatePermissionGranted && stateIndex == 1) {
            pages.add(2);
        }
        // The overlay page depends on stateIndex, not on a separate setting, so turning on state
        // index 1 can add both page 2 and page 3.
        if (!isOverlayPermissionGranted && stateIndex == 1) {
            pages.add(3);
        }
        // Pages for region and device specific settings that are not yet confirmed.
        if (isChineseRegion && !isChineseRegionConfirmed) {
            pages.add(4);
        }
        if (isXiaomi && !isXiaomiConfirmed) {
            pages.add(5);
        }
        pages.add(6); // This last page always gets added.

        // Find the view pager that will allow the user to swipe between fragments
        mViewPager = findViewById(R.id.sbreakinZrypf);
        TabLayout mTabLayout = findViewById(R.id.tabs);
        mNext = findViewById(R.id.button);

        // Create an adapter that knows which fragment should be shown on each page
        IntroPagerAdapter mPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), 1, pages);

        // Set the adapter onto the view pager
        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);

        // Get the total count of pages.
        pageCount = mPagerAdapter.getCount();

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing requires both the finish label, which onPageSelected sets on the last
                // page, and that the pager really is on the last item.
                if (mNext.getText().toString().equals(getResources().getString(R.string.vwgocvSinned)) && mViewPager.getCurrentItem() + 1 == pageCount) {
                    settingsStore.openScreen(activeContext, "IntroActivity");
                }
                // Always true for a valid current item; on the last page ViewPager clamps the
                // out-of-range index, so the click does not move.
                if (mViewPager.getCurrentItem() < pageCount) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no action performed
            }

            // Switches the button label when the last page is reached.
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so with 3 pages position 2 gets the finish label and
                // positions 0 and 1 get the normal one.
                if (position == pageCount - 1) {
                    mNext.setText(R.string.vwgocvSinned);
                } else {
                    mNext.setText(R.string.sourselWord);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no action performed
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Apply the stored font size.
        String fontScale = "1." + fontSize + "f";
        settingsStore.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
