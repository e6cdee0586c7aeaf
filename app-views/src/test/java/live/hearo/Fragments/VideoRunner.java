package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import live.hearo.AppRunner;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.providers.cast.PlayerManager;

/** The views app with the stub video site: sharing a link to the app, the screens of videos and provider logins. */
public abstract class VideoRunner extends AppRunner {

    /** The extractor and followed users of an earlier test's app go with it (AppRunner's new process drops the rest). */
    @Before
    public void freshApp() throws Exception {
        for (Object[] f : new Object[][]{{ExtractorInstance.class, "extractors"}, {UserPrefs.class, "sFollowedUserList"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Waits as AppRunner does, four times as long: the site, the extractor and the player take their time on a busy machine. */
    @Override
    protected void until(String what, BooleanSupplier check) throws Exception {
        super.until(what, 2400, check);
    }

    protected String site() {
        return "http://127.0.0.1:" + server.port() + "/media/";
    }

    /** The app is running and a link is shared to it (a VIEW intent), as Android hands it on. */
    protected void openVideoLink(String url) throws Exception {
        until("the extractor", () -> ExtractorInstance.getInstance() != null);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://party-app.example/video?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8)));
        controller.pause().newIntent(intent).resume();
    }

    /** The video screen has the site's media and plays it: ready and moving on, or played to its end. */
    protected boolean playing(String media) {
        VideoDisplayFragment video = HearoUtils.getVideoFragment();
        if (video == null || video.playerManager == null || video.playerManager.mediaPlayerItem == null) return false;
        PlayerManager player = video.playerManager;
        return (site() + "files/" + media).equals(player.mediaPlayerItem.getVideoUrl())
                && player.getPlayWhenReady() && player.getCurrentPosition() > 0
                && (player.isPlaying() || player.getCurrentPlayer().getPlaybackState() == Player.STATE_ENDED);
    }

    protected View row(RecyclerView list, int position) throws Exception {
        until("row " + position, () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The provider row of the settings' logins list, once the extractor has answered. */
    protected View providerRow() throws Exception {
        RecyclerView logins = openSettings().requireView().findViewById(R.id.loginsRecyclerView);
        View row = row(logins, 0);
        assertEquals("Stub TV", ((TextView) row.findViewById(R.id.name)).getText().toString());
        return row;
    }

    protected void signIn(String email, String password) throws Exception {
        until("the provider's sign-in", () -> shown(PasswordLoginFragment.class));
        View login = HearoUtils.getExistingFragment(PasswordLoginFragment.class).requireView();
        ((EditText) login.findViewById(R.id.emailField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.nextButton).performClick();
        until("the sign-in closed", () -> HearoUtils.getExistingFragment(PasswordLoginFragment.class) == null);
    }

    protected void registerAtTheSite(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(site() + "register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, c.getResponseCode());
    }

}
