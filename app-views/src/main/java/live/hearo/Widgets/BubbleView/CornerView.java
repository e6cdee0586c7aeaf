/*
 * Rounds the corners of whatever the children draw by clipping the canvas to a rounded rectangle
 * the size of the view, rebuilt on each pass.
 */
package live.hearo.Widgets.BubbleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Container whose children are clipped to a rectangle with rounded corners (section cards). */
public class CornerView extends FrameLayout {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ten density-independent pixels turned into pixels, fixed once the view is built.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before dispatchDraw, so only the children fall under this clip.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip to the children, so drawing that comes later, such as the
        // foreground, is not cut.
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
