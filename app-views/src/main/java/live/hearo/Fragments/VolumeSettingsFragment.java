/*
 * Advanced audio screen with three sliders, 0 to 100: output and input gains kept in preferences
 * as fractions from 0 to 1, and the device's music stream volume. Output and input labels follow
 * each drag, but the new value is stored and pushed to the call audio only when the drag ends. The
 * stream slider sets the music volume during a drag. On destroy, any open VolumeFragment is told
 * to re-read the stream levels.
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

import live.hearo.Audio.HearoCall;
import live.hearo.Model.Settings;
import live.hearo.databinding.FragmentVolumeSettingsBinding;

public class VolumeSettingsFragment extends BaseFragment {
    FragmentVolumeSettingsBinding binding;
    private AudioManager audioManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVolumeSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.backButton.setOnClickListener(v->closeFragment());
        binding.restoreDefault.setOnClickListener(v->restoreDefault());

        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        // The stored fraction is shown as a truncated percentage, so 0.75 shows as 75.
        int outputVolumeStored = (int) (mPrefsManager.getOutputVolume() * 100.0f);
        binding.outputVolumeSeekBar.setProgress(outputVolumeStored);
        binding.outputValue.setText(String.valueOf(outputVolumeStored));

        int inputVolumeStored = (int) (mPrefsManager.getInputVolume() * 100.0f);
        binding.inputVolumeSeekBar.setProgress(inputVolumeStored);
        binding.inputValue.setText(String.valueOf(inputVolumeStored));

        // The music index is converted to a percentage with integer division. For example, 7 of 15
        // gives 46.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        binding.streamVolumeSeekBar.setProgress(streamVolume);
        binding.streamValue.setText(String.valueOf(streamVolume));

        // This listener is attached after the seeding above, and it also ignores progress set from
        // code, so only user drags change the device volume.
        binding.streamVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    binding.streamValue.setText(String.valueOf(progress));
                    int systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // The percentage is scaled back to the stream's range. For example, 80 percent
                    // of 15 gives 12.
                    int value = (progress * systemMaxVolume) / 100;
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


        binding.outputVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // This runs for code and user changes alike, so the label also follows setProgress
                // calls such as those in restoreDefault.
                binding.outputValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored only when the drag ends, which gives one preference write
                // and one call-audio update per gesture instead of one per step.
                float progress = seekBar.getProgress() / 100.0f;
                mPrefsManager.setOutputVolume(progress);
                updateVolume();
            }
        });

        binding.inputVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                binding.inputValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same as output: a progress of 100 is stored as 1.0, and then the call audio is
                // updated.
                float progress = seekBar.getProgress() / 100.0f;
                mPrefsManager.setInputVolume(progress);
                updateVolume();
            }
        });
    }

    /**
     * Restores the default volumes (output 50, input 100) to the labels, sliders and stored audio
     * settings when there are any. It then sets
     * the voice-call stream to its max and the music stream to half its max (15 → 7).
     */
    void restoreDefault() {
        Settings audioSettings = mPrefsManager.getAudioSettings();
        if (audioSettings != null) {
            int outputVolumeDefault = 50;
            int inputVolumeDefault = 100;
            binding.inputValue.setText(String.valueOf(inputVolumeDefault));
            binding.outputValue.setText(String.valueOf(outputVolumeDefault));

            mPrefsManager.setOutputVolume(outputVolumeDefault / 100.0f);
            mPrefsManager.setInputVolume(inputVolumeDefault / 100.0f);
            binding.inputVolumeSeekBar.setProgress(inputVolumeDefault);
            binding.outputVolumeSeekBar.setProgress(outputVolumeDefault);
        }

        if (audioManager != null) {
            int maxMediaVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxMediaVolume, 0);

            int localMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, localMaxVolume, 0);

            binding.streamValue.setText("50");
            binding.streamVolumeSeekBar.setProgress(50);
        }

        updateVolume();
    }

    /**
     * The plain commit throws if it runs after the activity has saved its state.
     */
    void closeFragment() {
        requestFullScreen();
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Lets the call audio pick up the input and output gains just stored in preferences.
     */
    private void updateVolume() {
        HearoCall.getInstance().updateVolume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When an underlying volume panel is found, its sliders are refreshed with any stream
        // changes made here.
        VolumeFragment volumeFragment = getExistingFragment(VolumeFragment.class);
        if (volumeFragment != null) {
            volumeFragment.refreshVolume();
        }
    }
}
