package app.resource.ids;

/**
 * A static final int is inlined into callers at compile time, so changing it needs those callers
 * recompiled.
 */
public final class ResourceConstants {
    // Generated Android resource id
    public static final int resourceId = 2131296971;
}
