/*
 * Hosts the app's screens as fragments in one container, starting with the splash and in-app
 * notification fragments, and routes incoming intents to TabFragment. Party links and event
 * invites go straight to TabFragment when it exists; otherwise they are parked in
 * TabFragment.roomShareId. Video and deep links become embeddedUrl, and suggested-video
 * notifications are played directly. It also reacts to connectivity broadcasts and device
 * rotation, enters picture-in-picture when the user leaves during a video, handles permission
 * results and back presses, and forces the font scale and app language when its context is
 * attached. hasShareId, embeddedUrl, reqInviteBundle and the static roomShareId are set on intent
 * arrival and read in onResume, so intent handling must run before resume logic.
 */
package live.hearo.Activity;

import android.Manifest;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import live.hearo.Audio.HearoCall;
import live.hearo.Dialog.PermissionDenyDialog;
import live.hearo.Fragments.InAppNotificationFragment;
import live.hearo.Fragments.InviteNewFriendsFragment;
import live.hearo.Fragments.LoginFragment;
import live.hearo.Fragments.RegisterEmailFragment;
import live.hearo.Fragments.SelectingVideoFragment;
import live.hearo.Fragments.SignUpFragment;
import live.hearo.Fragments.SplashFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.Fragments.UpdateAppFragment;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Fragments.auth.AppUpdateViewModel;
import live.hearo.Model.event.Video;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Services.MyFirebaseMessagingService;
import live.hearo.Utils.AppLog;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.databinding.ActivityMainBinding;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.handler.LocaleUpdateHandler;
import live.hearo.handler.MemoryManager;
import live.hearo.handler.UpdateManager;
import live.hearo.network.NetworkUtil;
import live.hearo.providers.OrientationManager;

import stadium.voice.Extractors;
import stadium.voice.Voice;

public class MainActivity extends BaseActivity implements ComponentCallbacks2 {
    /**
     * Assigned in onCreate and read statically elsewhere, for example by the network receiver for
     * its PiP check and by Extractors, which receives it in onCreate.
     */
    public static MainActivity mContext;
    /**
     * Request codes passed to requestPermissions, here and in BaseActivity, and matched in
     * onRequestPermissionsResult, which has branches only for the microphone, storage and contact
     * codes.
     */
    public static final int CONTACT_PERMISSION_CODE = 1026;
    public static final int MICROPHONE_PERMISSION_CODE = 1025;
    public static final int BLUETOOTH_PERMISSION_CODE = 1027;

    public static final int STORAGE_PERMISSION_FOR_GALLARY = 1024;
    /**
     * Set when onNewIntent hands a share link straight to TabFragment, so the following onResume
     * does not re-enter the last joined event; onResume clears it again.
     */
    private boolean hasShareId = false;
    /**
     * Reset just before the receiver is registered, so the broadcast delivered right after
     * registration is ignored and only later connectivity changes update the UI.
     */
    private boolean firstNetworkCallBackReceived = false;

    public OrientationManager orientationManager;

    ActivityMainBinding binding;
    private com.google.android.material.snackbar.Snackbar snackbar;
    private PrefsManager mPrefsManager;
    AppUpdateViewModel appUpdateViewModel;
    UpdateManager updateManager;

    /**
     * When the connection is lost, shows an indefinite red snackbar and clears TabFragment's voice
     * state. When it returns, dismisses that snackbar and, if the user is not connected to a call,
     * flags TabFragment as reconnecting, shows its snackbar and asks the video fragment to resync
     * the event video.
     */
    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(!firstNetworkCallBackReceived){ // To juge first time callback is triggered on network change listener
                firstNetworkCallBackReceived = true;
                return;
            }

