/*
 * Tests the first-run path. The launcher screen JerobHorns starts KindleSpirit with boolean extras
 * for permissions and devices, and KindleSpirit builds its pager pages from those extras. Each
 * permission extra that is already true drops its page. Is_Chinese and Is_Xiaomi add vendor pages,
 * unless Perm_Chinese is also true. open() starts the screen and keeps its pager, page() returns
 * the visible page's view, and act() clicks a page's action button. Making a page current also
 * runs the action of the page before it, and several assertions depend on that.
 */
package bible.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import bible.reading.conficovert.JerobHorns;
import bible.reading.conficovert.KindleSpirit;
import bible.reading.util.AppHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first-run intro: from the launcher to the pages, their actions and the way into Home. */
public class IntroTest extends AppTestBase {
    /**
     * intro and pager are reassigned on every open(), so all helpers act on the screen opened most
     * recently.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private KindleSpirit intro;
    private ViewPager pager;

    private void open(Intent extras) {
        intro = start(KindleSpirit.class, extras.setClass(app, KindleSpirit.class));
        pager = intro.findViewById(R.id.sbreakinZrypf);
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private View page() {
        for (Fragment f : intro.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint()) return f.requireView();
        return null;
    }

    private void next() {
        intro.findViewById(R.id.button).performClick();
        idle();
    }

    private String title() { return ((TextView) page().findViewById(R.id.twitnessWhorin)).getText().toString(); }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Visits every page without animation, leaving the pager on the last page when it returns.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            idle();
            titles.add(title());
        }
        return titles;
    }

    @Test
    public void theLauncherOpensTheIntroOnFirstRunWithThePermissionAndDeviceExtras() {
        // Location is granted before the launcher starts, so Perm_Location arrives true and every
        // other extra false.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start(JerobHorns.class, new Intent(app, JerobHorns.class));
        // Four seconds of looper time let the launcher's delayed start of the intro run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent first = nextStarted();
        assertEquals(KindleSpirit.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("Perm_Location", false));
        for (String key : new String[]{"Perm_State", "Perm_Overlay", "Perm_Chinese", "Perm_Xiaomi", "Is_Chinese", "Is_Xiaomi"})
            assertFalse(key, first.getBooleanExtra(key, true));
    }

    @Test
    public void theIntroShowsThePagesTheExtrasAndSettingsSelect() {
        open(new Intent());
        // With no extras, none of the permissions count as held, so every permission page is
        // shown.
        assertEquals(List.of("Welcome", "Location", "Phone state", "Draw over apps", "All set"), titles());
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(app.getString(R.string.fmentioWtdiu), ((TextView) page().findViewById(R.id.description)).getText().toString());
        assertEquals(R.drawable.knowing_dwell, shadowOf(((ImageView) page().findViewById(R.id.fundreLikew)).getDrawable()).getCreatedFromResId());

        AppHelper.INSTANCE.getPreferences(app).edit().putInt("find", 0).putInt("state", 0).commit();
        // With both vendor extras, the pages are the welcome page, the two vendor pages and the
        // final page. Adding Perm_Chinese drops the vendor pages, which leaves two.
        open(new Intent().putExtra("Is_Chinese", true).putExtra("Is_Xiaomi", true));
        assertEquals(List.of("Welcome", "Autostart", "Background start", "All set"), titles());
        open(new Intent().putExtra("Is_Chinese", true).putExtra("Perm_Chinese", true));
        assertEquals(List.of("Welcome", "All set"), titles());
    }

    @Test
    public void theButtonTurnsIntoFinishAndOpensHome() {
        // With all three permissions marked as held, only two pages remain. One click reaches the
        // last page and the button text changes to Finish.
        open(new Intent().putExtra("Perm_Location", true).putExtra("Perm_State", true).putExtra("Perm_Overlay", true));
        Button button = intro.findViewById(R.id.button);
        assertEquals("Next", button.getText().toString());
        next();
        assertEquals("All set", title());
        assertEquals("Finish", button.getText().toString());
        while (nextStarted() != null) ;
        next();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home treats this Ref as an arrival from the intro, which is what brings up the tool
        // dialog in HomeTest.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
    }

    private void act(int index) {
        pager.setCurrentItem(index, false);
        idle();
        while (nextStarted() != null) ;
        page().findViewById(R.id.abrieflQietg).performClick();
        idle();
    }

    @Test
    public void eachPageActionAsksForItsPermissionOrOpensItsSettings() {
        // The first autostart intent is registered with the package manager so that it resolves
        // and the page can start it.
        Intent vendor = AppHelper.INSTANCE.autostartIntents.get(0);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor.getComponent());
        // The indices that follow match this page order, as the assertions show: 1 location, 2
        // phone state, 3 overlay, 4 autostart, 5 the MIUI security center, and 6 the page offering
        // "Never ask".
        open(new Intent().putExtra("Is_Chinese", true).putExtra("Is_Xiaomi", true));
        act(1);
        // Each request is answered with a denial before the next step, which runs the same request
        // again.
        SettingsTest.deny(intro, Manifest.permission.ACCESS_COARSE_LOCATION);
        pager.setCurrentItem(2, false); // each page change also replays the page before's action
        SettingsTest.deny(intro, Manifest.permission.ACCESS_COARSE_LOCATION);
        act(2);
        SettingsTest.deny(intro, Manifest.permission.READ_PHONE_STATE);
        pager.setCurrentItem(3, false);
        SettingsTest.deny(intro, Manifest.permission.READ_PHONE_STATE);
        act(3);
        // The overlay page opens the system screen for drawing over other apps.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        act(4);
        assertEquals(vendor.getComponent(), nextStarted().getComponent());
        // The autostart action stores chinesePermission 1 and sets the autostart preference in the
        // default preferences.
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));
        act(5);
        assertEquals("com.miui.securitycenter", nextStarted().getComponent().getPackageName());
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("xiaomiPermission", 0));

        act(6);
        assertEquals("Never ask", ((TextView) page().findViewById(R.id.abrieflQietg)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));
    }

    @Test
    public void aPageBecomingCurrentRunsThePreviousPagesAction() {
        open(new Intent());
        next();
        // Moving from the welcome page runs the welcome page's action, which asks for nothing.
        assertNull("the first permission page has no page before it to act for", shadowOf(intro).getLastRequestedPermission());
        next();
        SettingsTest.deny(intro, Manifest.permission.ACCESS_COARSE_LOCATION);
        next();
        SettingsTest.deny(intro, Manifest.permission.READ_PHONE_STATE);
        next();
        // The last step runs the overlay page's action, which starts the overlay settings screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
    }
}
