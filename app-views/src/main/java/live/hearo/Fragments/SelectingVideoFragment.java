/*
 * Lets the user browse a provider's site in a WebView and checks navigations for a URL the
 * extractors recognise. TvBrowseData travels as JSON in the arguments and supplies the start URL,
 * user agent, an end-of-document script and the sign-out redirect URL. Both
 * shouldOverrideUrlLoading and doUpdateVisitedHistory route URLs through validateUrl. validateUrl
 * hands non-web schemes to handleIntentUrl, logs out on the sign-out redirect, opens a
 * SectionsFragment for list URLs and passes video URLs to updateVideo. Once a video URL is
 * accepted, a flag blocks every later URL and the fragment removes itself.
 */
package live.hearo.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.browse.BrowseModel;
import live.hearo.Model.tv.TvBrowseData;
import live.hearo.Model.tv.TvNormalizeModel;
import live.hearo.R;
import live.hearo.Utils.AppLog;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.databinding.FragmentSelectingVideoBinding;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.viewmodel.JoinedEventViewModel;

import stadium.voice.Extractors;

public class SelectingVideoFragment extends BaseFragment {

    FragmentSelectingVideoBinding binding;
    private TvBrowseData mTvBrowseData;
    /**
     * Compared with the normalized form of each checked URL in validateUrl, and replaced only when
     * the browse data supplies a value.
     */
    private String mSignOutRedirectUrl = "";

    /**
     * Set by updateVideo and never cleared. From then on, validateUrl returns true for every URL.
     */
    private boolean IsExtractorUrlFound = false;

    /**
     * Last URL already checked in shouldOverrideUrlLoading, so its history update does not check it again.
     */
    private String mLastOverriddenUrl = null;

    public SelectingVideoFragment () {
    }
    /**
     * Serialises the browse data to JSON under "browse_data", and onViewCreated parses it back
     * with Gson.
     */
    public static SelectingVideoFragment newInstance(TvBrowseData tvBrowseData) {
        SelectingVideoFragment fragment = new SelectingVideoFragment();
        Bundle args = new Bundle();
        Gson gson = new GsonBuilder().create();
        String jsonString = gson.toJson(tvBrowseData);
        args.putString("browse_data", jsonString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentSelectingVideoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String jsonString = bundle.getString("browse_data", null);
            if (jsonString != null) {
                Gson gson = new GsonBuilder().create();
                mTvBrowseData = gson.fromJson(jsonString, TvBrowseData.class);
                if (mTvBrowseData.getSignOutRedirectUrl() != null) {
                    mSignOutRedirectUrl = mTvBrowseData.getSignOutRedirectUrl();
                }
            }
        }

        binding.webView.setVisibility(View.GONE);
        binding.loadingIndicator.setVisibility(View.VISIBLE);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                webPageLoadedUi();
                // Each page that becomes visible gets the provider's script run in it, and the
                // script's return value is ignored.
                String script = mTvBrowseData.getAtDocumentEndScript();
                if (script != null) {
                    Log.d("XTOR", "onPageCommitVisible, atDocumentEndScript is " + script);

                    binding.webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Remembered so doUpdateVisitedHistory does not check the same navigation twice.
                // Returning true cancels the load, and false lets it continue.
                mLastOverriddenUrl = url;
                if (validateUrl(url)) { return true; }
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // A URL matching the one just checked is cleared and recorded without another
                // validateUrl call. This keeps actions like logout or opening a SectionsFragment
                // from running twice for one navigation.
                if (url != null && url.equals(mLastOverriddenUrl)) {
                    mLastOverriddenUrl = null;
                    super.doUpdateVisitedHistory(view, url, isReload);
                    return;
                }
                if (validateUrl(url)) { return; }
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        };
        binding.webView.setWebViewClient(webViewClient);

        if(mTvBrowseData != null && mTvBrowseData.getUserAgent() != null){
            binding.webView.getSettings().setUserAgentString(mTvBrowseData.getUserAgent());
        }
        binding.webView.setBackgroundColor(0);
        if (mTvBrowseData != null) {
            binding.webView.loadUrl(mTvBrowseData.getUrl());
        }

        binding.backButton.setOnClickListener(v -> backButtonClick());
    }

    private void webPageLoadedUi() {
        binding.webView.setVisibility(View.VISIBLE);
        binding.loadingIndicator.setVisibility(View.GONE);
    }

    private void backButtonClick () {
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public void onBackPress() {
        // Walks back through the WebView history first, and removes the fragment only when no
        // history is left.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    // Only string starting with http and https are URLs in this method
    private boolean validateUrl(String url) {

        if (IsExtractorUrlFound) {
            return true;
        }

        // Non-web schemes go to handleIntentUrl, any exception there is printed and swallowed, and
        // true is returned.
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            try {
                handleIntentUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        Extractors extractors = ExtractorInstance.getInstance();
        // Without an extractor instance, the URL is allowed through unchecked.
        if (extractors == null) { return false; }

        // Only a successful normalize reply whose data equals the sign-out redirect URL triggers
        // logout. The logout result is ignored, and the alert and removal happen only while the
        // fragment is active.
        String normalized = extractors.normalize(url);
        TvNormalizeModel normalizeModel = JSON.parse(normalized, TvNormalizeModel.class);
        if (normalizeModel != null && normalizeModel.isSuccess() && normalizeModel.getData() != null && normalizeModel.getData().equals(mSignOutRedirectUrl)) {
            if (mTvBrowseData != null) {
                extractors.logout(mTvBrowseData.getProvider(), result -> { });
            }

            if (isFragmentActive()) {
                HearoUtils.showAlertBox(getString(R.string.logout_out_of_service));
                backButtonClick();
            }
            return true;
        }

        // A video URL goes to updateVideo, and a list URL opens a SectionsFragment in
        // MainActivity's R.id.activity_splash_screen container. Either way false is returned, so
        // the WebView keeps loading the page.
        String extactableResult = extractors.extractable(url);

        Gson gson = new GsonBuilder().create();
        BrowseModel browseModel = gson.fromJson(extactableResult, BrowseModel.class);

        if (browseModel != null && browseModel.isSuccess() && browseModel.getData() != null) {
            if (browseModel.getData().isVideo()) {
                AppLog.v("SectionsFragment.validateUrl", url);
                updateVideo(url);
            } else if(browseModel.getData().isList()){
                SectionsFragment fragment = SectionsFragment.newInstance(url);
                FragmentTransaction transaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.activity_splash_screen, fragment, "SectionsFragment");
                transaction.commitAllowingStateLoss();
            }

        }

        return false;
    }

    private void updateVideo (String url) {
        // Without joined event data, nothing happens and browsing continues. With it, the flag is
        // set before TvUrlHandler gets the URL and the fragment is removed.
        if (JoinedEventViewModel.getEventData() != null) {
            IsExtractorUrlFound = true;
            new TvUrlHandler(url);
            mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        binding.webView.clearCache(true);
        binding.webView.stopLoading();
        // destroy comes after clearing and stopping, because the WebView must not be used once
        // destroyed.
        binding.webView.destroy();
        super.onDestroy();
    }

    private void handleIntentUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getScheme() == null) { return; }

        if (url.startsWith("market://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if (url.startsWith("intent://")) {
            try {
                String appUrl = Intent.parseUri(url, 1).getStringExtra("browser_fallback_url");
                if (appUrl != null && isValidUrl(appUrl)) {
                    binding.webView.loadUrl(appUrl);
                } else if (appUrl != null) {
                    handleIntentUrl(appUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
