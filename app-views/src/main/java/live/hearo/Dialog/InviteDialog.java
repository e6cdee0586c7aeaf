/*
 * Lets the user request an invite to another party event, and tries to enter the user's own party
 * when the dialog closes. Both the dismiss listener and the cancel listener run joinIntoMyRoom.
 * The mJoinHandled flag, reset each time show() runs, limits it to one run per showing. Pressing
 * invite closes the dialog, which starts that entry, and then posts an inbox request to the event.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Audio.HearoCall;
import live.hearo.Fragments.TabFragment;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Model.inbox.InboxMetaData;
import live.hearo.Model.inbox.InboxPostData;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.DialogInviteBinding;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteDialog extends Dialog {
    DialogInviteBinding binding;
    private final String mEventId;
    private final String mOwnerId;
    /**
     * False while the dialog is showing; the first close callback sets it, so the second callback
     * returns early.
     */
    private boolean mJoinHandled;

    public InviteDialog(String eventId, String ownerId) {
        super(MainActivity.mContext);
        binding = DialogInviteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        mEventId = eventId;
        mOwnerId = ownerId;

        binding.inviteButton.setOnClickListener(view -> inviteRoom());

        // cancel() fires the cancel listener and also dismisses; joinIntoMyRoom acts only once
        // per close.
        setOnDismissListener(dialog -> joinIntoMyRoom());
        setOnCancelListener(dialog -> joinIntoMyRoom());
        show();
    }

    private void joinIntoMyRoom() {
        if (mJoinHandled) {
            return;
        }
        mJoinHandled = true;
        boolean isInOtherRoom;
        // The user counts as in another room only when a call is connected and its user object
        // reports more than zero users; in that case nothing changes. Otherwise any open video
        // fragment is closed, and an existing tab fragment enters the party event. Each step is
        // skipped when its fragment is absent.
        isInOtherRoom = HearoCall.isCallConnected() && HearoCall.getUser() != null && HearoCall.getUser().userCount() > 0;

        if (!isInOtherRoom) {
            VideoDisplayFragment fragment = HearoUtils.getVideoFragment();
            if (fragment != null) {
                fragment.closeVideoFragment();
            }

            TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
            if (tabFragment != null) {
                tabFragment.enterPartyEvent();
            }
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mJoinHandled = false;
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void inviteRoom() {
        cancel();
        sendInboxForRoom();
    }

    /**
     * Sends nothing unless both ids are set. The message is the current user's name, with its tag
     * stripped, followed by " is requesting an invite to your party". The metadata carries the
     * event id, the sender name and the type "request_invitation". The response and any failure
     * are ignored.
     */
    private void sendInboxForRoom() {
        if (mOwnerId != null && mEventId != null) {
            InboxPostData data = new InboxPostData();
            String mUser = HearoUtils.getUserWithoutTag(UserPrefs.getMyUserName());
            data.setMessage(mUser + " is requesting an invite to your party");

            InboxMetaData inboxMetaData = new InboxMetaData();
            inboxMetaData.setEventId(mEventId);
            inboxMetaData.senderName = mUser;
            inboxMetaData.setType("request_invitation");
            data.setInboxMetaData(inboxMetaData);

            MakeConnection.execute(HearoApp.getApiClient().sendInboxForRoom(mEventId, data), new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                }
            });
        }
    }
}
