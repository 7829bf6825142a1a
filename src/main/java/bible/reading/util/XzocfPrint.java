/*
 * A Preference subclass that adds no behaviour. Its three constructors pass straight to
 * Preference, so it can be created in code or inflated from preference XML, with or without a
 * default style attribute.
 */
package bible.reading.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class XzocfPrint extends Preference {

    public XzocfPrint(Context context) {
        super(context);
    }

    public XzocfPrint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XzocfPrint(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
