/*
 * Binds the fragment_volume layout's views to final, non-null fields and follows the same
 * inflate-then-bind path. Both inflate methods end in bind, which resolves every required child ID
 * before building the instance. The layout holds two SeekBar and ImageView pairs, one named for
 * call and one for video, along with text views and a close button. mainLayout is the root itself
 * rather than a looked-up child.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentVolumeBinding implements ViewBinding {
    /**
     * Exposed through getRoot as RelativeLayout, the type bind casts the root to.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView ad;

    @NonNull
    public final TextView advanceButton;

    @NonNull
    public final ImageView callImageview;

    @NonNull
    public final SeekBar callSeekbar;

    @NonNull
    public final ImageView closeButton;

    /**
     * Set by bind to the root view itself rather than found by ID, so it is the same object as
     * getRoot().
     */
    @NonNull
    public final RelativeLayout mainLayout;

    @NonNull
    public final ImageView videoImageview;

    @NonNull
    public final SeekBar videoSeekbar;

    /**
     * Private, so only bind constructs instances, after every argument has passed its null check.
     */
    private FragmentVolumeBinding(@NonNull RelativeLayout rootView, @NonNull TextView ad,
            @NonNull TextView advanceButton, @NonNull ImageView callImageview, @NonNull SeekBar callSeekbar,
            @NonNull ImageView closeButton, @NonNull RelativeLayout mainLayout, @NonNull ImageView videoImageview,
            @NonNull SeekBar videoSeekbar) {
        this.rootView = rootView;
        this.ad = ad;
        this.advanceButton = advanceButton;
        this.callImageview = callImageview;
        this.callSeekbar = callSeekbar;
        this.closeButton = closeButton;
        this.mainLayout = mainLayout;
        this.videoImageview = videoImageview;
        this.videoSeekbar = videoSeekbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVolumeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies LayoutParams to the inflater. Attaching happens afterwards through
     * addView, so parent must be non-null when attachToParent is true.
     */
    @NonNull
    public static FragmentVolumeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_volume, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires rootView to be a RelativeLayout, since it is cast for mainLayout after the first
     * five lookups and again for the constructor. A root of another type that has all five IDs
     * fails with a ClassCastException instead of the missing-view error.
     */
    @NonNull
    public static FragmentVolumeBinding bind(@NonNull View rootView) {
        // Any missing required view breaks out to the error below with its ID.
        int id;
        missingId: {
            id = R.id.ad;
            TextView ad = ViewBindings.findChildViewById(rootView, id);
            if (ad == null) {
                break missingId;
            }

            id = R.id.advance_button;
            TextView advanceButton = ViewBindings.findChildViewById(rootView, id);
            if (advanceButton == null) {
                break missingId;
            }

            id = R.id.call_imageview;
            ImageView callImageview = ViewBindings.findChildViewById(rootView, id);
            if (callImageview == null) {
                break missingId;
            }

            id = R.id.call_seekbar;
            SeekBar callSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (callSeekbar == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // No lookup is needed, so there is no null check: the root is already in hand.
            RelativeLayout mainLayout = (RelativeLayout) rootView;

            id = R.id.video_imageview;
            ImageView videoImageview = ViewBindings.findChildViewById(rootView, id);
            if (videoImageview == null) {
                break missingId;
            }

            id = R.id.video_seekbar;
            SeekBar videoSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (videoSeekbar == null) {
                break missingId;
            }

            return new FragmentVolumeBinding((RelativeLayout) rootView, ad, advanceButton, callImageview, callSeekbar,
                    closeButton, mainLayout, videoImageview, videoSeekbar);
        }
        // Runs only after a break, when id holds the first ID that failed. For example, a missing
        // call_seekbar is reported with a name ending in :id/call_seekbar, even if video_seekbar
        // is absent as well.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
