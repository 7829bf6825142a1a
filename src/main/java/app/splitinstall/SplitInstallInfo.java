/*
 * Creates a logger once at class load; constructing an instance stores no state.
 */
package app.splitinstall;

import android.content.Context;

public final class SplitInstallInfo {

    static {
        new Logger("SplitInstallInfoProvider");
    }

    SplitInstallInfo(Context context) {
        context.getPackageName();
    }
}
