package live.hearo.Widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/** Small rounded card that masks the provider logo on an event tile. */
public class MaskedCardView extends CardView {
    public MaskedCardView(Context context) {
        this(context, null);
    }

    public MaskedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(6 * context.getResources().getDisplayMetrics().density);
        setPreventCornerOverlap(true);
        setUseCompatPadding(false);
    }
}
