/*
 * Shows and edits the settings of the event held by JoinedEventViewModel: a call-to-action text, a
 * mute switch and a shared-controls switch, plus a banner entry and a back button. Switch states
 * are read from the event when the activity is created. Each later toggle posts only the changed
 * flag to the network for that event's id. The banner opens EventBannerFragment on top, and back
 * removes this fragment.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import live.hearo.Model.event.EventData;
import live.hearo.R;
import live.hearo.databinding.FragmentPartySettingsBinding;
import live.hearo.network.NetworkEventPost;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.json.JSONObject;

public class PartySettingsFragment extends BaseFragment {
    FragmentPartySettingsBinding binding;

    public static PartySettingsFragment newInstance() {
        return new PartySettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentPartySettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.backButton.setOnClickListener(view -> backButtonClick());
        EventData event = JoinedEventViewModel.getEventData();
        // The CTA label keeps its layout text unless the event, its CTA and the CTA text are all
        // present.
        if (event != null && event.getCta() != null && event.getCta().text != null) {
            binding.ctaText.setText(event.getCta().text);
        }
        if (event != null) {
            binding.muteSwitch.setChecked(event.mute);
            binding.shareVideoSwitch.setChecked(event.sharedControls);
        }
        // Listeners are attached only after the switches get their initial state, so the
        // setChecked calls above send no update; attaching them first would post the stored values
        // back each time the screen opens.
        binding.muteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateMute(isChecked);
        });
        binding.shareVideoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSharedControl(isChecked);
        });
        binding.lvBanner.setOnClickListener(view -> bannerClick());
    }

    private void backButtonClick() {
        requestFullScreen();
        mActivity.getSupportFragmentManager().beginTransaction().remove(PartySettingsFragment.this).commitAllowingStateLoss();
    }

    void bannerClick(){
        EventBannerFragment bannerFragment = EventBannerFragment.newInstance();
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // Added rather than replaced, into the activity_splash_screen container under the tag
        // EventBannerFragment, so this settings screen stays underneath.
        ft.add(R.id.activity_splash_screen, bannerFragment, "EventBannerFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Update mute so that who join further will know the state of mute
     *
     * @param mute new mute state
     */
    void updateMute(boolean mute) {
        EventData eventData = JoinedEventViewModel.getEventData();
        if (eventData != null) {
            // Only the owner's local event copy takes the new value, but the post below is sent
            // for any user; with no joined event nothing is sent at all.
            if (JoinedEventViewModel.isOwner()) {
                eventData.mute = mute;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("mute", mute);
            NetworkEventPost post = new NetworkEventPost();
            // The body holds just the changed key, e.g. switching mute on sends {"mute":true} for
            // the event's id.
            post.makeNetworkCall(eventData.getId(), new JSONObject(params).toString());
        }
    }

    /**
     * Update shared controls so that who join further will know the state of shared controls
     *
     * @param sharedControls new shared controls state
     */
    void updateSharedControl(boolean sharedControls) {
        EventData eventData = JoinedEventViewModel.getEventData();
        if (eventData != null) {
            if (JoinedEventViewModel.isOwner()) {
                eventData.sharedControls = sharedControls;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("sharedControls", sharedControls);
            NetworkEventPost post = new NetworkEventPost();
            // Same shape as updateMute: switching shared controls off sends
            // {"sharedControls":false}.
            post.makeNetworkCall(eventData.getId(), new JSONObject(params).toString());
        }
    }
}
