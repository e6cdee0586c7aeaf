/*
 * Edits an event's call-to-action banner, made of a text, a link and an enabled switch. Initial
 * values come from an open EventSettingsFragment's draft cta if there is one, otherwise from the
 * joined event's data. Changes are pushed whenever the switch is toggled and when the fragment is
 * destroyed. With the settings screen open they go into its draft; otherwise they are posted to
 * the event as a cta object and, for the owner, copied into the local event data.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import live.hearo.Model.event.Cta;
import live.hearo.Model.event.EventData;
import live.hearo.databinding.FragmentEventBannerBinding;
import live.hearo.network.NetworkEventPost;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.json.JSONObject;

public class EventBannerFragment extends BaseFragment {

    FragmentEventBannerBinding binding;

    public static EventBannerFragment newInstance() {
        return new EventBannerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentEventBannerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.backButton.setOnClickListener(view -> {
            requestFullScreen();
            mActivity.getSupportFragmentManager().beginTransaction().remove(EventBannerFragment.this).commitAllowingStateLoss();
        });

        EventSettingsFragment settingsFragment = getExistingFragment(EventSettingsFragment.class);

        // The fields are filled before the change listener is attached below, so restoring the
        // stored enabled state does not trigger an update.
        binding.enableSwitch.setChecked(false);
        if (settingsFragment != null && settingsFragment.cta != null) {
            binding.textEditText.setText(settingsFragment.cta.getText());
            binding.linkEditText.setText(settingsFragment.cta.getUrl());
            binding.enableSwitch.setChecked(settingsFragment.cta.enabled);
        } else {
            EventData mPartyEvent = JoinedEventViewModel.getEventData();
            if (mPartyEvent != null && mPartyEvent.getCta()!= null) {
                binding.textEditText.setText(mPartyEvent.getCta().getText());
                binding.linkEditText.setText(mPartyEvent.getCta().getUrl());

                binding.enableSwitch.setChecked(mPartyEvent.getCta().enabled);
            }
        }

        binding.enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateEventCta();
        });
    }

    @Override
    public void onDestroy() {
        // Saves the current field values on every teardown, including leaving by the back button.
        // Text and link edits are otherwise only pushed when the switch is toggled.
        updateEventCta();
        super.onDestroy();
    }

    void updateEventCta() {
        EventSettingsFragment settingsFragment = getExistingFragment(EventSettingsFragment.class);
        Cta cta = new Cta();

        cta.text = binding.textEditText.getText().toString();
        cta.url = binding.linkEditText.getText().toString();
        cta.enabled = binding.enableSwitch.isChecked();

        // With the settings screen open, the cta only becomes that screen's draft, to be sent by
        // its own save; no network call is made here.
        if (settingsFragment != null) {
            settingsFragment.setCta(cta);
        } else {
            String title = binding.textEditText.getText().toString();
            String link = binding.linkEditText.getText().toString();

            // The posted body has the shape {"cta": {"url": ..., "text": ..., "enabled": ...}} for
            // the current event's id.
            final Map<String, Object> nameMap = new HashMap<>();
            nameMap.put("url", link);
            nameMap.put("text", title);
            nameMap.put("enabled", binding.enableSwitch.isChecked());
            updateCta(nameMap);

            // Only the owner's local event copy is updated; for other users the post still goes
            // out but local data is left as is.
            if (JoinedEventViewModel.isOwner()) {
                final EventData mPartyEvent = JoinedEventViewModel.getEventData();
                if (mPartyEvent != null) {
                    mPartyEvent.setCta(cta);
                }
            }
        }
    }

    private void updateCta(Map<String, Object> map) {
        final EventData mPartyEvent = JoinedEventViewModel.getEventData();
        final Map<String, Object> nameMap = new HashMap<>();

        nameMap.put("cta", map);
        // Without event data there is no id to post to, so the update is dropped.
        if (mPartyEvent != null)
            new NetworkEventPost().makeNetworkCall(mPartyEvent.getId(), new JSONObject(nameMap).toString());
    }

}
