/*
 * Loads a provider sign-in page in a WebView, using a URL built by putting the previous mso and
 * requestor from the LoginsData into its sign-in URL template. A LoginWebViewClient subclass
 * checks URLs with hitRedirectUrl, and a hit runs signIn. signIn calls login_primetime on the
 * Extractors object with the mso. On a successful ExtractorModel reply it creates a TvUrlHandler
 * for the video URL and removes this fragment and any PrimeTimeListFragment. Arguments have the
 * same keys and format as PrimeTimeListFragment's.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.LoginsData;
import live.hearo.Model.tv.ExtractorModel;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentProviderSigninBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class PrimeTimeWebFragment extends BaseFragment {
    FragmentProviderSigninBinding binding;
    private String mVideoUrl;
    private LoginsData loginsData;

    /**
     * Any existing PrimeTimeWebFragment is removed before the new one is built, so opening a
     * provider a second time does not leave the first page in the manager.
     */
    public static PrimeTimeWebFragment newInstance(String videoUrl, LoginsData loginsData) {
        PrimeTimeWebFragment fragment = HearoUtils.getExistingFragment(PrimeTimeWebFragment.class);
        if (fragment != null) {
            MainActivity.mContext.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = new PrimeTimeWebFragment();
        Bundle args = new Bundle();
        args.putString("video_url", videoUrl);
        args.putString("logins_data", new GsonBuilder().create().toJson(loginsData));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProviderSigninBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Defaults to an empty string here, so mVideoUrl is non-null whenever arguments are
            // present.
            mVideoUrl = getArguments().getString("video_url", "");
            String extractorMvpdJson = getArguments().getString("logins_data");
            if (extractorMvpdJson != null)
                loginsData = new GsonBuilder().create().fromJson(extractorMvpdJson, LoginsData.class);
        }
        // The redirect is checked in two places. Navigations to it are cancelled and run signIn,
        // and signIn also runs when a page that matches it finishes loading.
        LoginWebViewClient webViewClient = new LoginWebViewClient(loginsData) {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (hitRedirectUrl(url))
                    signIn();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // hit a redirect on sign-in
                if (hitRedirectUrl(request.getUrl().toString())) {
                    Log.d("XTOR", "we've hit the sign-in redirect -- do not load url");
                    signIn();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
        // The client is set before loadUrl so the very first navigation already goes through
        // hitRedirectUrl.
        binding.webView.setWebViewClient(webViewClient);
        // String.replace swaps the placeholders literally: a template ending "/{MSO}/{REQUESTOR}"
        // with mso "abc" and requestor "xyz" ends "/abc/xyz". Requires loginsData, its sign-in URL
        // and both previous values to be non-null, since replace throws on a null argument.
        String url = loginsData.getSignInUrl().replace("{MSO}", loginsData.getPreviousMso()).replace("{REQUESTOR}", loginsData.getPreviousRequestor());

        binding.webView.loadUrl(url);
        binding.backButton.setOnClickListener(view1 -> closeClick());

    }

    /**
     * The anonymous ExtractorInstance gets an Extractors object in onExtractor. The login callback
     * gets a JSON string that Gson decodes into ExtractorModel. A null or unsuccessful payload
     * leaves the page open and shows nothing.
     */
    private void signIn() {

        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                extractors.login_primetime(loginsData.getPreviousMso(), json -> {
                    Gson gson = new GsonBuilder().create();
                    ExtractorModel payload = gson.fromJson(json, ExtractorModel.class);
                    if (payload != null && payload.isSuccess()) {
                        // Constructed with the video URL and not stored.
                        new TvUrlHandler(mVideoUrl);
                        removeFragments();
                    }
                });

            }
        };
    }

    void closeClick() {
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    /**
     * Two separate transactions: the list fragment is removed first if found, then closeClick
     * removes this one.
     */
    void removeFragments() {
        PrimeTimeListFragment primeTimeListFragment = getExistingFragment(PrimeTimeListFragment.class);
        if (primeTimeListFragment != null) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(primeTimeListFragment)
                    .commitAllowingStateLoss();
        }
        closeClick();
    }

    @Override
    public void onDestroy() {
        // clearCache(true) also drops the WebView's disk cache. destroy must come last, since the
        // WebView must not be used after it. This relies on binding still being set, and it is
        // never cleared in this class.
        binding.webView.clearCache(true);
        binding.webView.stopLoading();
        binding.webView.destroy();
        super.onDestroy();
    }
}
