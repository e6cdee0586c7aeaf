package live.hearo.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

/**
 * LinearLayout that watches the touches passing through it, without taking them from its children,
 * and reports them to a GestureListener: any touch, a tap, a vertical swipe and a pinch (true when
 * the fingers spread apart, false when they close).
 */
public class CustomLinearLayout extends LinearLayout {

    public interface GestureListener {
        void onTouch();

        void onClick();

        void onSwipeUp();

        void onSwipeDown();

        void pinchChange(boolean value);
    }

    private GestureListener gestureListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final float swipeDistance;
    private float pinchScale = 1f;

    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDistance = 48 * context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) gestureListener.onClick();
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || gestureListener == null || scaleDetector.isInProgress()) return false;
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dy) < swipeDistance || Math.abs(dy) < Math.abs(dx)) return false;
                if (dy < 0) gestureListener.onSwipeUp();
                else gestureListener.onSwipeDown();
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinchScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (gestureListener != null && pinchScale != 1f) gestureListener.pinchChange(pinchScale > 1f);
            }
        });
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && gestureListener != null) {
            gestureListener.onTouch();
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // The children keep every event; this view only watches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child takes the touch: keep receiving the gesture so swipes and pinches
        // over empty space are seen too (onInterceptTouchEvent is not called for those events).
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            scaleDetector.onTouchEvent(ev);
            gestureDetector.onTouchEvent(ev);
        }
        return true;
    }
}
