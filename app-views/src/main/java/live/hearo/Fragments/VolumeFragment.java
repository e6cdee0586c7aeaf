/*
 * Shows two sliders, 0 to 100, for the device's voice-call and music stream volumes. Each slider
 * has an icon that follows its level. onViewCreated attaches the listeners and then seeds each
 * slider from the stream's current level, converting between the percentage and the stream's own
 * index range. A user drag writes the level back to the stream. refreshVolume re-reads both
 * streams when the advanced settings screen closes, and the advance button opens that screen on
 * top.
 */
package live.hearo.Fragments;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import live.hearo.R;
import live.hearo.databinding.FragmentVolumeBinding;

public class VolumeFragment extends BaseFragment {
    FragmentVolumeBinding binding;

    public static VolumeFragment newInstance(){
        return new VolumeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVolumeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The audio manager is set here and read by both listeners and by refreshVolume, so
        // refreshVolume must not run before the view is created.
        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        binding.callSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Icon bands: above 60 is loud, 31 to 60 is low, and 30 or less is mute. For
                // example, 45 shows the low icon.
                if (progress > 60) {
                    binding.callImageview.setImageResource(R.drawable.ic_volume_up);
                } else if (progress > 30) {
                    binding.callImageview.setImageResource(R.drawable.ic_volume_down);
                } else {
                    binding.callImageview.setImageResource(R.drawable.ic_volume_mute);
                }
                // Progress set from code, such as the seeding below, only updates the icon and is
                // never written back to the stream.
                if (!fromUser) return;
                int system_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                // The percentage is scaled down to the stream's index with integer division. For
                // example, 50 percent of a maximum of 7 gives 3.
                int value = progress * system_max / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, value, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Seeded after the listener is attached, so the icon matches the starting level. For
        // example, volume 5 of 7 gives 500 / 7 = 71.
        int mediaVolume = (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        binding.callSeekbar.setProgress(mediaVolume);
        binding.videoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (progress > 60) {
                    binding.videoImageview.setImageResource(R.drawable.ic_volume_up);
                } else if (progress > 30) {
                    binding.videoImageview.setImageResource(R.drawable.ic_volume_down);
                } else {
                    binding.videoImageview.setImageResource(R.drawable.ic_volume_mute);
                }
                // Same mapping as the call slider, but for the music stream, and only for user
                // drags.
                if (b) {
                    int system_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int value = progress * system_max / 100;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same percentage seeding for the music stream. For example, index 7 of 15 gives 46.
        int localMediaMax = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        binding.videoSeekbar.setProgress(localMediaMax);
        binding.advanceButton.setOnClickListener(v->advanceClick());
        binding.closeButton.setOnClickListener(v->closeClick());
    }

    private AudioManager audioManager;

    /**
     * Called from VolumeSettingsFragment.onDestroy, so the sliders show stream changes made on
     * that screen. Setting progress here only moves the sliders and icons.
     */
    public void refreshVolume(){
        int localMediaMax = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        binding.videoSeekbar.setProgress(localMediaMax);
        int mediaVolume = (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        binding.callSeekbar.setProgress(mediaVolume);
    }


    private void advanceClick() {
        VolumeSettingsFragment volumeSettingsFragment = new VolumeSettingsFragment();
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // Adds the advanced screen over the activity's splash container and leaves this panel
        // underneath, so this panel is still there to be refreshed when the advanced screen
        // closes.
        transaction.add(R.id.activity_splash_screen, volumeSettingsFragment, "VolumeSettingsFragment");
        transaction.commitAllowingStateLoss();
    }

    private void closeClick() {
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
