/*
 * willHaveContent and the view code both filter renderers with shownRenderers, so page i always
 * stands for renderers.get(i). onCreateView copies each page's disabled flag and override from the
 * selector's parameters into arrays that the page listeners overwrite. The OK handler writes those
 * arrays back in one ParametersBuilder. The selector must be set through createForTrackSelector
 * before the view is built.
 */
package live.hearo.Dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.hearo.R;
import live.hearo.Widgets.TrackSelectionView;
import live.hearo.databinding.DialogTrackSelectionBinding;

/**
 * One tab per video, audio and text renderer that has tracks, each listing them in a
 * TrackSelectionView. Choices are kept until OK, which applies them to the selector; Cancel drops
 * them. The selector and dismiss listener are plain fields, so a copy the system recreates has
 * neither and closes at once.
 */
public class TrackSelectionDialog extends DialogFragment {
    /**
     * Set only by createForTrackSelector and not saved in the instance state.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    /** True when the selector has mapped at least one renderer that the dialog would show. */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        // Null until the selector has mapped tracks to renderers.
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        return mappedTrackInfo != null && !shownRenderers(mappedTrackInfo).isEmpty();
    }

    public static TrackSelectionDialog createForTrackSelector(
            DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * Example: renderers video(0), audio(1), text(2) and metadata(3), with text having no track
     * groups, give [0, 1].
     */
    private static List<Integer> shownRenderers(MappedTrackInfo mappedTrackInfo) {
        List<Integer> renderers = new ArrayList<>();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            int type = mappedTrackInfo.getRendererType(rendererIndex);
            if ((type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT)
                    && mappedTrackInfo.getTrackGroups(rendererIndex).length > 0) {
                renderers.add(rendererIndex);
            }
        }
        return renderers;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DialogTrackSelectionBinding binding = DialogTrackSelectionBinding.inflate(inflater, container, false);
        // A recreated copy has no selector, so it takes the same path as one with no mapped
        // tracks.
        MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            // The state-loss variant, as this runs inside view creation.
            dismissAllowingStateLoss();
            return binding.getRoot();
        }
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        List<Integer> renderers = shownRenderers(mappedTrackInfo);
        List<TrackSelectionView> pages = new ArrayList<>();
        // Indexed by page, not by renderer index: page 1 may be renderer 3.
        boolean[] disabled = new boolean[renderers.size()];
        List<List<DefaultTrackSelector.SelectionOverride>> overrides = new ArrayList<>();
        for (int page = 0; page < renderers.size(); page++) {
            int rendererIndex = renderers.get(page);
            DefaultTrackSelector.SelectionOverride override =
                    parameters.getSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex));
            disabled[page] = parameters.getRendererDisabled(rendererIndex);
            // Each page holds at most one override, and the OK handler reads only its first
            // element.
            overrides.add(override == null ? Collections.emptyList() : Collections.singletonList(override));
            TrackSelectionView view = new TrackSelectionView(requireContext());
            // Only audio and text pages offer a disable option.
            view.setShowDisableOption(mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_VIDEO);
            int index = page;
            TrackSelectionView.TrackSelectionListener listener = new TrackSelectionView.TrackSelectionListener() {
                @Override
                public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> chosen) {
                    // Kept for OK; the list is drawn again so the chosen row shows checked.
                    disabled[index] = isDisabled;
                    overrides.set(index, chosen);
                    // The view is re-initialised with the same listener (this), so later changes
                    // still reach these arrays.
                    view.init(mappedTrackInfo, rendererIndex, isDisabled, chosen, this);
                }
            };
            // The first draw shows what the selector has now.
            view.init(mappedTrackInfo, rendererIndex, disabled[page], overrides.get(page), listener);
            pages.add(view);
        }

        // The pages are built up front. The adapter only attaches and detaches them, and returns
        // each view as its own key, so isViewFromObject compares identity.
        binding.trackSelectionDialogViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Text is the fallback title, but shownRenderers yields only video, audio and
                // text.
                int type = mappedTrackInfo.getRendererType(renderers.get(position));
                return getString(type == C.TRACK_TYPE_VIDEO ? R.string.track_selection_video
                        : type == C.TRACK_TYPE_AUDIO ? R.string.track_selection_audio : R.string.track_selection_text);
            }
        });
        binding.trackSelectionDialogTabLayout.setupWithViewPager(binding.trackSelectionDialogViewPager);
        // Cancel leaves the selector untouched, and the choices held in the local arrays are
        // dropped.
        binding.trackSelectionDialogCancelButton.setOnClickListener(v -> dismiss());
        binding.trackSelectionDialogOkButton.setOnClickListener(v -> {
            // Starts from the parameters read when the view was built.
            DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
            for (int page = 0; page < renderers.size(); page++) {
                int rendererIndex = renderers.get(page);
                // Every shown renderer's overrides are cleared first, so a page left with no
                // choice ends with no override.
                builder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex, disabled[page]);
                if (!overrides.get(page).isEmpty()) {
                    // The override is set against the track groups mapped now, matching how it was
                    // read.
                    builder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex),
                            overrides.get(page).get(0));
                }
            }
            trackSelector.setParameters(builder);
            dismiss();
        });
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is null in a copy the system recreates, so it is skipped there.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
