/*
 * Lists blocked users and lets a row be unblocked. Each row shows the username, an online or
 * offline dot and the avatar, and its control reads "unblock" with the icon hidden. removeItem
 * reads the entry, sends an unban request for the current party event if there is one, drops the
 * id from UsersRepo, and then removes the entry from getData().getResults() and notifies the
 * RecyclerView. The count, the binding and the removal all read that same results list.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Model.event.EventData;
import live.hearo.Model.user.UserData;
import live.hearo.Model.user.Users;
import live.hearo.R;
import live.hearo.databinding.ItemBlockedUserBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.UsersRepo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUserAdapter extends RecyclerView.Adapter<BlockedUserAdapter.ViewHolder> {

    /**
     * Every read goes through getData().getResults(), so the data and its results must be non-null
     * before the adapter is attached.
     */
    private final Users usersList;

    public BlockedUserAdapter(Users usersList) {
        this.usersList = usersList;
    }

    @Override
    public int getItemCount() {
        return usersList.getData().getResults().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemBlockedUserBinding binding = ItemBlockedUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindViewHolder(usersList.getData().getResults().get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ItemBlockedUserBinding binding;

        ViewHolder(ItemBlockedUserBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The label and the hidden icon are the same on every row, so they are set once per
            // holder rather than on each bind.
            binding.viewBackground.controlTextView.setText(binding.getRoot().getContext().getString(R.string.unblock));
            binding.viewBackground.controlImageView.setVisibility(View.GONE);
        }

        private void bindViewHolder(UserData userData) {
            binding.userName.setText(userData.getUsername());
            binding.onlineStatus.setImageResource(userData.isOnline() ? R.drawable.circle_user_online : R.drawable.circle_user_ofline);

            // One drawable serves as both placeholder and error image, so a recycled row shows the
            // default avatar while loading or when the URL fails, not the previous user's picture.
            Drawable errorDrawable = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
            RequestOptions requestOptions = new RequestOptions()
                    .error(errorDrawable)
                    .placeholder(errorDrawable);

            Glide.with(MainActivity.mContext)
                    .load(userData.getAvatarUrl())
                    .apply(requestOptions)
                    .into(binding.userImage);
        }

    }

    /**
     * The entry is read before it is removed because both the unban request and UsersRepo need its
     * id. The list is shrunk before notifyItemRemoved so the count the RecyclerView asks for
     * matches. The row goes away whatever the server replies.
     */
    public void removeItem(int position) {
        UserData userData = usersList.getData().getResults().get(position);
        banUserWhenBlock(userData);
        UsersRepo.Companion.getInstance().removeBlockedUser(userData.getId());
        usersList.getData().getResults().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The unban is sent only when a party event with a non-null id exists. Both callbacks are
     * empty, so the outcome is neither checked nor retried.
     */
    private void banUserWhenBlock(UserData userData) {
        EventData eventData = PartyDataRetriver.getPartyEvent();
        if (eventData != null && eventData.getId() != null) {
            MakeConnection.execute(HearoApp.getApiClient().unBanUserFromEvent(eventData.getId(), userData.getId()), new Callback<Object>() {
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
