package live.hearo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import live.hearo.Fragments.AccountSettingsFragment;
import live.hearo.Fragments.ChangeUsernameFragment;
import live.hearo.Fragments.SettingsFragment;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;

/**
 * Two app clients in one party: this JVM runs the app (AppRunner) as Ada, who copies her party's
 * link; a second JVM runs the same app as Bob ({@link PartyGuest}), who opens the link. They see
 * each other in the call, chat, Bob sees Ada's mute and then the name Ada changes in her account,
 * and Bob hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyTest extends PartyClient {

    @Test
    public void twoClientsMeetInThePartyChatAndSeeMuteAndANewName() throws Exception {
        startAsGuest("Ada");
        until("Ada in her party's call, with its owner's crown", () -> callNames().equals(List.of("Ada")) && crownShown("Ada"));

        // Ada copies her party's link on the chat tab
        tab().binding.tabControlLayout.inboxButton.performClick();
        run(200);
        tab().inboxFragment.getView().findViewById(R.id.shareLinkText).performClick();
        String link = activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // the share link is a dynamic link: it opens the app with the party's address
        String partyLink = Uri.parse(link).getQueryParameter("link");
        assertTrue(partyLink, partyLink.contains("/party/"));

        File log = new File("target/party-guest.log");
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-cp", System.getProperty("java.class.path")));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("host.") || key.startsWith("http") || key.startsWith("robolectric.") || key.equals("java.library.path")) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        command.addAll(List.of("-Dviews.guest=true", "-Dparty.link=" + partyLink, "org.junit.runner.JUnitCore", PartyGuest.class.getName()));
        Process guest = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        try {
            until("Bob in the call", 3000, () -> callNames().equals(List.of("Ada", "Bob")) && !crownShown("Bob"));
            until("Bob's message", 1500, () -> chatShows("hello from Bob"));
            say("hello from Ada");

            // Ada mutes herself on her own tile
            assertEquals(R.drawable.mic_on, micShown("Ada"));
            callRow("Ada").findViewById(R.id.user_image).performClick();
            until("Ada muted", 1500, () -> micShown("Ada") == R.drawable.mic_off);
            until("Bob sees the mute", 1500, () -> chatShows("Ada is muted"));

            // Ada changes her name: Settings, Account, Change username
            tab().binding.tabControlLayout.settingsButton.performClick();
            until("the settings", () -> shown(SettingsFragment.class));
            HearoUtils.getExistingFragment(SettingsFragment.class).getView().findViewById(R.id.accountLayout).performClick();
            until("the account", () -> shown(AccountSettingsFragment.class));
            HearoUtils.getExistingFragment(AccountSettingsFragment.class).getView().findViewById(R.id.changeUsernameButton).performClick();
            until("the name screen", () -> shown(ChangeUsernameFragment.class));
            View screen = HearoUtils.getExistingFragment(ChangeUsernameFragment.class).getView();
            ((EditText) screen.findViewById(R.id.userName)).setText("Countess");
            screen.findViewById(R.id.changePasswordButton).performClick();
            until("the new name in the call", 1500, () -> callNames().contains("Countess"));

            until("Bob to see the new name and hang up", 1500, () -> !guest.isAlive() && callNames().equals(List.of("Countess")));
            String out = Files.readString(log.toPath());
            assertEquals(out.substring(Math.max(0, out.length() - 4000)), 0, guest.exitValue());
        } catch (AssertionError e) {
            String out = Files.readString(log.toPath());
            throw new AssertionError(e.getMessage() + "\nguest: " + out.substring(Math.max(0, out.length() - 4000)), e);
        } finally {
            guest.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }
}