            if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("NOT_CONNECT")) {
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red_for_notify));
                snackbar.setText(getString(R.string.no_internet));
                // Below API O the snackbar always shows; from O on it is held back while the
                // activity is in picture-in-picture.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !mContext.isInPictureInPictureMode()) {
                    snackbar.show();
                }
                TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);

                if (tabFragment != null) {
                    tabFragment.clearMumble();
                }

            } else {
                snackbar.dismiss();

                TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);

                if (tabFragment != null && !HearoCall.isUserConnected()) {
                    tabFragment.clearMumble();
                    tabFragment.isNetworkReconnecting = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !mContext.isInPictureInPictureMode()) {
                        tabFragment.mSnackbar.show();
                    }
                    tabFragment.videoDisplayFragment.checkEventVideoSync();
                }
            }
        }
    };
    /** Bundle value of requested invites*/
    public Bundle reqInviteBundle = null;

    /**
     * Filled by checkEmbeddedUrl from a video or deep link; while non-null, onResume calls
     * enterPartyEvent when the last-event branch does not apply.
     */
    public String embeddedUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Published before super.onCreate, so code reached during fragment restoration can already
        // use the static reference.
        mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        updateManager = new UpdateManager();
        // Starts the update check; onResume later calls checkResumeCase on the same manager.
        updateManager.checkForUpdate();

        // Reacts only when auto-rotation is enabled and TabFragment exists. Either landscape
        // direction goes fullscreen, hides the keyboard and, if a video is loaded, switches to the
        // full-screen video layout; any other orientation returns to the mini window.
        orientationManager = new OrientationManager(this, 3, orientation -> {
            if (HearoUtils.isAutoRotationEnable()) {
                TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
                VideoDisplayFragment videoDisplayFragment = HearoUtils.getVideoFragment();
                if (tabFragment != null) {
                    if (orientation == OrientationManager.ScreenOrientation.LANDSCAPE || orientation == OrientationManager.ScreenOrientation.REVERSED_LANDSCAPE) {
                        requestFullScreen();
                        hideKeyboard();
                        /** change video display layout to full screen layout **/
                        if(videoDisplayFragment != null && videoDisplayFragment.hasVideo()){
                            tabFragment.fullScreenMode();
                        }
                    } else {
                        tabFragment.miniWindow();
                    }
                }
            }
        });

        requestFullScreen();

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mPrefsManager = new PrefsManager();

        // Runs before the preference writes below, because it may wipe every preference when no
        // installed version is stored.
        checkVersionForPref();
        //cancel notification with id 0
        NotificationManagerCompat.from(this).cancel(0);

        // A cold-start intent carrying a party link or event invite is parked in
        // TabFragment.roomShareId, which also stops onResume from re-entering the last event.
        storeIntent(getIntent());

        checkEmbeddedUrl(getIntent());
        AppLog.v("Share id on Create " + TabFragment.roomShareId);

        //handle network changes
        snackbar = Snackbar.make(findViewById(R.id.activity_splash_screen), getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        // The snackbar is created before the receiver is registered because onReceive uses it.
        Extractors.mContext = mContext;
        /** Register BroadcastReceiver to track connection changes. */
        firstNetworkCallBackReceived = false;
        if (networkBroadcastReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkBroadcastReceiver, filter);
        }

        /** initialize splash fragment **/
        if (savedInstanceState == null) {
            SplashFragment splashFragment = new SplashFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.activity_splash_screen, splashFragment, "SplashFragment");
            fragmentTransaction.commitAllowingStateLoss();

            InAppNotificationFragment inAppNotificationFragment = new InAppNotificationFragment();
            FragmentManager inAppFragmentManager = getSupportFragmentManager();
            FragmentTransaction inAppFragmentTransaction = inAppFragmentManager.beginTransaction();
            inAppFragmentTransaction.add(R.id.notificationContainter, inAppNotificationFragment, "InAppNotificationFragment");
            inAppFragmentTransaction.commitAllowingStateLoss();
        }
        // Per-launch resets: picture-in-picture off, local mute off, output volume at half.
        mPrefsManager.setPipMode(false);
        mPrefsManager.setLocalMute(false);
        mPrefsManager.setOutputVolume(0.5f);

        MyFirebaseMessagingService.deleteNotificationIds(this);
        MemoryManager.checkLowMemory();
        versionCheckSetUp();
    }

    @Override
    public void onTrimMemory(int level) {
        MemoryManager.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MemoryManager.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Works on a copy of the incoming configuration; fontScale is forced to 1.0 so the system
        // font size is ignored. A stored language tag overrides the locale, so a stored tag of fr
        // gives fr to LocaleUpdateHandler; without one, the device locale's tag is passed.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        // prevent resizing from system settings
        configuration.fontScale = 1.0f;
        //update app Locale
        String langCode = (new PrefsManager()).getAppLanguage();
        if(langCode != null) {
            configuration.setLocale(Locale.forLanguageTag(langCode));
        }
        applyOverrideConfiguration(configuration);
        LocaleUpdateHandler.INSTANCE.updateLocale(configuration.locale.toLanguageTag());
        super.attachBaseContext(newBase);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs before the checks below, so a deep link in a new intent updates embeddedUrl even
        // when TabFragment does not exist yet.
        checkEmbeddedUrl(intent);
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        // The OPEN_CHAT_PAGE action opens the inbox tab.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("OPEN_CHAT_PAGE") && tabFragment != null) {
            tabFragment.inboxButtonClick();
        }

        if (intent != null) {
            if (intent.getExtras() != null || intent.getData() != null) {
                // With TabFragment alive, the share link is opened at once and hasShareId blocks
                // the last-event re-entry in onResume; otherwise the intent is parked for later.
                if (isStoragebleIntent(intent)) {

                    if (tabFragment != null) {
                        hasShareId = true;
                        tabFragment.openShareLink(intent);
                        tabFragment.inboxButtonClick();
                    } else {
                        storeIntent(intent);
                    }
                }
                Uri data = intent.getData();

                /** Receiving Intent from notification **/
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    // A suggest_content notification carries a Video as JSON; it is played only if
                    // parsing succeeds and TabFragment exists.
                    if (type != null && type.equals("suggest_content")) {
                        String videoJson = bundle.getString("video");
                        if (videoJson != null) {
                            Video video = JSON.parse(videoJson, Video.class);

                            if (video != null && tabFragment != null) {
                                tabFragment.playVideo(video);
                            }
                        }
                    }
                }
                // Runs after isStoragebleIntent, which may have just filled reqInviteBundle from a
                // request-invite payload.
                if (tabFragment != null)
                    tabFragment.showReqInvite();
            }
        }
    }

    @Override
    protected void onResume() {
        if(updateManager != null) {
            updateManager.checkResumeCase();
        }
        requestFullScreen();
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        // The last joined event is re-entered only when no share link was just handled, none is
        // parked, and no call is connected; otherwise a pending embeddedUrl enters the party
        // event.
        if (tabFragment != null && !hasShareId && TabFragment.roomShareId == null && !HearoCall.isCallConnected()) {
            tabFragment.enterLastJoinedEvent();
            tabFragment.startRegisterTimer();
        } else if (tabFragment != null && embeddedUrl != null) {
            tabFragment.enterPartyEvent();
        }
        // Cleared here so the share-link suppression covers only the resume that directly follows
        // onNewIntent.
        hasShareId = false;
        if (appUpdateViewModel != null) {
            appUpdateViewModel.checkUpdate();
        }
        if (orientationManager != null) {
            orientationManager.enable();
        }
        // The extractor is rebuilt when none exists or no call is connected, so an active call
        // keeps its current extractor.
        if(ExtractorInstance.getInstance() == null || !HearoCall.isCallConnected())
            ExtractorInstance.refreshExtractor(null);
        super.onResume();
    }

    private void versionCheckSetUp() {
        // The observer is tied to this activity's lifecycle; a true value replaces whatever is in
        // the main container with UpdateAppFragment.
        appUpdateViewModel = new ViewModelProvider(this).get(AppUpdateViewModel.class);
        appUpdateViewModel.getUpdate().observe(this, updateAvailable -> {
            if (updateAvailable) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                UpdateAppFragment updateAppFragment = new UpdateAppFragment();
                fragmentTransaction.replace(R.id.activity_splash_screen, updateAppFragment, "UpdateAppFragment");
                fragmentTransaction.commitAllowingStateLoss();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The reference is nulled after unregistering, so a second pass does not unregister
            // again; any exception is printed.
            if (networkBroadcastReceiver != null) {
                unregisterReceiver(networkBroadcastReceiver);
                networkBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserLeaveHint() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_splash_screen);

        // Picture-in-picture is entered only from TabFragment on API P or later, when not already
        // in it, and only for a non-YouTube video whose layout is showing.
        if (!(fragment instanceof TabFragment) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || isInPictureInPictureMode()) {
            return;
        }

        VideoDisplayFragment videoDisplayFragment = HearoUtils.getVideoFragment();
        if (videoDisplayFragment != null && !videoDisplayFragment.isYoutubeVideo() && videoDisplayFragment.hasVideo() && videoDisplayFragment.isVideoLayoutShowing()) {
            try {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                // Both snackbars are dismissed so they do not cover the small PiP window.
                snackbar.dismiss();
                TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
                if(tabFragment != null){
                    tabFragment.mSnackbar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        // Posts the ongoing-call notification when TabFragment must keep the call and a call is
        // connected.
        if (tabFragment != null && tabFragment.haveToStayCall()) {
            createCallNotification();
        }

        if(orientationManager != null) {
            // Rotation tracking stops while paused and is re-enabled in onResume.
            orientationManager.disable();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        // Leaving the screen without a call to keep clears TabFragment's voice state.
        if (tabFragment != null && !tabFragment.haveToStayCall()) {
            tabFragment.clearMumble();
        }
        super.onStop();
    }

    private void createCallNotification() {
        if (HearoCall.isCallConnected())
            createNotificationNew();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MICROPHONE_PERMISSION_CODE) {
            //if audio permission is not required then microphone is disabled
            //microphone is only enabled if permission is accepted & mute is disabled
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                Voice voice = HearoCall.getVoice();
                if (voice != null) {
                    voice.restartAudio();
                }
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) // user has denied the permission permanently
            {
                PermissionDenyDialog.microPhonePermission(this);
            }
        } else if (requestCode == STORAGE_PERMISSION_FOR_GALLARY) {
            // The deny dialog appears only when storage is refused and no rationale may be shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionDenyDialog.show(this);
            }
        } else if (requestCode == CONTACT_PERMISSION_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) { // only fetch if given permission
                InviteNewFriendsFragment inviteNewFriendsFragment = HearoUtils.getExistingFragment(InviteNewFriendsFragment.class);
                if (inviteNewFriendsFragment != null)
                    inviteNewFriendsFragment.fetchContactList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        requestFullScreen();
        // Dispatches on the fragment in the main container: auth and splash screens finish the
        // activity, the update screen sends the task to the back instead of leaving it, screens
        // with their own back handling get it, and any other fragment is removed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_splash_screen);
        if (fragment != null) {

            if (fragment instanceof LoginFragment || fragment instanceof SignUpFragment || fragment instanceof SplashFragment) {
                this.finish();
            } else if (fragment instanceof TabFragment) {
                ((TabFragment) fragment).onBackPress();
            } else if (fragment instanceof UpdateAppFragment) {
                moveTaskToBack(true);
            } else if (fragment instanceof SelectingVideoFragment) { // selecting video
                ((SelectingVideoFragment) fragment).onBackPress();
            } else if (fragment instanceof RegisterEmailFragment) {
                ((RegisterEmailFragment) fragment).backButtonClick();
            } else {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * If no installed version is stored, which includes a first install, all preferences are
     * cleared before the current versionName is saved; otherwise the stored value is simply
     * overwritten. If the lookup fails, unknown is stored.
     */
    private void checkVersionForPref() {
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "unknown";
        }

        if (mPrefsManager.getInstalledVersion() != null) {
            mPrefsManager.setInstalledVersion(versionName);
        } else {
            mPrefsManager.clearAllPrefs();
            mPrefsManager.setInstalledVersion(versionName);
        }
    }

    public void createNotificationNew() {
        HearoCall.getInstance().showNotification(true);
    }


    public void removeNotification() {
        HearoCall.getInstance().showNotification(false);
    }

    /**
     * The intent must be non-null. isStoragebleIntent may also fill reqInviteBundle even when
     * nothing is stored.
     */
    public void storeIntent(android.content.Intent intent) {
        if (isStoragebleIntent(intent))
        TabFragment.roomShareId = intent;
    }

    /**
     * For a path containing /video?url=, the rest is URL-decoded, so /video?url=a%2Fb gives a/b.
     * For the hearo scheme, the deep_link query parameter is used when present, otherwise the
     * whole URI string.
     */
    private void checkEmbeddedUrl(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            String urlPath = intent.getData().toString();
            if (urlPath.contains("/video?url=")) {
                // 11 is the length of /video?url=, so the substring starts right after the marker.
                String shortenedString = urlPath.substring(urlPath.indexOf("/video?url=") + 11);
                if (shortenedString.length() > 0) {
                    try {
                        embeddedUrl = URLDecoder.decode(shortenedString, StandardCharsets.UTF_8.toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getData().getScheme().equals("hearo")) {
                if (data.getQueryParameter("deep_link") != null) {
                    embeddedUrl = data.getQueryParameter("deep_link");
                } else {
                    embeddedUrl = urlPath;
                }
            }
        }
    }

    /**
     * Returns true for a URI containing /party/ or extras with type event_invitation. A
     * request_invitation type or request_invite kind returns false but saves the extras into
     * reqInviteBundle as a side effect.
     */
    private boolean isStoragebleIntent(android.content.Intent intent) {
        //storing intent if its from link or notification
        if (intent.getData() != null && intent.getData().toString().contains("/party/")) {
            return true;
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                String kind = bundle.getString("kind");
                boolean isEventInvite = false;
                if (type != null && type.equals("event_invitation")) {
                    isEventInvite = true;
                }
                if (isEventInvite) {
                    return isEventInvite;
                }
                //store request inviste part
                if ((type != null && type.equals("request_invitation")) || (kind != null && kind.equals("request_invite"))) {
                    this.reqInviteBundle = bundle;
                }
            }
        }
        return false;
    }


    /**
     * Treats the keyboard as visible when the area hidden below the visible frame exceeds 15% of
     * the root height; for example, a height of 2000 with a frame bottom of 1200 hides 800, which
     * is more than 300, so the result is true.
     */
    public boolean isKeyboardVisble() {
        Rect r = new Rect();
        binding.activitySplashScreen.getWindowVisibleDisplayFrame(r);
        int screenHeight = binding.activitySplashScreen.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;
        return keypadHeight > screenHeight * 0.15;
    }
}
