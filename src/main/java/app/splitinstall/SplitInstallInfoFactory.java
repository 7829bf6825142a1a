package app.splitinstall;

import android.content.Context;

import z5.c0_2;

public final class SplitInstallInfoFactory implements c0_2 {

    private final c0_2 contextProvider;

    public SplitInstallInfoFactory(c0_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Each call builds a new SplitInstallInfo from whatever the provider yields; a non-Context
     * value fails the cast.
     */
    @Override
    public final Object zza() {
        Context context = (Context) this.contextProvider.zza();
        return new SplitInstallInfo(context);
    }
}
