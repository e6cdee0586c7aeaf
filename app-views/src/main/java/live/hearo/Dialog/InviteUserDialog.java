/*
 * A Dialog on MainActivity.mContext whose constructor picks which action rows to show. It decides
 * from inviteId, the joined event, the inbox metadata and the user's current event, and takes the
 * friend label from the local UserPrefs friend list; then it shows itself. Every action cancels
 * the dialog at once. Inviting is only recorded in UserPrefs. Revoking and (un)friending go
 * through MakeConnection and refresh InviteViewModel from their callbacks, after the dialog is
 * gone.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Fragments.TabFragment;
import live.hearo.Model.inbox.InboxData;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JoinType;
import live.hearo.databinding.DialogInviteUserBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.InviteViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Actions on a user of the invite tab: invite them to the joined party (and befriend them), revoke
 * the invite already sent, join their party (or accept the inbox invitation), add or remove them as
 * a friend. The constructor builds and shows it.
 */
public class InviteUserDialog extends Dialog {
    private final UserData mUserData;
    /**
     * Id of an invite already sent to this user. Non-null switches the dialog to revoke mode, and
     * it is the id that revokeInvite deletes.
     */
    private final String mInviteId;
    private final InboxData mInboxData;
    /**
     * Starts true, so by default an invite also follows the user.
     */
    private boolean followUserWhileInvite = true;
    DialogInviteUserBinding binding;

    public InviteUserDialog(UserData userData, String inviteId) {
        this(userData, inviteId, null);
    }

    public InviteUserDialog(UserData userData, String inviteId, InboxData inboxData) {
        // MainActivity.mContext must already be set, since it is both the dialog's context and the
        // source of requestWindowFullScreen.
        super(MainActivity.mContext);
        mUserData = userData;
        mInviteId = inviteId;
        mInboxData = inboxData;
        binding = DialogInviteUserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_dialog_background);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        binding.tvTitle.setText(HearoUtils.getUserWithoutTag(userData.getUsername()));
        // An inbox message, when present, replaces the online/offline line.
        if (inboxData != null && inboxData.message != null) {
            binding.tvDescription.setText(inboxData.message);
        } else {
            binding.tvDescription.setText(userData.isOnline() ? R.string.user_online : R.string.offline);
        }

        // An invite already sent can be revoked; otherwise one can be sent while in a party.
        boolean invited = inviteId != null;
        // Example: inviteId null while in a party shows Invite only; inviteId non-null shows
        // Revoke only; inviteId null with no joined event shows neither.
        boolean canInvite = !invited && JoinedEventViewModel.getEventData() != null;
        show(binding.inviteButton, binding.lineInvite, canInvite);
        show(binding.revokeButton, binding.lineRevoke, invited);
        // Join shows for an inbox invite carrying an event id, or for a user who is in an event
        // now. With neither, the row is hidden.
        boolean canJoin = (inboxData != null && inboxData.getInboxMetaData() != null && inboxData.getInboxMetaData().getEventId() != null)
                || userData.getCurrentEventId() != null;
        show(binding.joinButton, binding.lineJoin, canJoin);
        // The label follows the local friend list, which friendUser updates only after a
        // successful server reply.
        binding.friendButton.setText(UserPrefs.checkFriendList(userData.getId()) ? R.string.remove_friend : R.string.friend);

        binding.inviteButton.setOnClickListener(v -> inviteUser());
        binding.revokeButton.setOnClickListener(v -> revokeInvite());
        binding.joinButton.setOnClickListener(v -> joinUser());
        binding.friendButton.setOnClickListener(v -> friendUser());
        show();
    }

    /**
     * When false, inviting does not also send a friend request.
     */
    public InviteUserDialog setFollowUserWhileInvite(boolean followUserWhileInvite) {
        this.followUserWhileInvite = followUserWhileInvite;
        return this;
    }

    /**
     * Each button has its divider line, toggled together so no stray line stays.
     */
    private static void show(View button, View line, boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        line.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void inviteUser() {
        // No request is made here; the invite is only passed to UserPrefs.
        UserPrefs.inviteUser(mUserData.getId());
        if (followUserWhileInvite) {
            UserPrefs.followUser(mUserData.getId());
        }
        cancel();
    }

    private void revokeInvite() {
        MakeConnection.execute(HearoApp.getApiClient().deleteInvite(mInviteId), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // onResponse also runs for non-2xx replies, so the list reloads whatever the
                // server answered. Network failures are dropped without notice.
                InviteViewModel.getInstance().loadData();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
        cancel();
    }

    /**
     * An inbox invitation is accepted through AcceptInviteDialog; otherwise the user's current
     * party is joined.
     */
    private void joinUser() {
        // Cancelled first, so the next dialog or screen opens with this one closed.
        cancel();
        // Same test as the first half of canJoin: an inbox invite with an event goes to
        // AcceptInviteDialog.
        if (mInboxData != null && mInboxData.getInboxMetaData() != null && mInboxData.getInboxMetaData().getEventId() != null) {
            new AcceptInviteDialog(mInboxData);
            return;
        }
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        if (tabFragment != null) {
            // The button shows only when canJoin holds, and the inbox branch was not taken, so the
            // current event id is non-null here.
            tabFragment.retriveEventData(mUserData.getCurrentEventId(), JoinType.JOIN_USER);
        }
    }

    private void friendUser() {
        String userId = mUserData.getId();
        // The state is captured before the call, so the callback updates the side it started from
        // even if the list changes meanwhile.
        boolean isFriend = UserPrefs.checkFriendList(userId);
        Call<Object> call = isFriend ? HearoApp.getApiClient().userUnFollow(userId) : HearoApp.getApiClient().userFollow(userId);
        MakeConnection.execute(call, new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The local friend list and the invite list change only on a successful reply.
                if (response.isSuccessful()) {
                    if (isFriend) {
                        UserPrefs.removeFriendList(userId);
                    } else {
                        UserPrefs.addFriendList(userId);
                    }
                    InviteViewModel.getInstance().loadData();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
        cancel();
    }

    @Override
    public void show() {
        // The window is shown while flagged not focusable and made focusable right after. With no
        // window the dialog is not shown at all. The constructor relies on this method for its own
        // show().
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
