/*
 * Binds the views of the fragment_video_display layout to typed, non-null fields so callers avoid
 * repeated ID lookups. Callers either inflate the layout through one of the two inflate methods,
 * both of which end in bind, or pass an already inflated root to bind directly. bind resolves
 * every required child ID under the root and wraps the included overlay in its own
 * LayoutVideoInfoBinding. Only after all of that succeeds does it call the private constructor, so
 * a built instance never holds a null view. Every field is final and set once, so the binding
 * keeps pointing at the views of the tree it was bound to.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;
import live.hearo.providers.cast.CustomTimeBar;

/**
 * Holds one reference for each view with an ID in the layout, plus the root. Each field is
 * assigned only by the private constructor and is never reassigned.
 */
public final class FragmentVideoDisplayBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. It is typed as FrameLayout because bind casts the
     * root to that type before storing it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final RelativeLayout controlsLayout;

    @NonNull
    public final RelativeLayout ctaLayout;

    @NonNull
    public final TextView ctaText;

    @NonNull
    public final LinearLayout displayControlLayout;

    @NonNull
    public final RecyclerView emojiRecyclerView;

    @NonNull
    public final TextView errorMessageView;

    @NonNull
    public final ImageView fullscreenIcon;

    @NonNull
    public final ImageView inviteButton;

    @NonNull
    public final ImageView ivProviderImage;

    @NonNull
    public final RecyclerView joinedUserRecyclerView;

    @NonNull
    public final LinearLayout layoutVideoInfo;

    /**
     * Each field's declared type must match the class used in the layout, or be a superclass of
     * it. findChildViewById is generic, so a mismatch surfaces as a ClassCastException at the
     * matching assignment in bind, not as the missing-view error.
     */
    @NonNull
    public final AVLoadingIndicatorView loadingIndicator;

    @NonNull
    public final FrameLayout lvPlayPauseButton;

    @NonNull
    public final FrameLayout lvVideo;

    @NonNull
    public final ImageView notificationButton;

    /**
     * Not looked up by ID: bind sets it to the root view itself, so it refers to the same object
     * as rootView and as getRoot().
     */
    @NonNull
    public final FrameLayout parentLayout;

    @NonNull
    public final ImageView playForward;

    @NonNull
    public final ImageView playListView;

    @NonNull
    public final ImageView playPauseButton;

    @NonNull
    public final ImageView playRewind;

    /**
     * PlayerView from the ExoPlayer UI library. The binding only stores the reference; nothing
     * here attaches a player to it.
     */
    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final ImageView playernext;

    @NonNull
    public final TextView positionView;

    @NonNull
    public final TextView providerLoginButton;

    @NonNull
    public final TextView providerLoginHelp;

    @NonNull
    public final LinearLayout providerLoginLayout;

    @NonNull
    public final RecyclerView reactionAnimRecyclerView;

    @NonNull
    public final LinearLayout reloadLayout;

    @NonNull
    public final TextView retryButton;

    @NonNull
    public final ImageView settingsLayout;

    /**
     * Typed as plain View, so only View methods are available on it without a cast; the same
     * applies to tintBottom.
     */
    @NonNull
    public final View supportView;

    @NonNull
    public final ImageView swipeDownButton;

    /**
     * Declared with the app's own CustomTimeBar type, so the element with the timebar ID in the
     * layout must be that class or a subclass of it.
     */
    @NonNull
    public final CustomTimeBar timebar;

    @NonNull
    public final View tintBottom;

    @NonNull
    public final LinearLayout userListLayout;

    @NonNull
    public final TextView videoChannelView;

    @NonNull
    public final RelativeLayout videoControlLayout;

    @NonNull
    public final FrameLayout videoLayout;

    @NonNull
    public final TextView videoNameView;

    /**
     * A nested binding for an included layout rather than a View. The include's root and its
     * children are reached through this object.
     */
    @NonNull
    public final LayoutVideoInfoBinding videoOverlayLayout;

    @NonNull
    public final ImageView videoSettings;

    @NonNull
    public final ImageView volumeIcon;

    /**
     * Private so that only bind can create instances, and it does so only after checking every
     * argument. The constructor just stores each reference in the field of the same name, and
     * parentLayout and rootView receive the same object.
     */
    private FragmentVideoDisplayBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
            @NonNull RelativeLayout controlsLayout, @NonNull RelativeLayout ctaLayout, @NonNull TextView ctaText,
            @NonNull LinearLayout displayControlLayout, @NonNull RecyclerView emojiRecyclerView,
            @NonNull TextView errorMessageView, @NonNull ImageView fullscreenIcon, @NonNull ImageView inviteButton,
            @NonNull ImageView ivProviderImage, @NonNull RecyclerView joinedUserRecyclerView,
            @NonNull LinearLayout layoutVideoInfo, @NonNull AVLoadingIndicatorView loadingIndicator,
            @NonNull FrameLayout lvPlayPauseButton, @NonNull FrameLayout lvVideo,
            @NonNull ImageView notificationButton, @NonNull FrameLayout parentLayout, @NonNull ImageView playForward,
            @NonNull ImageView playListView, @NonNull ImageView playPauseButton, @NonNull ImageView playRewind,
            @NonNull PlayerView playerView, @NonNull ImageView playernext, @NonNull TextView positionView,
            @NonNull TextView providerLoginButton, @NonNull TextView providerLoginHelp,
            @NonNull LinearLayout providerLoginLayout, @NonNull RecyclerView reactionAnimRecyclerView,
            @NonNull LinearLayout reloadLayout, @NonNull TextView retryButton, @NonNull ImageView settingsLayout,
            @NonNull View supportView, @NonNull ImageView swipeDownButton, @NonNull CustomTimeBar timebar,
            @NonNull View tintBottom, @NonNull LinearLayout userListLayout, @NonNull TextView videoChannelView,
            @NonNull RelativeLayout videoControlLayout, @NonNull FrameLayout videoLayout,
            @NonNull TextView videoNameView, @NonNull LayoutVideoInfoBinding videoOverlayLayout,
            @NonNull ImageView videoSettings, @NonNull ImageView volumeIcon) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.controlsLayout = controlsLayout;
        this.ctaLayout = ctaLayout;
        this.ctaText = ctaText;
        this.displayControlLayout = displayControlLayout;
        this.emojiRecyclerView = emojiRecyclerView;
        this.errorMessageView = errorMessageView;
        this.fullscreenIcon = fullscreenIcon;
        this.inviteButton = inviteButton;
        this.ivProviderImage = ivProviderImage;
        this.joinedUserRecyclerView = joinedUserRecyclerView;
        this.layoutVideoInfo = layoutVideoInfo;
        this.loadingIndicator = loadingIndicator;
        this.lvPlayPauseButton = lvPlayPauseButton;
        this.lvVideo = lvVideo;
        this.notificationButton = notificationButton;
        this.parentLayout = parentLayout;
        this.playForward = playForward;
        this.playListView = playListView;
        this.playPauseButton = playPauseButton;
        this.playRewind = playRewind;
        this.playerView = playerView;
        this.playernext = playernext;
        this.positionView = positionView;
        this.providerLoginButton = providerLoginButton;
        this.providerLoginHelp = providerLoginHelp;
        this.providerLoginLayout = providerLoginLayout;
        this.reactionAnimRecyclerView = reactionAnimRecyclerView;
        this.reloadLayout = reloadLayout;
        this.retryButton = retryButton;
        this.settingsLayout = settingsLayout;
        this.supportView = supportView;
        this.swipeDownButton = swipeDownButton;
        this.timebar = timebar;
        this.tintBottom = tintBottom;
        this.userListLayout = userListLayout;
        this.videoChannelView = videoChannelView;
        this.videoControlLayout = videoControlLayout;
        this.videoLayout = videoLayout;
        this.videoNameView = videoNameView;
        this.videoOverlayLayout = videoOverlayLayout;
        this.videoSettings = videoSettings;
        this.volumeIcon = volumeIcon;
    }

    /**
     * Returns the root given to bind, narrowed from the View type declared by ViewBinding to
     * FrameLayout.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root's layout_ attributes produce no
     * LayoutParams. The caller must add the returned root to a hierarchy itself.
     */
    @NonNull
    public static FragmentVideoDisplayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, only supplies LayoutParams for the root's layout_ attributes.
     * Whenever attachToParent is true, parent must be non-null, because it is dereferenced for
     * addView.
     */
    @NonNull
    public static FragmentVideoDisplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false, so inflate returns the layout's own root rather than the parent,
        // and bind receives the right view.
        View root = inflater.inflate(R.layout.fragment_video_display, parent, false);
        // Attaching is done by hand after inflation, and it happens before bind, so a bind failure
        // still leaves the root added to the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required view under rootView in the order the fields are declared and stops at
     * the first miss. rootView must be a FrameLayout, because both the parentLayout assignment and
     * the constructor call cast it.
     */
    @NonNull
    public static FragmentVideoDisplayBinding bind(@NonNull View rootView) {
        // Any missing required view breaks out to the error below with its ID.
        int id;
        // The successful path returns from inside this labelled block, so the code after the block
        // runs only after a break. Because id is updated before every lookup, it always holds the
        // ID that failed.
        missingId: {
            id = R.id.close_button;
            // findChildViewById searches the descendants of each direct child of the root, so
            // nesting depth does not matter, but the root itself is never matched.
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.controls_layout;
            RelativeLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }

            id = R.id.cta_layout;
            RelativeLayout ctaLayout = ViewBindings.findChildViewById(rootView, id);
            if (ctaLayout == null) {
                break missingId;
            }

            id = R.id.cta_text;
            TextView ctaText = ViewBindings.findChildViewById(rootView, id);
            if (ctaText == null) {
                break missingId;
            }

            // IDs in the layout mix snake_case and camelCase, and each field name is the camelCase
            // form. For example, cta_text becomes ctaText, while displayControlLayout keeps its
            // name.
            id = R.id.displayControlLayout;
            LinearLayout displayControlLayout = ViewBindings.findChildViewById(rootView, id);
            if (displayControlLayout == null) {
                break missingId;
            }

            id = R.id.emojiRecyclerView;
            RecyclerView emojiRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (emojiRecyclerView == null) {
                break missingId;
            }

            id = R.id.errorMessageView;
            TextView errorMessageView = ViewBindings.findChildViewById(rootView, id);
            if (errorMessageView == null) {
                break missingId;
            }

            id = R.id.fullscreen_icon;
            ImageView fullscreenIcon = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenIcon == null) {
                break missingId;
            }

            id = R.id.invite_button;
            ImageView inviteButton = ViewBindings.findChildViewById(rootView, id);
            if (inviteButton == null) {
                break missingId;
            }

            id = R.id.ivProviderImage;
            ImageView ivProviderImage = ViewBindings.findChildViewById(rootView, id);
            if (ivProviderImage == null) {
                break missingId;
            }

            id = R.id.joinedUserRecyclerView;
            RecyclerView joinedUserRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (joinedUserRecyclerView == null) {
                break missingId;
            }

            id = R.id.layout_video_info;
            LinearLayout layoutVideoInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutVideoInfo == null) {
                break missingId;
            }

            id = R.id.loadingIndicator;
            AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.lvPlayPauseButton;
            FrameLayout lvPlayPauseButton = ViewBindings.findChildViewById(rootView, id);
            if (lvPlayPauseButton == null) {
                break missingId;
            }

            id = R.id.lvVideo;
            FrameLayout lvVideo = ViewBindings.findChildViewById(rootView, id);
            if (lvVideo == null) {
                break missingId;
            }

            id = R.id.notificationButton;
            ImageView notificationButton = ViewBindings.findChildViewById(rootView, id);
            if (notificationButton == null) {
                break missingId;
            }

            // No lookup and no null check here, because the root is already known. A root of
            // another ViewGroup type fails on this cast, but only after all earlier lookups have
            // succeeded.
            FrameLayout parentLayout = (FrameLayout) rootView;

            id = R.id.playForward;
            ImageView playForward = ViewBindings.findChildViewById(rootView, id);
            if (playForward == null) {
                break missingId;
            }

            id = R.id.playListView;
            ImageView playListView = ViewBindings.findChildViewById(rootView, id);
            if (playListView == null) {
                break missingId;
            }

            id = R.id.play_pause_button;
            ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
            if (playPauseButton == null) {
                break missingId;
            }

            id = R.id.playRewind;
            ImageView playRewind = ViewBindings.findChildViewById(rootView, id);
            if (playRewind == null) {
                break missingId;
            }

            id = R.id.playerView;
            PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.playernext;
            ImageView playernext = ViewBindings.findChildViewById(rootView, id);
            if (playernext == null) {
                break missingId;
            }

            id = R.id.positionView;
            TextView positionView = ViewBindings.findChildViewById(rootView, id);
            if (positionView == null) {
                break missingId;
            }

            id = R.id.providerLoginButton;
            TextView providerLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (providerLoginButton == null) {
                break missingId;
            }

            id = R.id.providerLoginHelp;
            TextView providerLoginHelp = ViewBindings.findChildViewById(rootView, id);
            if (providerLoginHelp == null) {
                break missingId;
            }

            id = R.id.providerLoginLayout;
            LinearLayout providerLoginLayout = ViewBindings.findChildViewById(rootView, id);
            if (providerLoginLayout == null) {
                break missingId;
            }

            id = R.id.reactionAnimRecyclerView;
            RecyclerView reactionAnimRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (reactionAnimRecyclerView == null) {
                break missingId;
            }

            id = R.id.reloadLayout;
            LinearLayout reloadLayout = ViewBindings.findChildViewById(rootView, id);
            if (reloadLayout == null) {
                break missingId;
            }

            id = R.id.retryButton;
            TextView retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = R.id.settings_layout;
            ImageView settingsLayout = ViewBindings.findChildViewById(rootView, id);
            if (settingsLayout == null) {
                break missingId;
            }

            id = R.id.supportView;
            View supportView = ViewBindings.findChildViewById(rootView, id);
            if (supportView == null) {
                break missingId;
            }

            id = R.id.swipeDownButton;
            ImageView swipeDownButton = ViewBindings.findChildViewById(rootView, id);
            if (swipeDownButton == null) {
                break missingId;
            }

            id = R.id.timebar;
            CustomTimeBar timebar = ViewBindings.findChildViewById(rootView, id);
            if (timebar == null) {
                break missingId;
            }

            id = R.id.tint_bottom;
            View tintBottom = ViewBindings.findChildViewById(rootView, id);
            if (tintBottom == null) {
                break missingId;
            }

            id = R.id.userListLayout;
            LinearLayout userListLayout = ViewBindings.findChildViewById(rootView, id);
            if (userListLayout == null) {
                break missingId;
            }

            id = R.id.video_channel_view;
            TextView videoChannelView = ViewBindings.findChildViewById(rootView, id);
            if (videoChannelView == null) {
                break missingId;
            }

            id = R.id.video_control_layout;
            RelativeLayout videoControlLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoControlLayout == null) {
                break missingId;
            }

            id = R.id.videoLayout;
            FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoLayout == null) {
                break missingId;
            }

            id = R.id.video_name_view;
            TextView videoNameView = ViewBindings.findChildViewById(rootView, id);
            if (videoNameView == null) {
                break missingId;
            }

            id = R.id.videoOverlayLayout;
            // Found as a plain View because it is the root of an included layout. Binding its
            // children is then handed to LayoutVideoInfoBinding.bind.
            View videoOverlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoOverlayLayout == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so any failure inside the nested bind surfaces
            // before videoSettings and volumeIcon are checked.
            LayoutVideoInfoBinding binding_videoOverlayLayout = LayoutVideoInfoBinding.bind(videoOverlayLayout);

            id = R.id.videoSettings;
            ImageView videoSettings = ViewBindings.findChildViewById(rootView, id);
            if (videoSettings == null) {
                break missingId;
            }

            id = R.id.volume_icon;
            ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
            if (volumeIcon == null) {
                break missingId;
            }

            // Reached only when every lookup has succeeded. The root is handed over twice: once as
            // the binding's root and once as parentLayout.
            return new FragmentVideoDisplayBinding((FrameLayout) rootView, closeButton, controlsLayout, ctaLayout,
                    ctaText, displayControlLayout, emojiRecyclerView, errorMessageView, fullscreenIcon, inviteButton,
                    ivProviderImage, joinedUserRecyclerView, layoutVideoInfo, loadingIndicator, lvPlayPauseButton,
                    lvVideo, notificationButton, parentLayout, playForward, playListView, playPauseButton, playRewind,
                    playerView, playernext, positionView, providerLoginButton, providerLoginHelp, providerLoginLayout,
                    reactionAnimRecyclerView, reloadLayout, retryButton, settingsLayout, supportView, swipeDownButton,
                    timebar, tintBottom, userListLayout, videoChannelView, videoControlLayout, videoLayout,
                    videoNameView, binding_videoOverlayLayout, videoSettings, volumeIcon);
        }
        // getResourceName turns the failing int into its full package:type/entry name, so a
        // missing cta_text is reported with a name ending in :id/cta_text rather than as a bare
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view is reported. For example, if cta_text and timebar are both
        // absent, the message names cta_text, because it is checked earlier; fixing it then
        // exposes the timebar error on the next run.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
