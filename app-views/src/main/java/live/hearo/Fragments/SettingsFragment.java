/*
 * Builds the settings screen: it mirrors stored preferences into switches and writes each change
 * back, shows account, device, app and extractor details, and opens the sub-screens and dialogs.
 * Each sub-screen is added as a fragment on top of the activity_splash_screen container.
 * onActivityCreated does all the wiring once the view exists; the listener set there and the
 * user-status observer write through mPrefsManager and the shared view models. resetSettingsClick
 * puts preferences and switches back to defaults; the switch changes it makes can also run their
 * own listeners. Avatar picking is handed to AvatarUploader, and the result comes back through
 * onActivityResult.
 */
package live.hearo.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.LoginsAdapter;
import live.hearo.Audio.HearoCall;
import live.hearo.DataRetriver.LoginsDataRetriver;
import live.hearo.Dialog.CustomAlertDialog;
import live.hearo.Dialog.LogoutDialog;
import live.hearo.Dialog.ReloadingDialog;
import live.hearo.Dialog.ResetBrowsingDialog;
import live.hearo.Dialog.RestoreDefaultDialog;
import live.hearo.Dialog.UserStatusDialog;
import live.hearo.Model.LoginsData;
import live.hearo.Model.Settings;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentSettingsBinding;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.handler.AvatarUploader;
import live.hearo.network.NetworkEventPost;
import live.hearo.viewmodel.FeaturedEventViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;
import live.hearo.viewmodel.UserViewModel;

import org.json.JSONObject;

import stadium.voice.Extractors;
import stadium.voice.Voice;

public class SettingsFragment extends BaseFragment {
    FragmentSettingsBinding binding;
    /**
     * Number of recent taps on the hidden developer area; each tap clears it again after 500 ms.
     */
    private int touchCount = 0;
    AvatarUploader avatarUploader = new AvatarUploader();

    public static SettingsFragment newInstance() {
        // Any SettingsFragment already found is removed first; commit() only schedules the
        // removal, so the new instance is returned before it runs.
        SettingsFragment frag = HearoUtils.getExistingFragment(SettingsFragment.class);
        if (frag != null) {
            MainActivity.mContext.getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSettingsBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The developer row appears only once developer mode is on; developerTouchToShow can turn
        // it on while the screen is open.
        binding.developerLayout.setVisibility(mPrefsManager.getDeveloperMode() ? View.VISIBLE : View.GONE);

        binding.pipModeSwitch.setChecked(mPrefsManager.getPipMode());
        binding.betaFeaturesSwitch.setChecked(mPrefsManager.isBetaFeaturesEnabled());

        binding.userImageName.setText(getUserName(UserPrefs.getMyUserName()));
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // Gives text such as "2.4.1 (57)", the version name followed by the version code in
            // brackets.
            String version = packageInfo.versionName + " (" +packageInfo.versionCode + ")";
            binding.versionNum.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version view keeps its layout text.
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.pipModeLayout.setVisibility(View.GONE);
        } else {
            binding.pipModeLayout.setVisibility(View.GONE);
        }
        if (mPrefsManager.isLoggedIn()) {
            binding.logoutLayout.setVisibility(View.VISIBLE);
            binding.logoutLayout.setEnabled(true);
        } else {
            binding.logoutLayout.setVisibility(View.GONE);
        }

        // Listeners are attached after setChecked so that loading the stored values does not write
        // them back again.
        binding.pipModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mPrefsManager.setPipMode(isChecked));

