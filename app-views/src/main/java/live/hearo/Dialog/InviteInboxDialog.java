/*
 * Reuses the invite layout, retitled with the room-invite strings, to invite someone to a room.
 * The dialog shows itself on construction. Its button closes the dialog and passes the owner id
 * and the event id to UserPrefs.inviteUser.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.databinding.DialogInviteBinding;

public class InviteInboxDialog extends Dialog {
    DialogInviteBinding binding;
    private final String mEventId;
    private final String mOwnerId;


    public InviteInboxDialog(String eventId, String ownerId) {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_invite);
        binding = DialogInviteBinding.bind(findViewById(R.id.parentLayout));

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }

        binding.inviteHeading.setText(MainActivity.mContext.getString(R.string.invite_to_room));
        binding.inviteDesc.setText(MainActivity.mContext.getString(R.string.invite_to_room_inbox));
        binding.inviteButton.setText(MainActivity.mContext.getString(R.string.invite));

        mEventId = eventId;
        mOwnerId = ownerId;

        binding.inviteButton.setOnClickListener(view -> inviteRoom());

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

    public void inviteRoom() {
        cancel();
        // The ids go on in owner, event order exactly as the constructor received them; nothing
        // here checks them for null.
        UserPrefs.inviteUser(mOwnerId, mEventId);
    }
}
