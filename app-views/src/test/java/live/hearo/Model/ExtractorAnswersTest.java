/*
 * Parses sample JSON answers through JSON.parse into model classes and checks what their accessors
 * derive: which mp4 ExtractorData picks, which fields an extracted video keeps, how inbox metadata
 * classifies invitations, and how a control message nests an event as JSON text. Each test builds
 * its input inline, so the tests share no state and need no server.
 */
package live.hearo.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Video;
import live.hearo.Model.inbox.Inbox;
import live.hearo.Model.message.ControlMessage;
import live.hearo.Model.tv.ExtractorData;
import live.hearo.Model.tv.TvVideoModel;
import live.hearo.Utils.JSON;

/** The answers of the extractor, the inbox and the voice channel, read as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorAnswersTest {

    @Test
    public void bestMp4IsTheLast720pElseTheFirst() {
        // Heights are 480, 720, 720 and 1080; two entries match 720, and the expected "c" shows
        // the later one wins over "b", while the higher 1080 is passed over.
        ExtractorData data = JSON.parse("{\"mp4s\":[{\"url\":\"a\",\"height\":480},{\"url\":\"b\",\"height\":720},"
                + "{\"url\":\"c\",\"height\":720},{\"url\":\"d\",\"height\":1080}]}", ExtractorData.class);
        assertEquals("c", ExtractorData.getBestMp4Video(data.mp4s).getUrl());
        // With no 720 entry the pick falls back to the list's first element, "a", not to the
        // highest.
        data = JSON.parse("{\"mp4s\":[{\"url\":\"a\",\"height\":480},{\"url\":\"d\",\"height\":1080}]}", ExtractorData.class);
        assertEquals("a", ExtractorData.getBestMp4Video(data.mp4s).getUrl());
    }

    @Test
    public void extractedVideoKeepsOnlyNonBlankFields() {
        // The name is only whitespace, so it counts as blank and is expected back as null rather
        // than as two spaces.
        TvVideoModel model = JSON.parse("{\"success\":true,\"data\":{\"url\":\"https://v.example/1\",\"name\":\"  \","
                + "\"channel\":\"Ch\",\"duration\":\"60\"}}", TvVideoModel.class);
        Video video = model.getData().getVideoObject();
        assertEquals("https://v.example/1", video.getUrl());
        assertNull(video.getName());
        assertEquals("Ch", video.getChannel());
        assertEquals("60", video.getDuration());
    }

    @Test
    public void inboxKeepsBothFormsOfInviteRequest() {
        // Entry 1 uses type custom with kind request_invite and entry 2 the plain
        // request_invitation type; both must count as invite requests, but a custom entry with
        // another kind must not.
        Inbox inbox = JSON.parse("{\"data\":[{\"id\":\"1\",\"metadata\":{\"type\":\"custom\",\"kind\":\"request_invite\"}},"
                + "{\"id\":\"2\",\"metadata\":{\"type\":\"request_invitation\"}},"
                + "{\"id\":\"3\",\"metadata\":{\"type\":\"custom\",\"kind\":\"other\"}},"
                + "{\"id\":\"4\",\"metadata\":{\"type\":\"event_invitation\",\"fromId\":\"u1\",\"userId\":\"u2\"}}]}", Inbox.class);
        assertTrue(inbox.getData().get(0).getInboxMetaData().isRequestInvitation());
        assertTrue(inbox.getData().get(1).getInboxMetaData().isRequestInvitation());
        assertFalse(inbox.getData().get(2).getInboxMetaData().isRequestInvitation());
        assertTrue(inbox.getData().get(3).getInboxMetaData().isEventInvitation());
        // The sender is read from fromId, not userId, so u1 rather than u2 is expected.
        assertEquals("u1", inbox.getData().get(3).getInboxMetaData().getSenderId());
    }

    @Test
    public void eventControlMessageCarriesTheEventAsJsonText() {
        // Stringifying a string yields a quoted, escaped JSON string, so data carries the event as
        // text and needs a second parse below.
        String json = "{\"type\":\"event\",\"eventId\":\"E1\",\"data\":" + JSON.stringify("{\"name\":\"Party\",\"visible\":true}") + "}";
        ControlMessage message = JSON.parse(json, ControlMessage.class);
        assertEquals("event", message.getType());
        EventData event = JSON.parse(message.getData(), EventData.class);
        assertEquals("Party", event.getName());
        // Malformed input is expected to give null rather than throw.
        assertNull(JSON.parse("{not json", ControlMessage.class));
    }
}
