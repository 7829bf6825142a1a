/*
 * A TextView that draws a black rectangle at alpha 200 of 255 behind each laid-out line, widened
 * by 10 pixels on each side, and then draws the text on top through super.draw.
 */
package bible.reading.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ConveYkwfp extends AppCompatTextView {

    public ConveYkwfp(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void draw(Canvas canvas) {

        // Before layout there is no Layout, so only the normal text drawing happens.
        final Layout layout = getLayout();

        if (layout != null) {
            final int lineCount = layout.getLineCount();
            final int lineBackgroundBorderRadius =10;

            Rect rect = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(200);
            // The loop has no update clause. lineIndex advances inside the rect.bottom expression,
            // so that expression must stay, and it must run after top, left and right are read.
            // For example, a line bottom of 40 with spacingAdd 6 gives 34, except on the last
            // line, which keeps 40.
            for (int lineIndex = 0; lineIndex < lineCount; ) {
                rect.top = getLayout().getLineTop(lineIndex);
                rect.left = (int) (getLayout().getLineLeft(lineIndex) - lineBackgroundBorderRadius);
                rect.right = (int) getLayout().getLineRight(lineIndex) + lineBackgroundBorderRadius;

                //In the last line we must not include the extra space.
                //Otherwise the height will be higher than normal and the background will be visible
                rect.bottom = (int) (getLayout().getLineBottom(lineIndex) - (++lineIndex == lineCount ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(rect, paint);
            }
        }



        super.draw(canvas);
    }
}
