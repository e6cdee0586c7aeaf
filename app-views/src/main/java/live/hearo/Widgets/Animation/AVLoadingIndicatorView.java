/*
 * Draws three dots across the view that swell and shrink on a 900 ms cycle, each a third of a
 * cycle behind the one before. There is no timer: each frame asks for the next one while the view
 * is shown.
 */
package live.hearo.Widgets.Animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Loading indicator: three dots that pulse in turn while the view is shown. */
public class AVLoadingIndicatorView extends View {
    private static final long PERIOD_MS = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // r is at most w/8, so dots whose centres lie w/4 apart can at most touch, and at most
        // h/2, so they stay within the height.
        float r = Math.min(w / 8f, h / 2f);
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        for (int i = 0; i < 3; i++) {
            // Example: uptime 1350 ms gives phase 0.5. Dot 0 then has t 0.5 and full size, and dot
            // 1 has t 0.83 and scale 0.75.
            float t = (phase + i / 3f) % 1f;
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(w * (i + 1) / 4f, h / 2f, r * scale, paint);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
