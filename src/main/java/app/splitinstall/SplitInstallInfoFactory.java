/*
 * Provider that takes a Context from the wrapped provider and builds a fresh SplitInstallInfo from
 * it on every get call.
 */
package app.splitinstall;

import android.content.Context;

public final class SplitInstallInfoFactory implements Provider {

    private final Provider contextProvider;

    public SplitInstallInfoFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = (Context) this.contextProvider.get();
        return new SplitInstallInfo(context);
    }
}
