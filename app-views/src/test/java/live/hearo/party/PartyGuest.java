package live.hearo.party;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import live.hearo.Audio.HearoCall;
import live.hearo.R;

/**
 * The second client of {@link PartyTest} (not run by the plain `mvn test`; PartyTest starts it in
 * its own JVM with `-Dviews.guest`, the host settings and `-Dparty.link`): a new user opens the
 * party's link, signs up as Bob and joins Ada's party.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyGuest extends PartyClient {

    @Test
    public void opensTheLinkAndJoinsTheParty() throws Exception {
        startAsGuest("Bob", new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("party.link"))));
        until("Ada's party", 1500, () -> callNames().equals(List.of("Bob", "Ada")));
        until("the crown of Ada's party", () -> crownShown("Ada") && !crownShown("Bob"));
        System.out.println("guest: in the call with " + callNames());
        say("hello from Bob");
        until("Ada's answer", 1500, () -> chatShows("hello from Ada"));
        until("Ada's mute", 1500, () -> micShown("Ada") == R.drawable.mic_red);
        System.out.println("guest: Ada is muted");
        say("Ada is muted");
        until("Ada's new name", 1500, () -> callNames().equals(List.of("Bob", "Countess")));
        System.out.println("guest: " + callNames());
        // Bob hangs up
        tab().binding.tabControlLayout.closeButton.performClick();
        until("the call's end", 1500, () -> !HearoCall.isCallConnected() && callNames().isEmpty());
        System.out.println("guest: hung up");
    }
}
