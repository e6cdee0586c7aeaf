/*
 * Works out what a video URL points to and opens the matching screen. A constructor takes either
 * an address, which PartyDataRetriver turns into event data, or the event data itself, and starts
 * the extractor check at once. The extractable answer picks one of three paths: a list opens the
 * sections screen, a browse result is extracted again and opens a video picker, and a single video
 * is extracted and passed on to playback or to a suggestion. A 404 that carries login details
 * sends the URL to the inherited sign-in handling, and any other failure shows an alert, with the
 * server's message when it has one.
 */
package live.hearo.DataRetriver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import live.hearo.Activity.MainActivity;
import live.hearo.Dialog.SuggestVideoDialog;
import live.hearo.Fragments.RecentVideoFragment;
import live.hearo.Fragments.SectionsFragment;
import live.hearo.Fragments.SelectingVideoFragment;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Model.event.EventData;
import live.hearo.Model.tv.TvBrowseData;
import live.hearo.Model.tv.TvBrowseModel;
import live.hearo.Model.tv.TvExtractableModel;
import live.hearo.Model.tv.TvVideoModel;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.AppLog;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.viewmodel.JoinedEventViewModel;

import stadium.voice.Extractors;

public class TvUrlHandler extends TvHandler {

    public TvUrlHandler(String urlAddress) {
        super();
        // When the address yields no event data, the handler does nothing.
        EventData eventData = PartyDataRetriver.getVideoEventData(urlAddress, null, null);
        if (eventData != null) {
            getVideoMetaData(eventData);
        }
    }

    public TvUrlHandler(EventData eventData) {
        super();
        getVideoMetaData(eventData);
    }

