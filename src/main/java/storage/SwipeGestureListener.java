// Touch listener reporting horizontal swipes and vertical scroll direction; never consumes events.
package storage;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Subclasses override only the callbacks they need; all four hooks do nothing by default.
 */
public abstract class SwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The first event of a fling can be null, and without it no distance can be
                // measured.
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it moves at least 100 px sideways and more sideways than
                // vertically. For example, dx -150 with dy 40 is a swipe to next, while dx 80 is
                // ignored.
                if (Math.abs(dx) < 100 || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) return false;
                if (dx < 0) onSwipeNext(); else onSwipePrevious();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (Math.abs(dy) > Math.abs(dx)) {
                    // dy is the old y minus the new y, so it is positive when the finger moves up,
                    // which hides the controls. A downward move shows them, and mostly sideways
                    // scrolls change nothing.
                    if (dy > 0) onHideControls(); else onShowControls();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    public void onSwipeNext() {}

    public void onSwipePrevious() {}

    public void onShowControls() {}

    public void onHideControls() {}
}
