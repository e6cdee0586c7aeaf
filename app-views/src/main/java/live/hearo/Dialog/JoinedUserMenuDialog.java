/*
 * Shows a menu for one participant of the joined event, with avatar, name and buttons to ban,
 * kick, mute, friend, report or block that user. The constructor builds and shows the dialog
 * itself. Which buttons appear and what they say depend on the joined event's owner, the voice
 * mute state read through the handle, and the locally stored friend and blocked lists. Each action
 * sends an API call through MakeConnection with empty callbacks, so the answer and any failure are
 * ignored, and then the dialog closes. Blocking a user who is not yet muted also runs the mute
 * path.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.JoinedUserAdapter;
import live.hearo.App.HearoApp;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Model.event.EventData;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.databinding.DialogUserJoinedMenuBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.JoinedEventViewModel;
import live.hearo.viewmodel.UsersRepo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stadium.voice.User;

public class JoinedUserMenuDialog extends Dialog {
    /**
     * The participant this menu acts on; its id is the key for every API call and for the friend
     * and blocked lists.
     */
    private final UserData mUserData;
    DialogUserJoinedMenuBinding binding;
    /**
     * Handle passed to User.IsMuted to read the user's voice mute state; this dialog only reads it
     * and never changes it.
     */
    private final long mumbleUser;

    /**
     * MainActivity.mContext must already be set. The dialog shows itself at the end, so creating
     * an instance is enough to display it.
     */
    public JoinedUserMenuDialog(UserData userData, long mumbleUser) {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_user_joined_menu);
        // Binds to the view inflated by setContentView, so that call must come first or
        // parentLayout is not found.
        binding = DialogUserJoinedMenuBinding.bind(findViewById(R.id.parentLayout));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_dialog_background);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        mUserData = userData;
        this.mumbleUser = mumbleUser;
        Drawable placeHolderError = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
        // The same drawable is used as placeholder and error image, so a missing or failing avatar
        // URL leaves the default avatar in place.
        RequestOptions requestOption = new RequestOptions().error(placeHolderError).placeholder(placeHolderError);
        Glide.with(MainActivity.mContext).load(userData.getAvatarUrl()).apply(requestOption).into(binding.userImage);
        binding.userName.setText(userData.getUsername());


        String iUserId = new PrefsManager().getAuthUserId();
        // Only the event owner sees ban; kick and mute keep their layout visibility for the owner
        // and are hidden for everyone else. With no joined event, everyone is treated as a
        // non-owner.
        if (JoinedEventViewModel.getEventData() != null && JoinedEventViewModel.getEventData().getOwner().equals(iUserId)) {
            binding.banButton.setVisibility(View.VISIBLE);
        } else {
            binding.banButton.setVisibility(View.GONE);
            binding.kickButton.setVisibility(View.GONE);
            binding.muteButton.setVisibility(View.GONE);
        }
        // The label shows the action that would flip the current state: a muted user shows
        // "unmute", an unmuted one shows "mute".
        boolean isMuted = User.IsMuted(mumbleUser);
        binding.muteButton.setText(isMuted ? MainActivity.mContext.getString(R.string.unmute) : MainActivity.mContext.getString(R.string.mute));
        // Friend state comes from the local list, not from the server, so the label matches
        // whatever followUser last stored.
        if (UserPrefs.checkFriendList(userData.getId())) {
            binding.friendButton.setText(MainActivity.mContext.getResources().getString(R.string.remove_friend));
            binding.friendButton.setTextColor(MainActivity.mContext.getResources().getColor(R.color.red_for_notify));
        } else {
            binding.friendButton.setText(MainActivity.mContext.getResources().getString(R.string.friend));
            binding.friendButton.setTextColor(MainActivity.mContext.getResources().getColor(R.color.blue));
        }
        if (UserPrefs.checkBlockedUserList(userData.getId())) {
            binding.block.setText(MainActivity.mContext.getResources().getString(R.string.unblock));
        } else {
            binding.block.setText(MainActivity.mContext.getResources().getString(R.string.block));
        }
        binding.banButton.setOnClickListener(v -> banUserEvent());
        binding.kickButton.setOnClickListener(v -> kickButton());
        binding.muteButton.setOnClickListener(v -> muteButtonClick());
        binding.friendButton.setOnClickListener(v -> followUser());
        binding.report.setOnClickListener(v -> reportUser());
        binding.block.setOnClickListener(v -> blockUser());
        // Called last so that all labels, visibility and listeners are set before the window
        // appears.
        show();
    }

    /**
     * The window is added while FLAG_NOT_FOCUSABLE is set, so it does not take focus from the
     * activity at that moment and the full-screen state requested earlier stays in effect.
     * Clearing the flag afterwards lets the dialog take input. If there is no window, nothing is
     * shown.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Sends the ban only when an event is joined; the dialog closes in either case, and the empty
     * callbacks mean the list is not updated here.
     */
    private void banUserEvent() {
        if (JoinedEventViewModel.getEventData() != null) {
            MakeConnection.execute(HearoApp.getApiClient().banUserFromEvent(JoinedEventViewModel.getEventData().getId(), mUserData.getId()), new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                }
            });
        }
        cancel();
    }

    /**
     * Sends the kick request for the joined event, if any, and closes the dialog without waiting
     * for the answer.
     */
    private void kickButton() {
        boolean isMuted = User.IsMuted(mumbleUser);
        binding.muteButton.setText(isMuted ? MainActivity.mContext.getString(R.string.unmute) : MainActivity.mContext.getString(R.string.mute));
        if (JoinedEventViewModel.getEventData() != null) {
            MakeConnection.execute(HearoApp.getApiClient().kickUserFromEvent(JoinedEventViewModel.getEventData().getId(), mUserData.getId()), new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                }
            });
        }
        cancel();
    }


    // Event owner toggles the mute state of this user
    void muteButtonClick() {
        // The state read here picks the request: a muted user gets the unmute call, an unmuted one
        // gets the mute call.
        boolean isMuted = User.IsMuted(mumbleUser);
        // The owner check is repeated here because blockUser calls this method directly, and block
        // is visible to non-owners; for them no request is sent and the dialog only closes.
        if (JoinedEventViewModel.getEventData() != null && JoinedEventViewModel.getEventData().getOwner().equals(UserPrefs.getMyUserId())) {
            MakeConnection.execute(isMuted ?
                    HearoApp.getApiClient().unMuteUserFromEvent(JoinedEventViewModel.getEventData().getId(), mUserData.getId(), false) :
                    HearoApp.getApiClient().muteUserFromEvent(JoinedEventViewModel.getEventData().getId(), mUserData.getId(), false), new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                }
            });
        }
        cancel();
    }

    /**
     * Toggles the local friend list before sending the request, then updates the button and sends
     * follow or unfollow. The empty callbacks leave the local change in place whatever the server
     * answers.
     */
    public void followUser() {
        if (UserPrefs.checkFriendList(mUserData.getId())) {
            UserPrefs.removeFriendList(mUserData.getId());
            binding.friendButton.setText(MainActivity.mContext.getResources().getString(R.string.friend));
            binding.friendButton.setTextColor(MainActivity.mContext.getResources().getColor(R.color.blue));
            followuser(mUserData.getId(), false);
        } else {
            UserPrefs.addFriendList(mUserData.getId());
            binding.friendButton.setText(MainActivity.mContext.getResources().getString(R.string.remove_friend));
            binding.friendButton.setTextColor(MainActivity.mContext.getResources().getColor(R.color.red_for_notify));
            followuser(mUserData.getId(), true);
        }
        cancel();
    }

    private void reportUser() {
        // Closes the dialog before starting the chooser so the menu is not left over the email
        // app.
        cancel();
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. The
        // subject names the reported user and the body names the sender.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "report@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Report User " + mUserData.getUsername());
        intent.putExtra(Intent.EXTRA_TEXT, "Sent from " + UserPrefs.getMyUserName());
        getContext().startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Blocking also runs muteButtonClick when the user is not already muted, which mutes only when
     * the current user owns the event. The adapter is refreshed so the participant list reflects
     * the new blocked state.
     */
    void blockUser() {
        if (UserPrefs.checkBlockedUserList(mUserData.getId())) {
            UsersRepo.Companion.getInstance().removeBlockedUser(mUserData.getId());
        } else {
            UsersRepo.Companion.getInstance().addBlockedUser(mUserData);
            if (!User.IsMuted(mumbleUser)) {
                muteButtonClick();
            }
        }
        JoinedUserAdapter.getInstance().notifyDataSetChanged();
        cancel();
    }

    /**
     * Bans the user from the party event held by PartyDataRetriver rather than from the joined
     * event. It needs both the event and its id to be non-null, otherwise nothing is sent.
     */
    private void banUserWhenBlock() {
        EventData eventData = PartyDataRetriver.getPartyEvent();
        if (eventData != null && eventData.getId() != null) {
            MakeConnection.execute(HearoApp.getApiClient().banUserFromEvent(eventData.getId(), mUserData.getId()), new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Picks userFollow when isFollow is true and userUnFollow otherwise. The call is not tracked,
     * and the answer is dropped.
     */
    private void followuser(String userid, boolean isFollow) {

        MakeConnection.execute((isFollow ? HearoApp.getApiClient().userFollow(userid) : HearoApp.getApiClient().userUnFollow(userid)), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
    }
}
