package live.hearo.party;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import live.hearo.AppRunner;
import live.hearo.Fragments.TabFragment;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;

/** One app client in a party, seen and driven through its screens (the tabs, the call's users, the chat tab). */
abstract class PartyClient extends AppRunner {

    TabFragment tab() {
        return HearoUtils.getExistingFragment(TabFragment.class);
    }

    /** The rows of the call's user strip (not the invite row). */
    List<View> callRows() {
        List<View> rows = new ArrayList<>();
        RecyclerView strip = tab().videoDisplayFragment.getView().findViewById(R.id.joinedUserRecyclerView);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            if (row.findViewById(R.id.mic_off) != null) rows.add(row);
        }
        return rows;
    }

    /** The names the call's user strip shows. */
    List<String> callNames() {
        List<String> names = new ArrayList<>();
        for (View row : callRows()) names.add(((TextView) row.findViewById(R.id.user_name)).getText().toString());
        return names;
    }

    View callRow(String name) {
        for (View row : callRows()) {
            if (((TextView) row.findViewById(R.id.user_name)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    /** The microphone drawable the user's row shows (0: none). */
    int micShown(String name) {
        View row = callRow(name);
        if (row == null) return 0;
        ImageView mic = row.findViewById(R.id.mic_off);
        return mic.getVisibility() != View.VISIBLE || mic.getDrawable() == null ? 0 : shadowOf(mic.getDrawable()).getCreatedFromResId();
    }

    /** The user's row shows the crown of the party's owner. */
    boolean crownShown(String name) {
        View row = callRow(name);
        return row != null && row.findViewById(R.id.crown_icon).getVisibility() == View.VISIBLE;
    }

    /** Every text the view shows. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && !(view instanceof EditText)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** The chat tab shows the text. */
    boolean chatShows(String text) {
        View chat = tab().inboxFragment.getView();
        return chat != null && texts(chat.findViewById(R.id.inbox_recyclerView)).contains(text);
    }

    /** The user opens the chat tab, types the message and sends it. */
    void say(String text) throws Exception {
        tab().binding.tabControlLayout.inboxButton.performClick();
        run(200);
        View chat = tab().inboxFragment.getView();
        ((EditText) chat.findViewById(R.id.chatEditText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        run(200);
    }
}
