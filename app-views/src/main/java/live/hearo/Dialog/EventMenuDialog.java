/*
 * A menu for acting on another user, chosen by id, with report and block buttons. The constructor
 * starts an asynchronous fetch of the user's details into mData and shows the dialog straight
 * away, so either button can be pressed before the fetch returns. Report needs the details and
 * does nothing without them. Block works either way, and also bans the user from the current party
 * event when there is one.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Model.event.EventData;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.databinding.DialogEventMenuBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.UsersRepo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventMenuDialog extends Dialog {
    DialogEventMenuBinding binding;
    private UserData mData;
    /**
     * Set once at construction; used for the fetch, for the fallback blocked user and for the ban
     * request.
     */
    private final String mUserId;

    public EventMenuDialog(String userId) {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_event_menu);
        binding = DialogEventMenuBinding.bind(findViewById(R.id.parentLayout));

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_dialog_background);
            MainActivity.mContext.requestWindowFullScreen(window);
        }

        mUserId = userId;
        getUserData();

        binding.report.setOnClickListener(v -> reportUser());
        binding.block.setOnClickListener(v -> blockUser());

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

    /**
     * A click before the details arrive, or after a failed fetch, is ignored and the dialog stays
     * open. Otherwise the dialog closes and an email chooser opens. Its subject is "Report User "
     * plus the fetched username, and its body names the current user.
     */
    private void reportUser() {
        if (mData != null) {
            cancel();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("mailto", "help@support.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Report User " + mData.getUsername());
            intent.putExtra(Intent.EXTRA_TEXT, "Sent from " + UserPrefs.getMyUserName());
            getContext().startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    /**
     * Block runs whether or not the details have loaded; before they have, the block list gets a
     * user with only mUserId.
     */
    private void blockUser() {
        blockUserProfile();
        cancel();
    }

    /**
     * Only a successful response with a non-null body and inner data sets mData. Failures and
     * empty bodies leave it null, and the user sees nothing.
     */
    private void getUserData() {
        MakeConnection.execute(HearoApp.getApiClient().getUserDetails(mUserId), new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User data = response.body();
                    if (data != null && data.getData() != null) {
                        mData = data.getData();
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
    }

    private void blockUserProfile() {
        UserData user = mData;
        if (user == null) {
            user = new UserData();
            user.setId(mUserId);
        }
        UsersRepo.Companion.getInstance().addBlockedUser(user);

        // ban in room if user is in room
        banUserWhenBlock();
    }

    /**
     * Needs a current party event with an id, or no request is sent. Both the result and any
     * failure of the ban call are ignored.
     */
    private void banUserWhenBlock() {
        EventData party = PartyDataRetriver.getPartyEvent();
        if (party != null && party.getId() != null) {
            MakeConnection.execute(HearoApp.getApiClient().banUserFromEvent(party.getId(), mUserId), new Callback<Object>() {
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
