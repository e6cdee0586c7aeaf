/*
 * Shows a list of users as invite rows, each with an avatar, the name without its tag, a status
 * dot, and an invited marker and border taken from InviteViewModel. bind reattaches the tap and
 * long-press listeners on every call, capturing that row's UserData. The public clickable flag is
 * read when a tap happens and turns both gestures off. A tap fetches the user's details and opens
 * InviteUserDialog with following-while-inviting switched off. A long press opens
 * InviteRemoveUserDialog.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Dialog.InviteRemoveUserDialog;
import live.hearo.Dialog.InviteUserDialog;
import live.hearo.Model.invite.InviteData;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemInviteUserBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.InviteViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRecentAdapter extends RecyclerView.Adapter<UserRecentAdapter.UserHolder> {

    /**
     * Read at click time rather than at bind time, so changing it affects rows already on screen
     * without a rebind.
     */
    public boolean clickable = true;
    private final List<UserData> userDataList;

    public UserRecentAdapter(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }


    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(ItemInviteUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
       holder.bind(userDataList.get(position));
    }


    @Override
    public int getItemCount() {
        return userDataList.size();
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ItemInviteUserBinding binding;

        UserHolder(ItemInviteUserBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Hidden once per holder. Nothing in bind shows the event name again.
            binding.eventName.setVisibility(View.GONE);
        }


        private void bind(UserData userData) {
            InviteData invitedData = InviteViewModel.getInstance().getInvitedData(userData);
            if (invitedData != null) {
                // DpToPx returns a float, and the int cast drops the fraction.
                binding.userImage.setBorderWidth((int) HearoUtils.DpToPx(5f));
                binding.invitedView.setVisibility(View.VISIBLE);
            } else {
                binding.userImage.setBorderWidth(0);
                binding.invitedView.setVisibility(View.INVISIBLE);
            }
            Drawable placeholder = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholder)
                    .error(placeholder);

            Glide.with(MainActivity.mContext).load(userData.getAvatarUrl())
                    .apply(options).into(binding.userImage);

            binding.userName.setText(HearoUtils.getUserWithoutTag(userData.getUsername()));

            setUpUserStatus(userData, binding.userStatus);

            // Listeners are replaced on each bind, so a recycled holder always acts on the user it
            // currently shows.
            binding.parentLayout.setOnLongClickListener(view -> onLongPress(userData));
            binding.parentLayout.setOnClickListener(view -> onClickItem(userData));
        }

        /**
         * Same mapping as the pending adapter: a status of "offline" wins, and any other non-null
         * status needs isOnline to be true. Then the exact value "online" gives the online dot and
         * anything else gives away. A null status falls back to isOnline alone.
         */
        private void setUpUserStatus(UserData userData, ImageView userStatus) {
            if (userData.status != null) {
                if (userData.status.equals("offline")) {
                    userStatus.setImageResource(R.drawable.circle_user_ofline);
                } else if (userData.isOnline()) {
                    if (userData.status.equals("online")) {
                        userStatus.setImageResource(R.drawable.circle_user_online);
                    } else {
                        userStatus.setImageResource(R.drawable.circle_user_away);
                    }
                } else {
                    userStatus.setImageResource(R.drawable.circle_user_ofline);
                }
            } else {
                if (userData.isOnline()) {
                    userStatus.setImageResource(R.drawable.circle_user_online);
                } else {
                    userStatus.setImageResource(R.drawable.circle_user_ofline);
                }
            }
        }

        /**
         * Returning false when not clickable leaves the long press unconsumed. Any click that
         * follows is stopped by the same flag in onClickItem.
         */
        private boolean onLongPress(UserData userData) {
            if (clickable) {
                InviteData invitedData = InviteViewModel.getInstance().getInvitedData(userData);
                new InviteRemoveUserDialog(userData, (invitedData != null) ? invitedData.getId() : null);
                return true;
            }
            return false;
        }

        void onClickItem(UserData userData) {
            // The fetch-then-fallback works as in the pending adapter: the server's profile is
            // used when it has data, otherwise the row's UserData.
            if (!clickable) return;
            Call<User> getProfileCall = HearoApp.getApiClient().getUserDetails(userData.getId());
            MakeConnection.execute(getProfileCall, new Callback<User>() {
                @Override
                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                    if (response.isSuccessful()) {
                        User user = response.body();
                        if (user != null && user.getData() != null) {
                            openInviteDialog(user.getData());
                            return;
                        }
                    }
                    openInviteDialog(userData);
                }

                @Override
                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                    openInviteDialog(userData);
                }
            });

        }


        private void openInviteDialog(UserData userData) {
            InviteData invitedData = InviteViewModel.getInstance().getInvitedData(userData);
            if (invitedData != null) {
                // Both branches switch off following while inviting. The pending adapter never
                // calls this setter, so its dialogs keep the dialog's default.
                new InviteUserDialog(userData, invitedData.getId()).setFollowUserWhileInvite(false);
            } else {
                new InviteUserDialog(userData, null).setFollowUserWhileInvite(false);
            }
        }
    }
}
