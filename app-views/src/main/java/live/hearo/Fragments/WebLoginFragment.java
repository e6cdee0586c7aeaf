/*
 * Hosts a web sign-in page for one login entry inside a WebView and turns a detected sign-in
 * redirect into a cookie login. The factories put the login entry (as JSON) and an optional video
 * URL into the arguments. onViewCreated reads them, builds a LoginWebViewClient whose hooks all
 * watch for the redirect, and loads the entry's sign-in URL. The first hook to see the redirect
 * sets signedIn and calls handleSigninRedirectUrl, which can run the entry's page script, passes a
 * payload to login_cookies, and on success finishes through loggedIn and closeClick. signedIn and
 * localStorageCleared are shared by all hooks and never reset, so their one-shot work runs at most
 * once per fragment.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.LoginsData;
import live.hearo.Model.tv.TvVideoModel;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.databinding.FragmentWebLoginBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class WebLoginFragment extends BaseFragment {

    /**
     * Parsed from the "logins_data" argument and dereferenced in onViewCreated, so every instance
     * needs that argument; both factories set it.
     */
    private LoginsData mLoginsData;
    FragmentWebLoginBinding binding;
    /**
     * Set by the first redirect that is handled; every hook checks it, so the login flow and the
     * URL interception happen only once.
     */
    private boolean signedIn = false;
    private boolean localStorageCleared = false;
    /**
     * Null when the fragment comes from the single-argument factory; loggedIn only builds a
     * TvUrlHandler when it is set.
     */
    private String videoUrl;
    public static WebLoginFragment newInstance(String videoUrl, LoginsData loginData) {
        WebLoginFragment fragment = new WebLoginFragment();
        Bundle args = new Bundle();

        args.putString("logins_data", JSON.stringify(loginData));
        args.putString("video_url", videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebLoginFragment newInstance(LoginsData loginData) {
        WebLoginFragment fragment = new WebLoginFragment();
        Bundle args = new Bundle();

        args.putString("logins_data", JSON.stringify(loginData));
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Turns the JSON-encoded string that evaluateJavascript returns into raw text by unescaping
     * each \" and then dropping one quote from each end, e.g. "{\"k\":1}" becomes "{"k":1}" after
     * the replace and then {"k":1}.
     */
    private String fixEvalResponse(String response) {
        String data = response.replace("\\\"", "\"");
        if (data.charAt(0) == '"')
            data = data.substring(1);
        if (data.charAt(data.length()-1) == '"')
            data = data.substring(0, data.length()-1);
            
        return data;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentWebLoginBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    private void webPageLoadedUi() {
        binding.webView.setVisibility(View.VISIBLE);
        binding.loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String loggins_data = bundle.getString("logins_data", null);
            if (loggins_data!=null) {
                mLoginsData = JSON.parse(loggins_data, LoginsData.class);
            }
            videoUrl = bundle.getString("video_url", null);
        }

        binding.closeButton.setOnClickListener(view1 -> closeClick());

        binding.titleView.setText(mLoginsData.getName());
        binding.webView.setVisibility(View.GONE);
        binding.loadingIndicator.setVisibility(View.VISIBLE);

        // An anonymous subclass lets the hooks reach this fragment's binding, flags and
        // mLoginsData; the login entry is also handed to the base client.
        LoginWebViewClient cwv = new LoginWebViewClient(mLoginsData) {
            @Override
            public void onPageFinished (WebView view, String url) {
                if (!localStorageCleared && mLoginsData.getId().equals("netflix")) {
                    // Only for this one login id. It runs once the first page has loaded, and its
                    // result is only logged.
                    localStorageCleared = true;
                    binding.webView.evaluateJavascript("localStorage.clear();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            // evaluateJavascript reports a null JavaScript value as the string
                            // "null", so that value and empty results are dropped before logging.
                            if (result == null || result.length()<=0 || result.contentEquals("null")) return;
                            Log.d("XTOR", "localStorage.clear result " + result);
                        }
                    });
                }
                // Tests for the redirect again when a page finishes loading, in case it was not
                // intercepted earlier; signedIn keeps the flow to a single run.
                if (!signedIn && hitRedirectUrl(url)) {
                    handleSigninRedirectUrl();
                }
            }

            @Override
            public void onPageCommitVisible (WebView view, String url) {
                // Swaps the spinner for the WebView once the new page's content is about to be
                // drawn, which can be before loading finishes.
                webPageLoadedUi();
                // The entry's optional end-of-document script runs on every committed page, not
                // only the first, and its result is ignored.
                String atDocumentEnd = mLoginsData.getAtDocumentEndScript();
                if (atDocumentEnd != null) {
                    Log.d("XTOR", "onPageCommitVisible, atDocumentEndScript is " + atDocumentEnd);
                    binding.webView.evaluateJavascript(atDocumentEnd, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {  }
                    });
                }
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                
                if (!signedIn && hitRedirectUrl(request.getUrl().toString())) {
                    Log.d("XTOR", "we've hit the sign-in redirect -- do signin -- do not load url");
                    handleSigninRedirectUrl();
                    // Returning true cancels the navigation, so the redirect page itself is never
                    // loaded into the WebView.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            void handleSigninRedirectUrl() {

                // run the sign-in flow only once
                if (signedIn) return;
                signedIn = true;

                // Created only for its onExtractor callback, which supplies the Extractors used
                // for login_cookies; the instance itself is not kept.
                ExtractorInstance extractorInstance = new ExtractorInstance(){
                    public void onExtractor(Extractors extractors) {
                
                        // With a redirect script, the script's evaluated result, decoded by
                        // fixEvalResponse, becomes the login_cookies payload; without one, a fixed
                        // string is sent instead.
                        if (mLoginsData.getSignInRedirectScript() != null) {
                            binding.webView.evaluateJavascript(mLoginsData.getSignInRedirectScript(), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(final String result) {
                                    if (result == null || result.length()<=0 || result.contentEquals("null")) return;

                                    final String evalString = fixEvalResponse(result);

                                    new ExtractorInstance() {
                                        public void onExtractor(Extractors extractors) {

                                            // The reply is parsed as a TvVideoModel. Success
                                            // finishes through loggedIn, and a failure message is
                                            // shown in an alert. A null model or a failure with no
                                            // message leaves the page open.
                                            extractors.login_cookies(mLoginsData.getId(), evalString, (value) -> {
                                                TvVideoModel videoModel = JSON.parse(value, TvVideoModel.class);
                                                if (videoModel!=null && videoModel.isSuccess()) {
                                                    loggedIn();
                                                } else if (videoModel!=null && videoModel.getMessage()!=null) {
                                                    HearoUtils.showAlertBox(videoModel.getMessage());
                                                }
                                            });
                                        }
                                    };
                                }
                            });
                        } else {
                            // In this branch a failure message also closes the fragment after the
                            // alert, unlike the script branch, which only alerts.
                            extractors.login_cookies(mLoginsData.getId(), "do login_cookies!", (value) -> {
                                TvVideoModel videoModel = JSON.parse(value, TvVideoModel.class);
                                if (videoModel!=null && videoModel.isSuccess()) {
                                    loggedIn();
                                } else if (videoModel!=null && videoModel.getMessage()!=null) {
                                    HearoUtils.showAlertBox(videoModel.getMessage());
                                    closeClick();
                                }
                            });
                        }
                    }
                };
            }

            @Override
            public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Tests the WebView's current URL rather than the url argument.
                String currentUrl = binding.webView.getUrl();
                if (!signedIn && hitRedirectUrl(currentUrl)) {
                    handleSigninRedirectUrl();
                }
            }

        };
        binding.webView.setWebViewClient(cwv);

        // Set before loadUrl, so the sign-in page's first request already carries the entry's user
        // agent.
        if (mLoginsData.getUserAgent() != null) {
            binding.webView.getSettings().setUserAgentString(mLoginsData.getUserAgent());
        }
        binding.webView.loadUrl(mLoginsData.getSignInUrl());
    }

    /**
     * Builds a TvUrlHandler for the stored video URL when one was given, then closes this
     * fragment.
     */
    private void loggedIn() {
        if (videoUrl != null) {
            TvUrlHandler urlHandler = new TvUrlHandler(videoUrl);
        }

        closeClick();
    }

    @Override
    public void onDestroy() {
        // The cache is cleared and loading stopped before destroy, because the WebView must not be
        // used after destroy.
        binding.webView.clearCache(true);
        binding.webView.stopLoading();
        binding.webView.destroy();

        super.onDestroy();
    }

    /**
     * Removes this fragment and, if one exists, the SettingsFragment. commitAllowingStateLoss lets
     * this run even after state has been saved, as it can when called from the login callback.
     */
    private void closeClick() {
        requestFullScreen();
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        SettingsFragment targetFragment = HearoUtils.getExistingFragment(SettingsFragment.class);
        if (targetFragment!=null) {
            mActivity.getSupportFragmentManager().beginTransaction().remove(targetFragment).commitAllowingStateLoss();
        }
    }

}
