/*
 * Shows friend-request rows built from a UserData list. Each row has an avatar, the name without
 * its tag, a status dot, an invited marker when InviteViewModel holds invite data for the user,
 * and an incoming or outgoing label. Accept and deny send follow or unfollow calls through
 * MakeConnection, and a successful call reloads InviteViewModel. A row tap fetches fresh user
 * details and opens InviteUserDialog, using the list's copy if the fetch fails. A long press opens
 * InviteRemoveUserDialog. MainActivity.mContext must be set before binding, because drawables,
 * strings and Glide all go through it.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemFriendsBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.InviteViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPendingAdapter extends RecyclerView.Adapter<UserPendingAdapter.UserHolder> {

    /**
     * The list is kept by reference, not copied, so the caller's later changes show here after a
     * notify call. getItemCount and every click handler index into this same list.
     */
    private final List<UserData> userDataList;

    public UserPendingAdapter(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(ItemFriendsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        UserData userData = userDataList.get(position);
        // A non-null result marks the row as invited. It decides both the invited view and the
        // avatar border.
        InviteData invitedData = InviteViewModel.getInstance().getInvitedData(userData);
        if (invitedData != null) {
            holder.binding.invitedView.setVisibility(View.VISIBLE);
            // Both branches set the border and visibility because holders are recycled. Without
            // the reset in the else branch, a reused row would keep the previous user's invited
            // look.
            holder.binding.userImage.setBorderWidth(convertDpToPixel());
        } else {
            holder.binding.userImage.setBorderWidth(0);
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift between invited and plain rows.
            holder.binding.invitedView.setVisibility(View.INVISIBLE);
        }
        // The same drawable serves as placeholder and error image, so a slow, missing or failed
        // avatar URL shows the default avatar.
        Drawable placeholder = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder);

        Glide.with(MainActivity.mContext).load(userData.getAvatarUrl()).apply(options).into(holder.binding.userImage);
        holder.binding.userName.setText(HearoUtils.getUserWithoutTag(userData.getUsername()));
        setUpUserStatus(userData, holder.binding.userStatus);
        // When isFollowedUser is true, the request is labelled outgoing and the accept button is
        // hidden. Otherwise it is labelled incoming with accept shown. The deny button stays
        // visible in both cases.
        if (InviteViewModel.getInstance().isFollowedUser(userData)) {
            holder.binding.reqAcceptButton.setVisibility(View.GONE);
            holder.binding.reqTypeLabel.setText(MainActivity.mContext.getString(R.string.outgoing_friend_request));
        } else {
            holder.binding.reqAcceptButton.setVisibility(View.VISIBLE);
            holder.binding.reqTypeLabel.setText(MainActivity.mContext.getString(R.string.incoming_friend_request));
        }
    }

    /**
     * Status "offline" always gives the offline dot, whatever isOnline says. Any other non-null
     * status gives online only when isOnline is true and the status is exactly "online", and away
     * when isOnline is true with another value. For example, "idle" with isOnline true gives away.
     * With a null status, isOnline alone picks online or offline.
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

    @Override
    public int getItemCount() {
        return userDataList.size();
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ItemFriendsBinding binding;

        UserHolder(ItemFriendsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Listeners are attached once per holder, not per bind. So each handler looks up its
            // row through getBindingAdapterPosition when the click happens, instead of capturing a
            // bound item.
            binding.parentLayout.setOnClickListener(view -> onClickItem());
            binding.parentLayout.setOnLongClickListener(view -> {
                onLongPressClick();
                // Returning true consumes the long press, so no click follows.
                return true;
            });
            binding.reqAcceptButton.setOnClickListener(view -> reqAcceptButtonCLick());
            binding.reqDenyButton.setOnClickListener(view -> reqDenyButtonCLick());
        }

        private void onClickItem() {
            int position = getBindingAdapterPosition();
            // The guard skips taps on rows with no adapter position, such as a row being removed,
            // and positions past the end of a list that shrank.
            if (userDataList != null && position != RecyclerView.NO_POSITION && userDataList.size() > position) {
                UserData userData = userDataList.get(position);
                Call<User> getProfileCall = HearoApp.getApiClient().getUserDetails(userData.getId());
                // The dialog opens on every outcome: with the server's profile when it arrives
                // with data, otherwise with the row's own UserData.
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
                        // Reached on a non-2xx response or a body without data.
                        openInviteDialog(userData);
                    }

                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        openInviteDialog(userData);
                    }
                });
            }
        }

        void reqAcceptButtonCLick() {
            int position = getBindingAdapterPosition();
            // Only NO_POSITION is checked here. Unlike the tap handler, there is no list-size
            // check before get.
            if (position == RecyclerView.NO_POSITION) return;
            followUser(userDataList.get(position).getId());
        }

        void reqDenyButtonCLick() {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            unFollowUser(userDataList.get(position).getId());

        }

        /**
         * On success, the invite data is reloaded so that InviteViewModel, which bind reads,
         * reflects the new follow. The list itself is not touched here. A failed call leaves the
         * row as it was.
         */
        public void followUser(String userId) {
            Call<Object> followCall = HearoApp.getApiClient().userFollow(userId);
            MakeConnection.execute(followCall, new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    if (response.isSuccessful()) {
                        // Reload invite data
                        InviteViewModel.getInstance().loadData();
                        UserPrefs.getFollowedUserId();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // Todo : Not handling Follow user call failure
                }
            });
        }

        /**
         * Used by the deny button. Success takes the same reload path as followUser.
         */
        public void unFollowUser(String userId) {
            Call<Object> unFollowCall = HearoApp.getApiClient().userUnFollow(userId);
            MakeConnection.execute(unFollowCall, new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    if (response.isSuccessful()) {
                        // Reload invite data
                        InviteViewModel.getInstance().loadData();
                        UserPrefs.getFollowedUserId();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                }
            });
        }

        /**
         * The dialog gets the invite id when an invite exists for this user, and null otherwise.
         */
        private void openInviteDialog(UserData userData) {
            InviteData invitedData = InviteViewModel.getInstance().getInvitedData(userData);
            if (invitedData != null) {
                new InviteUserDialog(userData, invitedData.getId());
            } else {
                new InviteUserDialog(userData, null);
            }
        }

        private void onLongPressClick() {
            int position = getBindingAdapterPosition();
            if (userDataList != null && position != RecyclerView.NO_POSITION && userDataList.size() > position) {
                UserData userData = userDataList.get(position);
                InviteData invitedData = InviteViewModel.getInstance().getInvitedData(userData);
                // The invite id is passed when one exists, null otherwise, matching
                // openInviteDialog.
                new InviteRemoveUserDialog(userDataList.get(position), (invitedData != null) ? invitedData.getId() : null);
            }
        }

    }

    /**
     * densityDpi / 160 is the scale from dp to px. At 480 dpi that is 3.0, so 5 dp gives 15 px. At
     * 213 dpi it gives 1.33125 × 5 = 6.66, which the int cast truncates to 6.
     */
    private int convertDpToPixel() {
        float dp = 5;
        DisplayMetrics metrics = MainActivity.mContext.getResources().getDisplayMetrics();
        float fpixels = metrics.densityDpi / 160f;
        return (int) (dp * fpixels);
    }
}