        binding.betaFeaturesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPrefsManager.setBetaFeaturesEnabled(isChecked);
            // Changing the beta flag rebuilds the extractor, and only its callback reloads the
            // featured events, so the reload uses the new extractor.
            ExtractorInstance.refreshExtractor(extractors -> FeaturedEventViewModel.getInstance().loadData());
            new ReloadingDialog();
        });

        binding.saveDataSwitch.setChecked(mPrefsManager.isSaveData());
        binding.saveDataSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                // The explanation dialog appears only when the mode is turned on; the preference
                // is saved for both states.
                new CustomAlertDialog(mActivity.getString(R.string.save_data_mode_activated), mActivity.getString(R.string.save_data_mode_activated_desc));
            }
            mPrefsManager.setSaveData(isChecked);
        });

        binding.subtitleSwitch.setChecked(mPrefsManager.isSubstitleOn());
        binding.subtitleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The preference is saved before the player is asked to set up subtitles, and that
            // step runs only while a video fragment exists.
            mPrefsManager.setSubstitle(isChecked);
            VideoDisplayFragment playerFragment = HearoUtils.getVideoFragment();
            if (playerFragment != null) {
                playerFragment.playerManager.setUpSubtitle();
            }
        });

        updateAvatarImage();

        getLoginsData();

        binding.loginsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.loginsRecyclerView.setHasFixedSize(true);

        // audio input
        Settings settings = new PrefsManager().getAudioSettings();
        // The switch is inverted: checked means audio input is off, so a stored enableAudioInput
        // of true shows as unchecked.
        binding.audioInputSwitch.setChecked(!settings.enableAudioInput);
        binding.audioInputSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Voice voiceEngine = HearoCall.getVoice();
            // With no voice engine nothing is saved, so the stored settings stay as they were even
            // though the switch moves.
            if (voiceEngine != null) {
                if (isChecked) {
                    settings.enableAudioInput = false;
                    voiceEngine.enableAudioInput( settings.enableAudioInput);
                    // Both branches leave the user muted and save local mute as true; only the
                    // disable branch also shows an explanation dialog.
                    voiceEngine.mute(true);
                    new PrefsManager().setAudioSettings(settings);
                    new PrefsManager().setLocalMute(true);
                    new CustomAlertDialog(mActivity.getString(R.string.disable_audio_input), mActivity.getString(R.string.disable_audio_input_settings_message));
                } else {
                    settings.enableAudioInput = true;
                    voiceEngine.enableAudioInput( settings.enableAudioInput);
                    voiceEngine.mute(true);
                    new PrefsManager().setAudioSettings(settings);
                    new PrefsManager().setLocalMute(true);
                }
            }
        });

        // The observer is tied to the view's lifecycle, so it stops firing once this screen's
        // view is destroyed. The isFragmentActive check also keeps it away from the views.
        UserViewModel.getInstance().getUserData().observe(getViewLifecycleOwner(), data -> {
            // A status of "away" or "offline" picks its own icon and text; any other non-null
            // value counts as online, and a null status leaves the views unchanged.
            if (data.status != null && isFragmentActive()) {
                if (data.status.equals("away")) {
                    binding.tvUserStatus.setText(getString(R.string.away));
                    binding.ivUserStatus.setImageResource(R.drawable.circle_user_away);
                } else if (data.status.equals("offline")) {
                    binding.ivUserStatus.setImageResource(R.drawable.circle_user_ofline);
                    binding.tvUserStatus.setText(getString(R.string.offline));
                } else {
                    binding.ivUserStatus.setImageResource(R.drawable.circle_user_online);
                    binding.tvUserStatus.setText(getString(R.string.user_online));
                }
            }
        });

        setOnClick();

        binding.osVersion.setText(Build.VERSION.RELEASE);
        binding.platformName.setText(Build.MODEL);

        try {
            // extractVersion returns a JSON string, and only its "data" field is shown; a parse
            // error or a missing field is caught, and the text keeps its layout value.
            Extractors extractors = ExtractorInstance.getInstance();
            if(extractors != null) {
                String extractorVersion = extractors.extractVersion();
                JSONObject jsonObject = new JSONObject(extractorVersion);
                String data = jsonObject.get("data").toString();
                binding.extractorsVersion.setText(data);
            } else {
                // "??" is shown when no extractor instance exists yet.
                binding.extractorsVersion.setText("??");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set last so that each avatar upload event reloads the picture through updateAvatarImage.
        avatarUploader.eventListener = o -> updateAvatarImage();
    }

    private void setOnClick() {
        // Most rows either open a sub-screen fragment or create a dialog; the picture and the
        // change-picture link both start the image picker.
        binding.developerLayout.setOnClickListener(v -> developerLayoutClick());
        binding.reportIssue.setOnClickListener(v -> reportIssueClick());
        binding.contactUs.setOnClickListener(v -> contactUsClick());
        binding.backButton.setOnClickListener(v -> backButtonClick());
        binding.advancedVolumeLayout.setOnClickListener(v -> advancedVolumeClick());
        binding.lvWatchHistory.setOnClickListener(v -> WatchHistoryClick());
        binding.lvPartySettings.setOnClickListener(v -> partySettingsClick());
        binding.resetBrowsing.setOnClickListener(v -> resetBrowsingClick());
        binding.lvUserStatus.setOnClickListener(v -> lvUserStatusClick());
        binding.partnersLayout.setOnClickListener(v -> partnersClick());
        binding.logoutLayout.setOnClickListener(v -> logoutClick());
        binding.userImage.setOnClickListener(v -> imagePicker());
        binding.changePicture.setOnClickListener(v -> imagePicker());
        binding.feedback.setOnClickListener(v -> feedBackClick());
        binding.accountLayout.setOnClickListener(v -> accountClick());
        binding.appLanguageLayout.setOnClickListener(v -> appLanguageClick());
        binding.resetSettings.setOnClickListener(v -> new RestoreDefaultDialog());
        // The touch area has no visible control; its listener counts taps but never consumes the
        // event.
        binding.touchLayoutDeveloper.setOnTouchListener((v, event) -> developerTouchToShow(event));
    }

    private void getLoginsData() {
        // The retriever is used through its onData callback; the provider section and list appear
        // only when at least one login comes back, and a null or empty list hides the section.
        new LoginsDataRetriver() {
            @Override
            public void onData(List<LoginsData> data) {
                if (data != null && data.size() > 0) {
                    binding.tvProviderLayout.setVisibility(View.VISIBLE);
                    LoginsAdapter loginsAdapter = new LoginsAdapter(data);
                    binding.loginsRecyclerView.setAdapter(loginsAdapter);
                } else {
                    binding.tvProviderLayout.setVisibility(View.GONE);
                }
            }
        };
    }

    // Three quick taps on the hidden layout turn on developer mode
    boolean developerTouchToShow(MotionEvent event) {
        // Only finger-down events count. Trace: the first tap raises the count from 0 to 1, the
        // second from 1 to 2, and the third sees 2 > 1, turns developer mode on and resets the
        // count to 0, after which the count goes to 1 again.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(touchCount > 1) {
                touchCount = 0;

                mPrefsManager.setDeveloperMode(true);
                // Developer mode also switches off the production extractor, then rebuilds the
                // extractor and reloads featured events, as the beta switch does.
                mPrefsManager.setProductionExtractor(false);
                binding.developerLayout.setVisibility(View.VISIBLE);
                ExtractorInstance.refreshExtractor(extractors -> FeaturedEventViewModel.getInstance().loadData());
                new ReloadingDialog();
            }

            touchCount++;

            // Each tap posts its own reset 500 ms later, so the reset from the first tap clears
            // the count; all three taps must fall within 500 ms of the first.
            binding.touchLayoutDeveloper.postDelayed(() -> {
                touchCount = 0;
            }, 500);
        }

        return false;
    }

    @Override
    public void onResume() {
        // requestFullScreen runs before super.onResume on every return to this screen.
        requestFullScreen();
        super.onResume();
    }

    void developerLayoutClick() {
        DeveloperFragment developerFragment = new DeveloperFragment();
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        developerFragment.setArguments(args);
        // The developer screen is added on top of this one without a back stack entry; plain
        // commit() throws if the activity state has already been saved.
        fragmentTransaction.add(R.id.activity_splash_screen, developerFragment, "DeveloperFragment");
        fragmentTransaction.commit();
    }

    void reportIssueClick() {
        FeedbackFragment developerFragment = FeedbackFragment.Companion.newInstance("report_issue");
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        // The same feedback screen serves both reporting an issue and giving feedback; only the
        // "report_issue" or "feedback" argument differs.
        fragmentTransaction.add(R.id.activity_splash_screen, developerFragment, "FeedbackFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void contactUsClick() {
        ContactUsFragment ContactUsFragment = new ContactUsFragment();


        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, ContactUsFragment, "ContactUsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void backButtonClick() {
        requestFullScreen();
        // Removing this fragment directly is how the screen closes; nothing is popped from a back
        // stack.
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    void advancedVolumeClick() {
        VolumeSettingsFragment volumeFragment = new VolumeSettingsFragment();
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, volumeFragment, "VolumeSettingsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void WatchHistoryClick() {
        RecentVideoFragment recentVideoFragment = RecentVideoFragment.newInstance();

        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, recentVideoFragment, "RecentVideoFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void partySettingsClick() {
        PartySettingsFragment partySettingsFragment = PartySettingsFragment.newInstance();

        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, partySettingsFragment, "PartySettingsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void resetBrowsingClick() {
        new ResetBrowsingDialog();
    }

    void feedBackClick() {
        FeedbackFragment developerFragment = FeedbackFragment.Companion.newInstance("feedback");

        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, developerFragment, "FeedbackFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void accountClick() {
        AccountSettingsFragment accountSettingsFragment = AccountSettingsFragment.newInstance();

        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, accountSettingsFragment, "AccountSettingsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void appLanguageClick() {
        AppLanguageFragment accountSettingsFragment = AppLanguageFragment.Companion.newInstance();

        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, accountSettingsFragment, "AppLanguageFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    void lvUserStatusClick() {
        new UserStatusDialog();
    }

    void partnersClick() {
        HearoUtils.openWebPage("https://partners-site.example/partners");
    }

    public void resetSettingsClick() {

        // enable input and mute
        Settings settings = new PrefsManager().getAudioSettings();
        Voice voiceEngine = HearoCall.getVoice();
        if (voiceEngine != null) {
            voiceEngine.enableAudioInput(settings.enableAudioInput);
            voiceEngine.mute(true);
        }
        settings.enableAudioInput = true;
        new PrefsManager().setAudioSettings(settings);
        new PrefsManager().setLocalMute(true);

        // setChecked runs a switch's change listener only when the state actually changes, so
        // these calls may repeat the saves and the subtitle setup done by the listeners.
        binding.audioInputSwitch.setChecked(false);

        binding.subtitleSwitch.setChecked(true);
        mPrefsManager.setSubstitle(true);

        binding.saveDataSwitch.setChecked(false);
        mPrefsManager.setSaveData(false);

        mPrefsManager.setPipMode(false);
        binding.pipModeSwitch.setChecked(false);

        mPrefsManager.setDeveloperMode(false);
        binding.developerLayout.setVisibility(View.GONE);

        // The private, visible and debug-overlay flags are cleared locally, then the joined-event
        // privacy flag is refreshed and the new flags are sent to the server.
        mPrefsManager.setPrivateFlag(false);
        mPrefsManager.setVisibleFlag(false);
        mPrefsManager.setDebugOverlay(false);
        JoinedEventViewModel.getInstance().refreshPrivacyFlag();
        new NetworkEventPost().updateFlags();

        restoreVolume();
    }

    /**
     * Output volume resets to 0.5 and crowd volume to 1.0, while input volume is written back from
     * the stored audio settings; those preference writes happen only when settings are found.
     */
    private void restoreVolume() {
        Settings settings = mPrefsManager.getAudioSettings();
        if (settings != null) {
            mPrefsManager.setOutputVolume(.5f);
            mPrefsManager.setInputVolume(settings.getInputVolume());
        }

        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if(am != null) {
            // Flag 0 changes the volume without showing system UI. The voice-call stream goes to
            // its maximum and music to half, using whole-number division: a maximum of 15 gives 7.
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        }
        mPrefsManager.setCrowdVolume(1.0f);
        // Called after every preference write so the call picks up the new output, input and crowd
        // volumes.
        HearoCall.getInstance().updateVolume();
    }

    void logoutClick() {
        new LogoutDialog();
    }

    void imagePicker() {
        // The uploader starts the picker from this fragment, so its result comes back through
        // onActivityResult here.
        avatarUploader.imagePicker(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced with an empty one, so super.startActivityForResult is never
        // given null.
        if(intent == null) {
            intent = new Intent();
        }

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar uploader sees every activity result first, then the default fragment handling
        // runs.
        avatarUploader.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateAvatarImage() {
        Drawable drawableImage = ContextCompat.getDrawable(mActivity, R.drawable.user_avatar_white);
        // The same white avatar is used while loading and when loading fails, so the view always
        // shows some picture.
        RequestOptions options = new RequestOptions()
                .error(drawableImage)
                .placeholder(drawableImage);

        UserData userData = UserPrefs.getMyUserData();
        // Stored user data supplies the avatar URL; without it, the URL is built from the stored
        // user id. Glide.with(this) ties the load to this fragment's lifecycle.
        if(userData != null) {
            Glide.with(this)
                    .load(userData.getAvatarUrl())
                    .apply(options)
                    .into(binding.userImage);
        } else {
            Glide.with(this)
                    .load(HearoUtils.getImageUrlForId(UserPrefs.getMyUserId()))
                    .apply(options)
                    .into(binding.userImage);
        }
    }

    // Greys out the "#tag" part of the user name
    private SpannableString getUserName(String title) {
        // title must be non-null. For "alex#4821", indexOf gives 4 and the span covers indexes 4
        // to 9, so "#4821" turns grey; only the first "#" marks where the grey part starts.
        if(title.contains("#")) {
            int charPosition = title.indexOf("#");
            SpannableString spannableString = new SpannableString(title);
            ForegroundColorSpan fcs = new ForegroundColorSpan(MainActivity.mContext.getResources().getColor(R.color.dark_gray));
            spannableString.setSpan(fcs, charPosition, title.length(), 0);
            return spannableString;
        }
        return new SpannableString(title);
    }
}
