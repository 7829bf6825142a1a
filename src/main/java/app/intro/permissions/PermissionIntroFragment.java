/*
 * Shows one slide of an intro pager, with sliderPosition picking the title, description, image and
 * background from four parallel arrays, and turns taps on a permission slide into the matching
 * runtime request or settings screen. The Application object carries the title id of the last
 * permission slide shown: onCreate copies it, setUserVisibleHint runs that slide's action through
 * handlePermissionAction and then records its own title, and onStop clears it. Runtime results
 * return through onRequestPermissionsResult to EasyPermissions, which calls onPermissionsGranted
 * or onPermissionsDenied; both log analytics keyed on request codes 25 and 35.
 */
package app.intro.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionIntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Shared helper that supplies the preferences, permission requests, overlay request, autostart
     * intents and font scaling used below.
     */
    private final AppHelper permissionHelper = AppHelper.INSTANCE;
    /**
     * Title id read from the Application in onCreate and passed to handlePermissionAction when the
     * slide becomes visible; 0 means none and is restored in onStop.
     */
    private int recordedTitleId = 0;
    /**
     * Stays null when onCreate finds no context, which is why every write through it checks for
     * null first.
     */
    private SharedPreferences prefs;
    /**
     * Captured once in onCreate; every later call in this class uses this field rather than asking
     * the fragment again.
     */
    private Context context;
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Index into the four arrays below, taken from the slider-position argument; it must be 0 to
     * 6.
     */
    private int sliderPosition;
    /**
     * Read from prefs in onCreate and turned into a scale factor in onResume.
     */
    private int fontSize;
    /**
     * The handler's only use in this class is removing this runnable in onPause, onStop and
     * requestPermissionFor, each time only when it is non-null.
     */
    private Runnable pendingRunnable;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Parallel arrays with seven entries each, where entry i describes the slide at position i;
     * positions 4 and 5 share a description, and every slide uses the same background.
     */
    private static final int[] titleIds = new int[]{R.string.bbowedJytob, R.string.peleazMuch, R.string.jstaveWithhol, R.string.ggoatsThrone, R.string.nvdcnHeshb, R.string.lgalileeNgbq, R.string.hwatersChild};

    private static final int[] descriptionIds = new int[]{R.string.fmentioWtdiu, R.string.phidesLusts, R.string.kbfneqForei, R.string.ywaitVanitie, R.string.mstraighWorlds, R.string.mstraighWorlds, R.string.turinateVansc};

    private static final int[] imageIds = new int[]{R.drawable.knowing_dwell, R.drawable.daught_behold, R.drawable.persian_through, R.drawable.himself_shorten, R.drawable.expedi_establi, R.drawable.worship_worthy, R.drawable.father_guilt};
    private static final int[] backgroundIds = new int[]{R.drawable.entrea_began, R.drawable.entrea_began, R.drawable.entrea_began, R.drawable.entrea_began, R.drawable.entrea_began, R.drawable.entrea_began, R.drawable.entrea_began};

    /**
     * Stores position and quantity as arguments rather than fields, so they are available again
     * after the system recreates the fragment; onCreate reads them back.
     */
    public static PermissionIntroFragment newInstance(int position, int quantity) {
        PermissionIntroFragment frag = new PermissionIntroFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Requests only when the permission is not already held, using request code 35, which the
     * granted and denied callbacks map to phone state.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    // Code 25 is the location code of onPermissionsGranted and onPermissionsDenied.
    private void requestLocationPermission() {
        // Does nothing when coarse location is already held, so no callback fires in that case.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    /**
     * Dispatches on a title string id. The caller passes recordedTitleId, which holds either a title
     * id or 0, and 0 matches no branch.
     */
    private void handlePermissionAction(int titleResId) {
        // Same branches as requestPermissionFor, but chosen by a stored title id instead of a
        // slide position, and the overlay result is not logged.
        if (titleResId == R.string.jstaveWithhol) {
            requestPhoneStatePermission();
        } else if (titleResId == R.string.ggoatsThrone) {
            permissionHelper.requestOverlayPermission(context, this);
        } else if (titleResId == R.string.nvdcnHeshb) {
            // Starts only the first autostart intent that some activity resolves, records that in
            // both preference stores, then stops; if none resolves, nothing is started or saved.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleResId == R.string.lgalileeNgbq) {
            // Explicit intent naming a vendor permission editor activity, with this app's package
            // name passed as the extra.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        } else if (titleResId == R.string.peleazMuch) {
            requestLocationPermission();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        if (context != null) {
            prefs = permissionHelper.getPreferences(context);
            // The default size comes from a string resource parsed as an int.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ajerichIndee)));
        }
        // Snapshot taken at creation, not at visibility; setUserVisibleHint acts on this copy even
        // if the Application's value changes afterwards.
        recordedTitleId = ((DeliveMoved) requireActivity().getApplication()).getCurrentState();
        if (getArguments() != null) {
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.sinner_eastw, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        // Clears the shared state so that a later slide does not replay this slide's permission
        // action. A page the pager drops (two pages back) leaves the current slide's title alone.
        recordedTitleId = 0;
        if (((DeliveMoved) requireActivity().getApplication()).getCurrentState() == titleIds[sliderPosition])
            ((DeliveMoved) requireActivity().getApplication()).setCurrentState(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Position 0 never acts or records anything. For example, becoming visible at position 3
        // first runs whatever title was captured in onCreate, then records title index 3 for the
        // next slide. The last position's title matches no branch, so that slide records nothing.
        if (isVisibleToUser && sliderPosition > 0) {
            handlePermissionAction(recordedTitleId);
            int titleResId = titleIds[sliderPosition];
            if (titleResId == R.string.peleazMuch) {
                ((DeliveMoved) requireActivity().getApplication()).setCurrentState(R.string.peleazMuch);
            } else if (titleResId == R.string.jstaveWithhol) {
                ((DeliveMoved) requireActivity().getApplication()).setCurrentState(R.string.jstaveWithhol);
            } else if (titleResId == R.string.ggoatsThrone) {
                ((DeliveMoved) requireActivity().getApplication()).setCurrentState(R.string.ggoatsThrone);
            } else if (titleResId == R.string.nvdcnHeshb) {
                ((DeliveMoved) requireActivity().getApplication()).setCurrentState(R.string.nvdcnHeshb);
            } else if (titleIds[sliderPosition] == R.string.lgalileeNgbq)
                ((DeliveMoved) requireActivity().getApplication()).setCurrentState(R.string.lgalileeNgbq);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same cancellation as in onStop, so no pending callback runs while the fragment is
        // paused.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize 5 builds "1.5f", which Float.parseFloat accepts, trailing f included, as 1.5;
        // fontSize 25 gives 1.25.
        String size = "1." + fontSize + "f";
        if (context != null)
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(size));

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view value comes from the arrays at sliderPosition, so a position outside 0 to 6
        // fails here.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        TextView titleView = view.findViewById(R.id.twitnessWhorin);
        TextView description = view.findViewById(R.id.description);
        ImageView imageView = view.findViewById(R.id.fundreLikew);
        titleView.setText(titleIds[sliderPosition]);
        description.setText(descriptionIds[sliderPosition]);
        imageView.setImageResource(imageIds[sliderPosition]);

        TextView actionView = view.findViewById(R.id.abrieflQietg);
        // The first title's slide hides the action view; the last title's slide relabels it, and
        // that label is what the click handler checks below.
        if ((actionView != null) && (titleIds[sliderPosition] == R.string.bbowedJytob))
            actionView.setVisibility(View.GONE);
        else if ((actionView != null) && (titleIds[sliderPosition] == R.string.hwatersChild))
            actionView.setText(getString(R.string.zstrickPenury));

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the shown text with the resource text, so only the relabelled last
                    // slide opens the confirmation dialog; every other slide requests its
                    // permission.
                    if (actionView.getText().toString().equals(context.getText(R.string.zstrickPenury).toString())) {
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.ppublisMedit))
                                .setMessage(context.getString(R.string.wcourtObeded))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.pthricEaten), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming stores the neverPermissions flag and logs the
                                        // choice; the negative button has no listener and only
                                        // closes the dialog.
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.naversAfterw), null)
                                .show();
                    } else {
                        requestPermissionFor(sliderPosition);
                    }
                }
            });
        }

        // Tapping the image does the same as tapping the action view on every slide except the
        // last.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionFor(sliderPosition);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
        }
        // The toast shows for any denied request code, after the analytics branch.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.mfeetLift)), Toast.LENGTH_LONG).show();
    }

    public void requestPermissionFor(int sliderPosition) {
        // Cancels any pending callback before starting a new request.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (titleIds[sliderPosition] == R.string.jstaveWithhol) {
            requestPhoneStatePermission();
        } else if (titleIds[sliderPosition] == R.string.ggoatsThrone) {
            // Logs Granted only when the helper returns true.
            if (permissionHelper.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[sliderPosition] == R.string.nvdcnHeshb) {
            // Same first-match rule as in handlePermissionAction.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[sliderPosition] == R.string.lgalileeNgbq) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        } else if (titleIds[sliderPosition] == R.string.peleazMuch) {
            requestLocationPermission();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which splits granted from denied permissions
        // and calls back into this fragment as its PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every activity result, whatever the request code; Settings.canDrawOverlays
        // exists from API 23, so older versions skip the check and never show the toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.mfeetLift)), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionIntroFragment fragment) {
            WeakReference<PermissionIntroFragment> weakFragment = new WeakReference<>(fragment);
        }
    }
}
