/*
 * Builds a settings panel for the event being watched, offering audio and subtitle tracks from the
 * player's track selector, other versions of the video from the event's edits, MP4 qualities from
 * a supplied list, and a subtitle font size. newInstance puts the player manager, its track
 * selector, the event and the MP4 list straight into fields, and onActivityCreated reads them to
 * decide which sections appear. Each choice takes effect at once, through the track selector, the
 * preferences or the video display fragment, and then removes this fragment from the activity's
 * fragment manager.
 */
package live.hearo.Fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Video;
import live.hearo.Model.event.VideoEdits;
import live.hearo.Model.tv.Mp4Format;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.databinding.FragmentTrackSelectionBinding;
import live.hearo.databinding.ItemVideoVersionBinding;
import live.hearo.providers.cast.PlayerManager;

public class TrackSelectionFragment extends BaseFragment {
    FragmentTrackSelectionBinding binding;
    PlayerManager playerManager;
    DefaultTrackSelector trackSelector;
    /**
     * URL the video display fragment is playing when the panel opens. It stays null when no such
     * fragment is found, and then no quality row is checked.
     */
    private String currentPlayingUrl;
    EventData eventData;

    /**
     * The dependencies go into plain fields, not an arguments bundle, so they last only as long as
     * this instance. The selector is read out of the manager once, and init and its listeners all
     * use that same selector.
     */
    public static TrackSelectionFragment newInstance(PlayerManager playerManager, EventData eventData, List<Mp4Format> mp4List) {
        TrackSelectionFragment fragment = new TrackSelectionFragment();
        fragment.playerManager = playerManager;
        fragment.trackSelector = playerManager.trackSelector;
        fragment.video = eventData.getVideo();
        fragment.eventData = eventData;
        fragment.mp4List = mp4List;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentTrackSelectionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A copy recreated by the system has no dependencies, so it just closes.
        if (playerManager == null || video == null) {
            super.onActivityCreated(savedInstanceState);
            closeButtonClick();
            return;
        }
        // Looked up only to mark the quality that is playing now. Without a video display
        // fragment, currentPlayingUrl stays null.
        VideoDisplayFragment videoDisplayFragment = HearoUtils.getVideoFragment();
        if(videoDisplayFragment != null){
            currentPlayingUrl = videoDisplayFragment.playerManager.mediaPlayerItem.getVideoUrl();
        }

        // The three sections start hidden. init shows audio and subtitles only for renderers that
        // have tracks, and the quality block is decided again below from mp4List.
        binding.audioLayout.setVisibility(View.GONE);
        binding.subtitleLayout.setVisibility(View.GONE);
        binding.qualityLayout.setVisibility(View.GONE);
        // Nothing about tracks is shown when there is no selector, or when it has no mapped track
        // info yet.
        if (trackSelector != null) {
            createForTrackSelector(trackSelector);
        }

        binding.closeButton.setOnClickListener(v -> closeButtonClick());
        binding.resetButton.setOnClickListener(v -> resetButtonClick());
        // The versions list appears only when there is at least one edit, so VersionAdapter can
        // assume the edits list is non-null.
        if(video.edits != null && video.edits.size() > 0){
            binding.versionRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            binding.versionRecyclerView.setAdapter(new VersionAdapter());
            binding.versionLayout.setVisibility(View.VISIBLE);
        }else{
            binding.versionLayout.setVisibility(View.GONE);
        }

        // A non-null but empty list still shows the quality section, with no rows in it.
        if(mp4List != null) {
            binding.qualityRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            binding.qualityRecyclerView.setAdapter(new QualityAdapter());
            binding.qualityLayout.setVisibility(View.VISIBLE);
        }else{
            binding.qualityLayout.setVisibility(View.GONE);
        }

        // This runs after the early return because refreshFontRadioButton calls into
        // playerManager, which is non-null from here on.
        setUpFontSize();
        refreshFontRadioButton();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each size button stores its key, re-checks the radio buttons (which also pushes the size to
     * the player) and closes the panel.
     */
    private void setUpFontSize(){
        PrefsManager prefsManager = PrefsManager.getInstance();
        binding.fontLarge.setOnClickListener(v->{
            prefsManager.setSubtitleFont("large");
            refreshFontRadioButton();
            closeButtonClick();
        });
        binding.fontMedium.setOnClickListener(v->{
            prefsManager.setSubtitleFont("medium");
            refreshFontRadioButton();
            closeButtonClick();
        });
        binding.fontSmall.setOnClickListener(v->{
            prefsManager.setSubtitleFont("small");
            refreshFontRadioButton();
            closeButtonClick();
        });
    }

    /**
     * getSubtitleFont must not return null, because its result is dereferenced directly. Any value
     * other than "small" or "large" checks medium.
     */
    private void refreshFontRadioButton(){
        String fontSize = PrefsManager.getInstance().getSubtitleFont();
        binding.fontSmall.setChecked(false);
        binding.fontMedium.setChecked(false);
        binding.fontLarge.setChecked(false);

        if(fontSize.equals("small")){
            binding.fontSmall.setChecked(true);
        }else if(fontSize.equals("large")){
            binding.fontLarge.setChecked(true);
        }else{
            binding.fontMedium.setChecked(true);
        }

        // Applies the stored size to the player each time the checks are refreshed, including the
        // first time the panel opens.
        playerManager.setUpSubtitleFont();
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state, where a plain commit would throw.
     */
    private void closeButtonClick() {
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Resets the subtitles through the player manager, if there is one, and then closes the panel
     * the same way the close button does.
     */
    private void resetButtonClick() {
        if (playerManager != null) {
            playerManager.setUpSubtitle();
        }
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }


    public void createForTrackSelector(DefaultTrackSelector trackSelector) {
        // Before tracks are known the mapped info is null, and the panel then shows no track
        // sections at all.
        if (trackSelector == null || trackSelector.getCurrentMappedTrackInfo() == null) {
            return;
        }
        init(
                Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo()),
                trackSelector.getParameters());
    }

    /**
     * Walks every renderer and, for each audio or text renderer that has track groups, shows its
     * section and binds its track view to the current override and disabled flag. Each view's
     * listener writes the user's pick back into the selector and closes the panel.
     */
    private void init(
            MappedTrackInfo mappedTrackInfo, DefaultTrackSelector.Parameters parameters) {
        JSON.stringify(mappedTrackInfo);
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (showTabForRenderer(mappedTrackInfo, rendererIndex)) {
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                if (rendererType == C.TRACK_TYPE_AUDIO) {
                    binding.audioLayout.setVisibility(View.VISIBLE);
                    // For one renderer and its group array the parameters hold at most one
                    // override, so it is wrapped as an empty or single-item list for the view.
                    DefaultTrackSelector.SelectionOverride override =
                            parameters.getSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex));
                    List<DefaultTrackSelector.SelectionOverride> overrideList =
                            override == null ? Collections.emptyList() : Collections.singletonList(override);

                    // Audio offers no "off" row, so the user can only choose among audio tracks.
                    binding.audioTrackView.setShowDisableOption(false);
                    // Copied into an effectively final local so the lambda can capture the
                    // renderer index.
                    int index = rendererIndex;
                    binding.audioTrackView.init(mappedTrackInfo, rendererIndex,
                            parameters.getRendererDisabled(rendererIndex), overrideList,
                            (isDisabled, overrides) -> {
                                // The builder starts from the parameters captured when init ran,
                                // not from whatever the selector holds when the user taps.
                                DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
                                // Old overrides are cleared first, so an empty pick falls back to
                                // the selector's default choice for this renderer.
                                builder.clearSelectionOverrides(index).setRendererDisabled(index, isDisabled);
                                if (!overrides.isEmpty()) {
                                    // Only the first override is applied. For example, a pick of
                                    // group 1, track 0 becomes the single override for this
                                    // renderer.
                                    builder.setSelectionOverride(index, mappedTrackInfo.getTrackGroups(index), overrides.get(0));
                                }
                                // Handing the builder to the selector makes the player pick tracks
                                // again with the new rules.
                                trackSelector.setParameters(builder);
                                mActivity.getSupportFragmentManager().beginTransaction().
                                        remove(TrackSelectionFragment.this).commitAllowingStateLoss();
                            }
                    );
                } else if (rendererType == C.TRACK_TYPE_TEXT) {
                    binding.subtitleLayout.setVisibility(View.VISIBLE);
                    DefaultTrackSelector.SelectionOverride override =
                            parameters.getSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex));
                    List<DefaultTrackSelector.SelectionOverride> overrideList =
                            override == null ? Collections.emptyList() : Collections.singletonList(override);

                    // The subtitle view is given the disable option so the user can turn captions
                    // off entirely.
                    boolean isDisabled = parameters.getRendererDisabled(rendererIndex);
                    binding.subtitleTrackView.setShowDisableOption(true);
                    int index = rendererIndex;
                    binding.subtitleTrackView.init(mappedTrackInfo, rendererIndex,
                            isDisabled, overrideList,
                            (isDisabled2, overrides) -> {
                                DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
                                builder.clearSelectionOverrides(index).setRendererDisabled(index, isDisabled2);
                                // An empty list means either "off" or the default pick. Both store
                                // the subtitle preference as off, and any real pick stores it as
                                // on.
                                if (overrides.isEmpty()) {
                                    new PrefsManager().setSubstitle(false);
                                } else {
                                    new PrefsManager().setSubstitle(true);
                                    builder.setSelectionOverride(index, mappedTrackInfo.getTrackGroups(index),
                                            overrides.get(0));
                                }
                                trackSelector.setParameters(builder);
                                mActivity.getSupportFragmentManager().beginTransaction().
                                        remove(TrackSelectionFragment.this).commitAllowingStateLoss();
                            }
                    );
                }
            }
        }
    }

    /**
     * A renderer is shown only when it has at least one track group and its type is audio, video
     * or text. For example, a text renderer with zero groups is skipped.
     */
    private static boolean showTabForRenderer(MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
        if (trackGroupArray.length == 0) {
            return false;
        }
        int trackType = mappedTrackInfo.getRendererType(rendererIndex);
        return isSupportedTrackType(trackType);
    }

    private static boolean isSupportedTrackType(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
            // Video passes this check, but init acts only on audio and text, so a video renderer
            // adds no section.
            case C.TRACK_TYPE_VIDEO:
            case C.TRACK_TYPE_TEXT:
                return true;
            default:
                return false;
        }
    }

    private List<Mp4Format> mp4List;

    /**
     * Lists the supplied MP4 formats by height and asks the video display fragment to switch to
     * the one tapped.
     */
    public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.ViewHolder> {

        QualityAdapter() {
        }

        @Override
        public int getItemCount() {
            // mp4List is non-null here, because this adapter is attached only when the list is
            // non-null.
            return mp4List.size();
        }

        @NonNull
        @Override
        public QualityAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            ItemVideoVersionBinding binding = ItemVideoVersionBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull QualityAdapter.ViewHolder holder, int position) {
            Mp4Format mp4Format = mp4List.get(position);
            // The label is the height alone, so a 720-pixel format reads "720".
            holder.binding.checkbox.setText(String.valueOf(mp4Format.getHeight()));
            CheckedTextView checkbox = holder.binding.checkbox;
            // The row is checked when its URL matches the playing URL. getUrl must return
            // non-null, and a null currentPlayingUrl leaves every row unchecked.
            checkbox.setChecked(mp4Format.getUrl().equals(currentPlayingUrl));
            checkbox.setTextColor(getResources().getColor(R.color.white));
            checkbox.setCheckMarkTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

            // Without a video display fragment the tap only closes the panel.
            checkbox.setOnClickListener(v -> {
                VideoDisplayFragment videoDisplayFragment = HearoUtils.getVideoFragment();
                if(videoDisplayFragment != null) {
                    videoDisplayFragment.changeVideoQuality(mp4Format);
                }
                closeButtonClick();
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ItemVideoVersionBinding binding;
            ViewHolder(ItemVideoVersionBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }


    Video video;

    /**
     * Lists the video's edits and reopens the event with the URL of the edit tapped.
     */
    public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.ViewHolder> {

        VersionAdapter() {
        }

        @Override
        public int getItemCount() {
            // edits is non-null and non-empty here, because onActivityCreated attaches this
            // adapter only in that case.
            return video.edits.size();
        }

        @NonNull
        @Override
        public VersionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            ItemVideoVersionBinding binding = ItemVideoVersionBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull VersionAdapter.ViewHolder holder, int position) {
            VideoEdits videoEdit = video.edits.get(position);
            // An edit name that parses as a language tag is shown as that language's display name,
            // for example "en" shows as "English" in an English locale. A name that does not parse
            // yields "und" and is shown as written.
            Locale locale = Locale.forLanguageTag(videoEdit.name);
            if(locale.toLanguageTag().equals("und")) {
                holder.binding.checkbox.setText(videoEdit.name);
            }else{
                holder.binding.checkbox.setText(locale.getDisplayName());
            }

            CheckedTextView checkbox = holder.binding.checkbox;
            // video.getUrl must return non-null. The row whose URL equals the video's URL is shown
            // as the current version.
            checkbox.setChecked(video.getUrl().equals(videoEdit.url));
            checkbox.setTextColor(getResources().getColor(R.color.white));
            checkbox.setCheckMarkTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

            checkbox.setOnClickListener(v -> {
                // The event's video URL is changed in place before checkAndOpen receives the
                // event, so the display opens on the chosen edit.
                eventData.getVideo().setUrl(videoEdit.url);
                VideoDisplayFragment.checkAndOpen(eventData);
                closeButtonClick();
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ItemVideoVersionBinding binding;
            ViewHolder(ItemVideoVersionBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

}
