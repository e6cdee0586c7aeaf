/*
 * Resolves a URL into playable media through the native extractor and passes the parsed result to
 * one of several overridable callbacks. Extraction starts in the constructor; the JSON result
 * becomes an ExtractorModel and handleData picks the outcome: a DASH or local HLS manifest,
 * another streaming URL, a list of MP4 files, a provider login prompt or a failure. Localhost URLs
 * are rewritten to the local web server address. Every callback here is empty, so subclasses
 * override only the ones they need.
 */
package live.hearo.DataRetriver;

import java.util.List;
import java.util.Map;

import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Model.tv.ExtractorData;
import live.hearo.Model.tv.ExtractorModel;
import live.hearo.Model.tv.ExtractorSubtitle;
import live.hearo.Model.tv.Mp4Format;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public abstract class ExtractPlayerHandler extends TvHandler {

    public ExtractPlayerHandler(String url) {
        getPlayerData(url);
    }

    private void getPlayerData(String url) {

        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                extractors.extractPlayer(url, playerJson -> {
                    if (playerJson != null) {
                        ExtractorModel extractorData =  JSON.parse(playerJson, ExtractorModel.class);

                        handleData(extractorData, url);

                    } else {
                        // Inside the anonymous class this calls its own onFailure, so a null
                        // result reaches handleData with null and ends in the handler's
                        // no-argument onFailure.
                        onFailure();
                    }

                });
            }

            @Override
            public void onFailure() {
                handleData(null, url);
            }
        };
    }

    /**
     * A playing URL with no type, or data with neither URL, MP4s nor message, falls through to the
     * no-argument onFailure at the end.
     */
    private void handleData(ExtractorModel extractorData, String originalUrl) {

        if (extractorData != null && extractorData.isSuccess() && extractorData.getData() != null) {

            ExtractorData playerData =  extractorData.getData();
            if (playerData.getPlayingUrl() != null) {
                if (playerData.getType() != null) {
                    String ipAddress = Extractors.getLocalWebServerAddress();

                    if (playerData.getType().equals("dash")) {
                        String url = playerData.getPlayingUrl().replace("http://localhost", ipAddress);
                        if (playerData.getWidevineLicenseUrl() != null) {
                            String widevineLicenseUrl = playerData.getWidevineLicenseUrl().replace("http://localhost", ipAddress);

                            // With a Widevine license URL, type 0 marks DASH and type 2 marks
                            // local HLS; without one, only the URL and headers are passed.
                            onSuccess(url, widevineLicenseUrl, 0, playerData.getSubtitles(), playerData.getHeaders());

                            return;
                        } else {
                            onSuccess(url, playerData.getHeaders());
                        }
                    } else if (playerData.getType().equals("hls") && playerData.isLocal()) {
                        String url = playerData.getPlayingUrl().replace("http://localhost", ipAddress);
                        if (playerData.getWidevineLicenseUrl() != null) {
                            String widevineLicenseUrl = playerData.getWidevineLicenseUrl().replace("http://localhost", ipAddress);
                            onSuccess(url, widevineLicenseUrl, 2, playerData.getSubtitles(), playerData.getHeaders());
                            return;
                        } else {
                            onSuccess(url, playerData.getHeaders());
                        }
                    } else {
                        // Other types, non-local HLS included, keep the URL unchanged and hand it
                        // to onLoadImage before onSuccess.
                        onLoadImage(playerData.getPlayingUrl());
                        onSuccess(playerData.getPlayingUrl(), playerData.getHeaders());
                    }
                    return;
                }
            } else if (playerData.mp4s != null
                    && playerData.mp4s.size() > 0) {

                String ipAddress = Extractors.getLocalWebServerAddress();
                for (Mp4Format mp4Format : playerData.mp4s) {
                    // Each MP4 URL is rewritten in place on the parsed objects before the list is
                    // delivered.
                    mp4Format.url = mp4Format.getUrl().replace("http://localhost", ipAddress);
                }

                onSuccess(playerData.mp4s, playerData.getHeaders());
                return;
            } else {
                if (extractorData.getMessage() != null) {

                    onFailure(extractorData.getMessage());
                    return;
                }
            }
        } else if (extractorData != null && extractorData.getMessage() != null) {

            // A 404 with login data starts sign-in handling only when a video fragment exists with
            // autoLogin set, and shows the provider login either way; other messages go to
            // onFailure(String).
            if (extractorData.getStatus() == 404
                    && extractorData.getLogin() != null) {

                VideoDisplayFragment videoDisplayFragment = HearoUtils.getVideoFragment();
                if (videoDisplayFragment != null) {
                    if (videoDisplayFragment.autoLogin)
                        openSignInHandlingFragment(originalUrl, extractorData.getLogin());
                }

                showProviderLogin(extractorData);
                return;
            }

            onFailure(extractorData.getMessage());
            return;
        }
        onFailure();
    }

    public void onLoadImage(String image) {

    }

    public void onFailure(String message) {

    }

    public void onFailure() {

    }

    public void onSuccess(String manifestUrl, String widevineLicenseUrl, int type, List<ExtractorSubtitle> subtitles, Map<String, String> playerData) {

    }

    public void onSuccess(String manifestUrl, String widevineLicenseUrl) {

    }

    public void onSuccess(String manifestUrl, Map<String, String> playerData) {

    }

    public void onSuccess(List<Mp4Format> playerDataList, Map<String, String> playerData) {

    }

    public void showProviderLogin(ExtractorModel extractorData) {

    }
}