    /**
     * Creating the ExtractorInstance is the whole call, and the work runs in onExtractor with an
     * Extractors handle. A parsed, successful answer with data is checked for isList, then
     * isBrowse, then isVideo, so a result flagged as more than one kind takes the first match. A
     * failed answer with a non-empty message shows that message. A null parse, or a failure
     * without a message, falls back to the generic error text.
     */
    private void getVideoMetaData(EventData eventData) {
        String url = eventData.getVideo().getUrl();
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                Gson gson = new GsonBuilder().create();
                String extractableResponse = extractors.extractable(url);
                TvExtractableModel mTitleExtractableModel = gson.fromJson(extractableResponse, TvExtractableModel.class);

                AppLog.v("MainActivity.onExtract extractable  " + extractors.extractable(url));
                if (mTitleExtractableModel != null && mTitleExtractableModel.isSuccess() && mTitleExtractableModel.getData() != null) {
                    if (mTitleExtractableModel.getData().isList()) {
                        openSectionsFragment(url);
                    } else if (mTitleExtractableModel.getData().isBrowse()) {
                        extractors.extractBrowse(url, response -> {
                            AppLog.v("MainActivity.onExtract extractBrowse  " + response);
                            Gson gson1 = new GsonBuilder().create();
                            TvBrowseModel mTitleBrowseModel = gson1.fromJson(response, TvBrowseModel.class);

                            if (mTitleBrowseModel != null) {
                                if (mTitleBrowseModel.isSuccess()) {
                                    // A successful browse answer is used only when its data has a
                                    // non-empty URL. An empty URL gets the generic alert instead
                                    // of an empty picker.
                                    if (mTitleBrowseModel.getData() != null && mTitleBrowseModel.getData().getUrl().length() > 0) {
                                        openBrowseFragment(mTitleBrowseModel.getData());
                                    } else {
                                        HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
                                    }
                                } else if (mTitleBrowseModel.getStatus() == 404 && mTitleBrowseModel.getLogin() != null) {
                                    // Reached only on a failed answer with status 404 and login
                                    // details; the original URL goes to the sign-in handling.
                                    openSignInHandlingFragment(url, mTitleBrowseModel.getLogin());
                                } else if (!mTitleBrowseModel.isSuccess() && mTitleBrowseModel.getMessage() != null && !mTitleBrowseModel.getMessage().isEmpty()) {
                                    HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), mTitleBrowseModel.getMessage());
                                } else {
                                    HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
                                }
                            } else {
                                HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
                            }
                        });
                    } else if (mTitleExtractableModel.getData().isVideo()) {
                        extractVideo(extractors, eventData);
                    } else {
                        HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
                    }
                } else if (mTitleExtractableModel != null && mTitleExtractableModel.getMessage() != null && !mTitleExtractableModel.getMessage().isEmpty()) {
                    HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), mTitleExtractableModel.getMessage());
                } else {
                    HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
                }
            }
        };
    }

    /**
     * Extracts the event's own video URL. On success it replaces the event's video with the
     * extracted video object before opening it, so later screens get the extracted data. The 404
     * branch still reads the original URL, because setVideo runs only on success. A null response
     * and a model without a usable message both end in the generic alert.
     */
    private void extractVideo(Extractors extractors, EventData eventData) {
        extractors.extractVideo(eventData.getVideo().getUrl(), response -> {
            AppLog.v("MainActivity.onExtract extractVideo ", response);

            if (response != null) {
                TvVideoModel model = JSON.parse(response, TvVideoModel.class);
                if (model != null && model.isSuccess() && model.getData() != null) {
                    eventData.setVideo(model.getData().getVideoObject());
                    openVideoDisplayFragment(eventData);
                } else if (model != null && model.status == 404 && model.login != null) {
                    openSignInHandlingFragment(eventData.getVideo().getUrl(), model.login);
                } else if (model != null && !model.isSuccess() && model.getMessage() != null && !model.getMessage().isEmpty()) {
                    HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), model.getMessage());
                } else {
                    HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
                }
            } else {
                HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.extractor_error_title), MainActivity.mContext.getString(R.string.extractor_error_desc));
            }
        });
    }

    /**
     * Stacks the video picker, built from the browse data, over the splash container;
     * removeAllFragment later clears this fragment.
     */
    private void openBrowseFragment(TvBrowseData data) {
        SelectingVideoFragment selectingVideoFragment = SelectingVideoFragment.newInstance(data);
        FragmentTransaction fragmentTransaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, selectingVideoFragment, "SelectingVideoFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openSectionsFragment(String url) {
        SectionsFragment sectionsFragment = SectionsFragment.newInstance(url);
        FragmentTransaction fragmentTransaction1 = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
        fragmentTransaction1.add(R.id.activity_splash_screen, sectionsFragment, "SectionsFragment");
        fragmentTransaction1.commitAllowingStateLoss();
    }

    /**
     * Clears the list-style fragments first, then decides how the video opens. With a joined
     * event, the user gets direct playback if they own it, if the event shares controls, or if
     * their stored user data marks them admin. Otherwise a community event shows a "suggestions
     * disabled" alert, and any other event opens a suggestion dialog. For example, a non-admin
     * non-owner, in an event that neither shares controls nor is a community event, gets
     * SuggestVideoDialog. With no joined event, playback opens directly.
     */
    private void openVideoDisplayFragment(EventData data) {
        removeAllFragment();
        if (JoinedEventViewModel.getEventData() != null) {
            EventData metaData = JoinedEventViewModel.getEventData();
            // getOwner() must be non-null here, because equals is called on it.
            boolean isAdminMode = metaData.getOwner().equals(UserPrefs.getMyUserId())
                    || metaData.sharedControls
                    || (UserPrefs.getMyUserData() != null && UserPrefs.getMyUserData().isAdmin);
            if (isAdminMode) {
                VideoDisplayFragment.checkAndOpen(data);
            } else if (metaData.isCommunityEvent()) {
                HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.suggestion_disabled), MainActivity.mContext.getString(R.string.suggestion_disabled_help));
            } else {
                new SuggestVideoDialog(data);
            }
        } else {
            VideoDisplayFragment.checkAndOpen(data);
        }
    }

    /**
     * Removes each sections, recent-video and video-picker fragment, each in its own transaction;
     * other fragments, such as sign-in screens, stay.
     */
    private void removeAllFragment() {
        for (Fragment fragment : MainActivity.mContext.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SectionsFragment || fragment instanceof RecentVideoFragment || fragment instanceof SelectingVideoFragment) {
                MainActivity.mContext.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }
}
