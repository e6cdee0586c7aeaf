/*
 * Runs the real extractor script against a stub site. start fetches the script from the stub
 * server's cdn path and builds Extractors with it, and the tests call its methods with URLs under
 * site. Asynchronous calls report a JSON string through a Result, which await collects while
 * idling the main looper, and each answer is parsed into the matching model. The second test also
 * registers an account on the stub and signs in and out.
 */
package stadium.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import live.hearo.Model.sections.ProviderModel;
import live.hearo.Model.sections.SectionsModel;
import live.hearo.Model.tv.ExtractorModel;
import live.hearo.Model.tv.TvExtractableModel;
import live.hearo.Model.tv.TvVideoModel;
import live.hearo.Utils.JSON;
import stubs.views.ViewsServer;

/** A link opens as a video, a list or a sign-in, through the downloaded extractor script. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorsTest {
    private ViewsServer server;
    private Extractors extractors;
    /**
     * Base URL of the stub's media pages; every URL the script should accept lives under it.
     */
    private String site;

    @Before
    public void start() throws Exception {
        server = ViewsServer.start(0);
        site = "http://127.0.0.1:" + server.port() + "/media/";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/cdn/extractors/api_v10.js").openConnection();
        String script = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Built from the script text fetched above, with a default configuration and an error
        // callback that ignores its arguments.
        extractors = new Extractors(RuntimeEnvironment.getApplication(), script, new Extractors.Configuration(), (e, m) -> { });
    }

    @After
    public void stop() {
        server.stop();
    }

    private interface Call {
        void run(Extractors.Result result);
    }

    /**
     * Starts the call with a Result that stores its answer, then idles the main looper until an
     * answer arrives or ten seconds pass; on timeout it returns null instead of throwing.
     */
    private static String await(Call call) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        call.run(answer::set);
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void aWatchPageOpensAsAVideoWithItsMedia() throws Exception {
        String url = site + "watch/intro";
        // extractable answers synchronously, without a Result.
        TvExtractableModel extractable = JSON.parse(extractors.extractable(url), TvExtractableModel.class);
        assertTrue(extractable.isSuccess() && extractable.getData().isVideo() && !extractable.getData().isList());

        TvVideoModel video = JSON.parse(await(r -> extractors.extractVideo(url, r)), TvVideoModel.class);
        assertEquals("Intro to the party", video.getData().getVideoObject().getName());

        ExtractorModel player = JSON.parse(await(r -> extractors.extractPlayer(url, r)), ExtractorModel.class);
        // The playing URL points at the stub's wav file, while the reported type is mp4.
        assertEquals(site + "files/intro.wav", player.getData().getPlayingUrl());
        assertEquals("mp4", player.getData().getType());

        ProviderModel services = JSON.parse(extractors.services(), ProviderModel.class);
        // The URL of the first listed service opens as sections, and the stub's first section has
        // three items.
        SectionsModel list = JSON.parse(await(r -> extractors.extractList(services.getData().get(0).getUrl(), r)), SectionsModel.class);
        assertEquals(3, list.getData().getSections().get(0).getItems().size());

        // A host outside the stub site is not extractable.
        assertFalse(JSON.parse(extractors.extractable("https://elsewhere.example/v"), TvExtractableModel.class).isSuccess());
    }

    @Test
    public void aMembersVideoAsksForTheProviderSignInThenPlays() throws Exception {
        String url = site + "watch/members";
        ExtractorModel locked = JSON.parse(await(r -> extractors.extractPlayer(url, r)), ExtractorModel.class);
        // Without a session the player call answers with status 404 and a password login, whose id
        // is used below to sign in.
        assertEquals(404, locked.getStatus());
        assertEquals("password", locked.getLogin().getType());

        // Creates the account on the stub site directly; the 201 confirms it exists before any
        // sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(site + "register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("email=ann@mail.example&password=pw1".getBytes(StandardCharsets.UTF_8));
        assertEquals(201, c.getResponseCode());

        String id = locked.getLogin().getId();
        // The wrong password is tried first, so the later success shows that the password is
        // actually checked.
        assertFalse(JSON.parse(await(r -> extractors.login_password(id, "ann@mail.example", "wrong", r)), ExtractorModel.class).isSuccess());
        assertTrue(JSON.parse(await(r -> extractors.login_password(id, "ann@mail.example", "pw1", r)), ExtractorModel.class).isSuccess());

        ExtractorModel player = JSON.parse(await(r -> extractors.extractPlayer(url, r)), ExtractorModel.class);
        assertEquals(site + "files/members.wav", player.getData().getPlayingUrl());

        // After logout the same video is locked again.
        await(r -> extractors.logout(id, r));
        assertEquals(404, JSON.parse(await(r -> extractors.extractPlayer(url, r)), ExtractorModel.class).getStatus());
    }
}
