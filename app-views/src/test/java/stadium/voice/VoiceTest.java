/*
 * Connects Voice clients to a local stub relay and checks what each one sees. join builds a client
 * on the main looper, records its connection and control events as strings, and keeps it so stop
 * can close it. The tests await those strings, idling the main looper so callbacks run. Changes to
 * the user list are read through a Users view obtained from listen.
 */
package stadium.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.voice.VoiceRelay;

/** Two clients in one party's call: they see each other, mute shows on the other side, control messages arrive. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private VoiceRelay relay;
    /**
     * Every joined client, so stop closes any that are still open even after a failed assertion.
     */
    private final List<Voice> voices = new ArrayList<>();

    @Before
    public void start() throws Exception {
        relay = new VoiceRelay(0);
    }

    @After
    public void stop() throws Exception {
        for (Voice v : voices) v.close();
        relay.close();
    }

    /**
     * Polls for up to five seconds, idling the main looper between checks so callbacks posted
     * there reach the event lists.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Voice join(String name, int channel, List<String> events) {
        Context context = RuntimeEnvironment.getApplication();
        // The Handler runs on the main looper, which await idles.
        Voice voice = new Voice(context, new Handler(Looper.getMainLooper()));
        voices.add(voice);
        voice.connect(new Voice.ConnectionListener() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onDisconnected(String reason) { events.add("disconnected " + reason); }
        }, "127.0.0.1", relay.port(), channel, "token-" + name, name);
        voice.onControlMessage((from, json) -> events.add("control " + from + " " + json));
        return voice;
    }

    @Test
    public void membersSeeEachOtherMuteAndControlMessages() throws Exception {
        List<String> a = new ArrayList<>(), b = new ArrayList<>();
        Voice ann = join("ann", 7, a);
        Voice.Users annUsers = ann.listen(new Voice.UsersListener() {
            @Override public void onUpdated() {}
            @Override public void onAdded(long handle, int index) { a.add("added " + User.Name(handle)); }
            @Override public void onTalkStateChanged(long handle, int index) {}
            @Override public void onMuteStateChanged(long handle, int index) { a.add("mute " + User.Name(handle) + " " + User.IsMuted(handle)); }
            @Override public void onRemoved(long handle, int index) { a.add("removed " + User.Name(handle)); }
        });
        await(() -> a.contains("connected"));
        Voice bob = join("bob", 7, b);
        await(() -> a.contains("added bob") && b.contains("connected"));
        // The list counts the client itself: its own entry is at index 0 and matches me(), and the
        // other client joins at index 1.
        assertEquals(2, annUsers.userCount());
        assertEquals("ann", User.Name(annUsers.userAt(0)));
        assertEquals("ann", User.Name(ann.me()));

        bob.mute(true);
        await(() -> a.contains("mute bob true"));
        assertTrue(User.IsMuted(annUsers.userAt(1)));

        // Sent by the second client; only the first receives it, because the next assertion shows
        // the sender gets no copy.
        bob.sendChannelControlMessage("{\"type\":\"message\",\"action\":\"create\"}");
        await(() -> a.contains("control bob {\"type\":\"message\",\"action\":\"create\"}"));
        assertFalse(b.stream().anyMatch(e -> e.startsWith("control")));

        bob.close();
        // Removed from the list so stop does not close it a second time.
        voices.remove(bob);
        await(() -> a.contains("removed bob"));
        assertEquals(1, annUsers.userCount());
    }

    @Test
    public void aSecondLinkUnderTheSameNameIsRejected() throws Exception {
        List<String> a = new ArrayList<>(), b = new ArrayList<>();
        join("ann", 3, a);
        await(() -> a.contains("connected"));
        // Same channel and same user name as the still-connected first client, so the relay turns
        // the second one away with a rejection reason.
        join("ann", 3, b);
        await(() -> b.contains("disconnected rejected: Username already in use"));
    }
}
