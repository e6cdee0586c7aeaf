/*
 * Drives a party's chat tab end to end against the stub back-end, using PartyClient's helpers to
 * start as a guest, wait, tap and read rows. Each step acts in the UI, waits for the screen to
 * show the result, then reads the chat history through stored to check what the back-end kept. The
 * second test joins a second user to the party's voice relay over a raw socket and records every
 * line it hears, to show that a refused edit never reaches other members.
 */
package live.hearo.party;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import live.hearo.App.HearoApp;
import live.hearo.Model.chat.ChatMessage;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.viewmodel.JoinedEventViewModel;

/**
 * The chat of a party through the chat tab: a message is sent, edited and deleted, a link gets
 * its preview, a picture goes through S3, and a reaction plays; the back-end keeps what the party's
 * chat holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends PartyClient {

    /** The party's chat as the back-end keeps it. */
    private List<ChatMessage> stored() {
        try {
            // The history for the current party is fetched synchronously; an IO failure is
            // rethrown unchecked so stored needs no throws clause.
            return HearoApp.getApiClient().getChatHistory(JoinedEventViewModel.getEventData().getId()).execute().body().data;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private List<String> storedTexts() {
        List<String> texts = new ArrayList<>();
        // Order follows the back-end's list, so the equality checks below also check order.
        for (ChatMessage m : stored()) texts.add(m.text);
        return texts;
    }

    /** The user taps the message on the chat tab; its options open. */
    private Dialog options(String text) throws Exception {
        RecyclerView list = tab().inboxFragment.getView().findViewById(R.id.inbox_recyclerView);
        // Only rows that are laid out are children, so the message must be on screen; every
        // matching row is clicked, not only the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) row.findViewById(R.id.parentLayout).performClick();
        }
        // The short run gives the click time to open its dialog before the latest dialog is taken.
        run(200);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messagesAreSentEditedDeletedPreviewedWithPicturesAndReactions() throws Exception {
        startAsGuest("Ada");
        until("the party's call", () -> callNames().equals(List.of("Ada")));

        say("first words");
        until("the message", () -> chatShows("first words"));
        assertEquals(List.of("first words"), storedTexts());

        // edit
        options("first words").findViewById(R.id.editButton).performClick();
        EditText field = tab().inboxFragment.getView().findViewById(R.id.chatEditText);
        assertEquals("first words", field.getText().toString());
        field.setText("better words");
        tab().inboxFragment.getView().findViewById(R.id.sendButton).performClick();
        // The edited row shows the new text followed by the edited label in brackets, and the old
        // text must be gone.
        until("the edit", () -> chatShows("better words (" + activity.getString(R.string.edited) + ")") && !chatShows("first words"));
        // The stored copy must carry the new text and the edited flag, and no second message may
        // have been added.
        until("the stored edit", () -> storedTexts().equals(List.of("better words")) && stored().get(0).edited);

        // delete
        options("better words (" + activity.getString(R.string.edited) + ")").findViewById(R.id.deleteButton).performClick();
        until("the deletion", () -> !chatShows("better words (" + activity.getString(R.string.edited) + ")"));
        until("the stored deletion", () -> stored().isEmpty());

        // a link gets its page's preview
        String link = "http://127.0.0.1:" + server.port() + "/media/watch/intro";
        say(link);
        until("the preview", () -> chatShows("Intro to the party"));
        // A link message is stored with one attachment of type social whose title is the page's
        // title.
        until("the stored preview", () -> stored().size() == 1 && stored().get(0).attachments.size() == 1
                && "social".equals(stored().get(0).attachments.get(0).type) && "Intro to the party".equals(stored().get(0).attachments.get(0).title));

        // a picture from the gallery
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab().inboxFragment.getView().findViewById(R.id.photoLibraryButton).performClick();
        run(200);
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the source dialog starts a pick activity for a result, as the next
        // assertion checks.
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        File picture = File.createTempFile("picture", ".jpeg");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), image);
        // The pick's answer is handed back as a file URI, the way a gallery would return one.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture becomes the second stored message, with a single attachment of type file.
        until("the stored picture", () -> stored().size() == 2 && stored().get(1).attachments.size() == 1
                && "file".equals(stored().get(1).attachments.get(0).type));
        // The attachment URL is opened directly, so whatever host it names must serve exactly the
        // bytes that were picked.
        String url = stored().get(1).attachments.get(0).url;
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }

        // a reaction
        tab().inboxFragment.getView().findViewById(R.id.emojiIcon).performClick();
        run(200);
        RecyclerView emoji = tab().inboxFragment.getView().findViewById(R.id.emojiRecyclerView);
        // The emoji list fills in asynchronously, so the first item is tapped only once some
        // exist.
        until("the reactions", () -> emoji.getChildCount() > 0);
        emoji.getChildAt(0).findViewById(R.id.emojiTextview).performClick();
        RecyclerView shown = tab().videoDisplayFragment.getView().findViewById(R.id.reactionAnimRecyclerView);
        // The reaction animates in the video panel, a fragment separate from the chat list.
        until("the reaction shown", () -> shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0);
        // The reaction is also stored, as a third message whose text is that emoji.
        until("the stored reaction", () -> stored().size() == 3 && "\uD83E\uDD2C".equals(stored().get(2).text));
    }

    /** A change the back-end does not store (the edit of a message deleted meanwhile) reaches no one in the call, and the sender is told. */
    @Test
    public void aChangeTheBackEndRefusesStaysOutOfTheCallAndShowsAnError() throws Exception {
        startAsGuest("Ada");
        until("the party's call", () -> callNames().equals(List.of("Ada")));
        String partyId = JoinedEventViewModel.getEventData().getId();
        StubUser member = StubUser.signUp(server, "Member");
        // Joining as the second user returns the party's voice channel number, which the relay
        // greeting needs.
        int channel = member.call("POST", "/events/" + partyId + "/join", null).getAsJsonObject().get("channel").getAsInt();
        List<String> heard = new CopyOnWriteArrayList<>();
        try (Socket call = new Socket("127.0.0.1", relay.port())) {
            // The greeting is one tab-separated line: HELLO, the channel, a display name and a
            // fourth field.
            call.getOutputStream().write(("HELLO\t" + channel + "\tMember\tx\n").getBytes(StandardCharsets.UTF_8));
            // A daemon reader adds lines to a thread-safe list until the socket closes, so the
            // test thread can poll heard while lines arrive.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(call.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) heard.add(line);
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            say("first words");
            // Hearing the first message shows the member is connected, so silence about the edit
            // later means it was never sent.
            until("the member to get the message", () -> heard.toString().contains("first words"));

            // the message goes from the back-end meanwhile (its author on another device)
            api("DELETE", "/chat/" + partyId + "/" + stored().get(0).getId(), null);
            options("first words").findViewById(R.id.editButton).performClick();
            ((EditText) tab().inboxFragment.getView().findViewById(R.id.chatEditText)).setText("second words");
            tab().inboxFragment.getView().findViewById(R.id.sendButton).performClick();
            // The latest dialog must be showing and hold the generic error text.
            until("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && activity.getString(R.string.some_error_occured).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
            // Half a second gives a wrongly sent edit time to reach the relay before the check.
            run(500);
            assertFalse(heard.toString(), heard.toString().contains("second words"));
        }
    }
}
