package live.hearo.Fragments;

import android.util.Log;
import android.webkit.WebViewClient;

import live.hearo.Model.LoginsData;
import live.hearo.Model.tv.TvNormalizeModel;
import live.hearo.Utils.JSON;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class LoginWebViewClient extends WebViewClient {
    private LoginsData mLoginsData;

    LoginWebViewClient(LoginsData loginsData) {
        mLoginsData = loginsData;
    }

    /**
     * Normalizes the url through the Extractors library and checks whether it matches the sign-in redirect url
     *
     * @param urlStr page url
     * @return true if the url is the sign-in redirect url
     */
    protected boolean hitRedirectUrl(String urlStr) {
        // Returns false when no Extractors instance is available yet.
        Extractors extractors = ExtractorInstance.getInstance();
        if (extractors != null) {
            // Only the page URL is normalized; the stored redirect URL is compared exactly as it
            // is.
            TvNormalizeModel normalizeModel = JSON.parse(extractors.normalize(urlStr), TvNormalizeModel.class);
            // A failed normalization or a missing redirect URL counts as no match.
            if (normalizeModel != null && normalizeModel.isSuccess() && normalizeModel.getData() != null && mLoginsData.getSignInRedirectUrl() != null) {
                if (normalizeModel.getData().equals(mLoginsData.getSignInRedirectUrl())) {
                    Log.d("XTOR", "LWVC: hitRedirectUrl " + urlStr);
                    return true;
                }
            }
        }
        return false;
    }
}
