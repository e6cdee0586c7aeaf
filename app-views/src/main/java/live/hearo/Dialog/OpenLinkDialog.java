/*
 * Offers to open a URL in the browser or to play it in the app. The constructor stores the URL and
 * shows the dialog, and Dialog runs onCreate on that first show to build the layout. The play
 * button starts hidden and appears only if the extractor reports the URL as video, list or browse
 * content. Either button closes the dialog first.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.event.EventData;
import live.hearo.Model.tv.TvExtractableModel;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.DialogOpenLinkBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class OpenLinkDialog extends Dialog {
    private final String url;
    DialogOpenLinkBinding binding;

    public OpenLinkDialog(String url) {
        super(MainActivity.mContext);
        // Must be assigned before show, because show triggers onCreate, whose listeners and
        // extractor check read the URL.
        this.url = url;
        show();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Runs during the first show, so binding stays null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogOpenLinkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        binding.openButton.setOnClickListener(v -> {
            cancel();
            openLinkInChromeTab();
        });
        binding.playButton.setOnClickListener(v -> {
            cancel();
            // Builds event data for the URL; if that returns null, tapping play only closes the
            // dialog.
            EventData videoEventData = PartyDataRetriver.getVideoEventData(url, null, null);
            if (videoEventData != null) {
                TvUrlHandler urlHandler = new TvUrlHandler(videoEventData);
            }
        });
        // Hidden by default, so play is offered only after checkUrlForPlay confirms that the URL
        // can be played.
        binding.playButton.setVisibility(View.GONE);
        binding.playButtonLine.setVisibility(View.GONE);
        checkUrlForPlay();
    }

    void openLinkInChromeTab() {
        HearoUtils.openWebPage(url);
    }

    void checkUrlForPlay() {
        // The instance is created and left alone; the play button is changed only when onExtractor
        // is called back.
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                Gson gson = new GsonBuilder().create();
                // Gson returns null for null or empty JSON, which the null check below treats the
                // same as a failed result.
                TvExtractableModel extractable = gson.fromJson(extractors.extractable(url), TvExtractableModel.class);
                if (extractable != null && extractable.isSuccess()) {
                    if (extractable.getData() != null) {
                        // Any one of video, list or browse is enough to offer play.
                        if (extractable.getData().isVideo() || extractable.getData().isList() || extractable.getData().isBrowse()) {
                            binding.playButton.setVisibility(View.VISIBLE);
                            binding.playButtonLine.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }
}
