// Movement method that makes links in commentary text clickable.
package storage;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Returns the platform's shared LinkMovementMethod, so link spans in a TextView respond to taps.
 */
public final class LinkMethodHelper {
    public static MovementMethod getInstance() {
        return LinkMovementMethod.getInstance();
    }
}
