/*
 * Settings screen for the current party event, covering title, description, thumbnail image, mute
 * switch and a call-to-action banner summary. Fields are filled from PartyDataRetriver's event
 * when the activity is created. The banner is edited in an EventBannerFragment stacked on top,
 * which writes its draft back through setCta. Saving copies the fields into the event, marks it
 * public and visible in preferences, posts the full settings for the event id and closes the
 * screen. The image picker dialog reports an uploaded image URL, which becomes the thumbnail sent
 * on save.
 */
package live.hearo.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Dialog.ImagePickerDialog;
import live.hearo.Model.event.Cta;
import live.hearo.Model.event.EventData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentEventSettingsBinding;
import live.hearo.network.NetworkEventPost;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class EventSettingsFragment extends BaseFragment {

    FragmentEventSettingsBinding binding;
    /**
     * Created in onActivityCreated after the click listener that uses it; the listener reads this
     * field only when clicked.
     */
    ImagePickerDialog mediaHandler;
    /**
     * Starts as the event's stored thumbnail and is replaced by an upload URL or cleared by
     * removeImage. It reaches the server only on save.
     */
    String thumbnailUrl;

    /**
     * Draft banner settings, first set from the event and then by EventBannerFragment; null means
     * no banner.
     */
    Cta cta;

    public static EventSettingsFragment newInstance() {
        return new EventSettingsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentEventSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.backButton.setOnClickListener(view -> backButtonClick());
        binding.lvMakePublic.setOnClickListener(view -> updateEvent());
        binding.lvBanner.setOnClickListener(view -> bannerClicked());

        EventData mPartyEvent = PartyDataRetriver.getPartyEvent();

        if (mPartyEvent != null) {
            binding.titleEditText.setText(mPartyEvent.getName());
            binding.descriptionEditText.setText(mPartyEvent.getDescription());
            setCta(mPartyEvent.getCta());

            this.thumbnailUrl = mPartyEvent.thumbnail;

            binding.muteSwitch.setChecked(mPartyEvent.mute);
        }

        binding.ivImageView.setOnClickListener(view -> {
            mediaHandler.setPathName("event_images");
            mediaHandler.setThumbnail(thumbnailUrl);
            mediaHandler.openImagePicker(EventSettingsFragment.this);
        });

        binding.loadingView.setVisibility(View.GONE);
        mediaHandler = new ImagePickerDialog() {

            @Override
            public void onSuccuss(@NotNull String url) {
                // The loading view is hidden on both success and failure, undoing showLoading.
                thumbnailUrl = url;
                Glide.with(MainActivity.mContext).load(thumbnailUrl).into((binding.ivImageView));
                binding.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                binding.loadingView.setVisibility(View.GONE);
                HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.some_error_occured));
            }

            @Override
            public void showLoading() {
                binding.loadingView.setVisibility(View.VISIBLE);

            }

        };

        // Shows the thumbnail already stored on the event; when there is none, the view keeps its
        // layout default.
        if (thumbnailUrl != null) {
            Glide.with(MainActivity.mContext).load(thumbnailUrl).into((binding.ivImageView));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void backButtonClick() {
        requestFullScreen();
        mActivity.getSupportFragmentManager().beginTransaction().remove(EventSettingsFragment.this).commitAllowingStateLoss();
    }

    private void updateEvent() {
        EventData mPartyEvent = PartyDataRetriver.getPartyEvent();
        if (mPartyEvent == null) {
            return;
        }
        // Saving always marks the event public and visible, whatever the flags were before.
        mPrefsManager.setPrivateFlag(false);
        mPrefsManager.setVisibleFlag(true);

        String name = binding.titleEditText.getText().toString();
        String description = binding.descriptionEditText.getText().toString();
        mPartyEvent.setName(name);
        mPartyEvent.thumbnail = this.thumbnailUrl;
        mPartyEvent.setDescription(description);
        mPartyEvent.mute = binding.muteSwitch.isChecked();
        // The cta is cleared first so the event keeps only a cta that carries something. For
        // example, empty text and url with the switch off leave it null, and the post then sends a
        // null cta.
        mPartyEvent.setCta(null);

        if (this.cta != null) {
            if ( (this.cta.url != null && !this.cta.url.isEmpty()) || (this.cta.text != null && !this.cta.text.isEmpty()) || this.cta.enabled) {
                mPartyEvent.setCta(this.cta);
            }
        }

        updateFlag(mPartyEvent);
        JoinedEventViewModel.getInstance().refreshPrivacyFlag();

        backButtonClick();
    }

    private void bannerClicked() {
        EventBannerFragment fragment = EventBannerFragment.newInstance();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The banner screen is added on top rather than replacing this one, so this instance stays
        // alive for EventBannerFragment to find and pass its draft cta back through setCta.
        ft.add(R.id.activity_splash_screen, fragment, "EventBannerFragment");
        ft.commitAllowingStateLoss();
    }

    private void updateFlag(EventData mPartyEvent) {
        boolean visibleFlag = new PrefsManager().getVisibleFlag();
        // private is sent as true only when the stored private flag is set and visible is not; for
        // example, stored private true with visible true sends private false.
        boolean privateFlag = new PrefsManager().getPrivateFlag() && !visibleFlag;

        final Map<String, Object> nameMap = new HashMap<>();
        nameMap.put("private", privateFlag);
        nameMap.put("visible", visibleFlag);
        nameMap.put("name", mPartyEvent.getName());
        nameMap.put("description", mPartyEvent.getDescription());
        nameMap.put("thumbnail", mPartyEvent.thumbnail);
        nameMap.put("mute", mPartyEvent.mute);
        nameMap.put("language", HearoUtils.getLanguage());

        if (mPartyEvent.getCta() != null) {
            Map<String, Object> cta = new HashMap<>();
            cta.put("url", mPartyEvent.getCta().url);
            cta.put("text", mPartyEvent.getCta().text);
            cta.put("enabled", mPartyEvent.getCta().enabled);

            nameMap.put("cta", cta);
        } else {
            // Sends an explicit null for cta when the event has none, rather than leaving the key
            // out.
            nameMap.put("cta", null);
        }

        new NetworkEventPost().makeNetworkCall(mPartyEvent.getId(), new JSONObject(nameMap).toString());
    }

    public void removeImage() {
        thumbnailUrl = null;
        // Resource 0 clears the image view; the removal is only sent with the next save.
        binding.ivImageView.setImageResource(0);
    }

    protected void setCta(Cta cta) {
        this.cta = cta;

        if (cta != null) {
            // Only the banner text is shown as the summary, and null clears it.
            binding.ctaText.setText(cta.getText());
        } else {
            binding.ctaText.setText(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards picker results to the dialog so it can handle the chosen image.
        mediaHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
