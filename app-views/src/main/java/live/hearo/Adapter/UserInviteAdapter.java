/*
 * Shows inbox entries as rows with the sender's avatar, name, presence dot and invited marker,
 * plus a label naming the invitation kind. Tapping a row fetches fresh details for the entry's
 * user. It then opens InviteUserDialog with those details or the cached ones, the invite id from
 * InviteViewModel if any, and the inbox entry itself. A long press opens InviteRemoveUserDialog
 * for the entry's user. Invite state is read from the shared InviteViewModel when a row binds.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Dialog.InviteRemoveUserDialog;
import live.hearo.Dialog.InviteUserDialog;
import live.hearo.Model.inbox.InboxData;
import live.hearo.Model.inbox.InboxMetaData;
import live.hearo.Model.invite.InviteData;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemInboxBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.InviteViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInviteAdapter extends RecyclerView.Adapter<UserInviteAdapter.UserHolder> {

    private final List<InboxData> inboxDataList;

    public UserInviteAdapter(List<InboxData> inboxDataList) {
        this.inboxDataList = inboxDataList;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemInboxBinding binding = ItemInboxBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new UserHolder(binding);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, final int position) {

        InboxData inboxData = inboxDataList.get(position);
        InboxMetaData inboxMetaData = inboxData.getInboxMetaData();

        // Looked up once per bind and captured by the tap callback, so a tap uses the invite state
        // as of the last bind.
        final InviteData inviteData;

        final UserData userData = inboxData.userData;
        // Entries without user data are skipped, and the row's user views are cleared.
        if (userData == null) {
            holder.binding.userName.setText(null);
            holder.binding.reqTypeLabel.setText(null);
            // Loading the placeholder through Glide also replaces any avatar request still pending
            // for this recycled view.
            Glide.with(MainActivity.mContext).load(R.drawable.user_avatar_black).into(holder.binding.userImage);
            holder.binding.parentLayout.setOnClickListener(null);
            return;
        }

        String userName = HearoUtils.getUserWithoutTag(userData.getUsername());

        // The invite lookup decides both the marker and the id later passed to the dialog from a
        // tap.
        inviteData = InviteViewModel.getInstance().getInvitedData(userData);

        // Invited users get a visible marker and an avatar ring of about 5 dp. Others get width 0
        // and INVISIBLE, so recycled rows are reset either way.
        if (inviteData != null) {
            holder.binding.invitedView.setVisibility(View.VISIBLE);
            holder.binding.userImage.setBorderWidth(convertDpToPixel());
        } else {
            holder.binding.userImage.setBorderWidth(0);
            holder.binding.invitedView.setVisibility(View.INVISIBLE);
        }

        Drawable defaultDrawable = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
        RequestOptions options = new RequestOptions().placeholder(defaultDrawable).error(defaultDrawable);
        Glide.with(MainActivity.mContext).load(userData.getAvatarUrl()).apply(options).into(holder.binding.userImage);

        holder.binding.userName.setText(userName);

        setUpUserStatus(userData, holder.binding.userStatus);

        // The label is set only when the entry has a type and an id, and only for the two known
        // invitation kinds. Otherwise it is left empty.
        holder.binding.reqTypeLabel.setText(null);
        // The kind is checked event-first. An entry that reports both kinds gets the event label.
        if (inboxMetaData != null && inboxMetaData.getType() != null && inboxData.getId() != null) {
            if (inboxMetaData.isEventInvitation()) {
                String label = String.format(MainActivity.mContext.getString(R.string.event_invitation_message), userName);
                holder.binding.reqTypeLabel.setText(label);
            } else if (inboxMetaData.isRequestInvitation()) {
                String label = String.format(MainActivity.mContext.getString(R.string.request_invite_message), userName);
                holder.binding.reqTypeLabel.setText(label);
            }
        }

        // Prefer fresh user details; fall back to the cached ones
        holder.binding.parentLayout.setOnClickListener(v -> MakeConnection.execute(HearoApp.getApiClient().getUserDetails(userData.getId()), new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null && user.getData() != null) {
                        openAcceptInviteDialog(inboxData, inviteData, user.getData());
                        return;
                    }
                }
                openAcceptInviteDialog(inboxData, inviteData, userData);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                openAcceptInviteDialog(inboxData, inviteData, userData);
            }
        }));

        // This replaces the long-press listener set in the holder's constructor. Returning true
        // keeps a click from following the long press.
        holder.binding.parentLayout.setOnLongClickListener(v -> {
            holder.onLongPress();
            return true;
        });

    }

    /**
     * The "offline" status always gives the offline dot. Any other status defers to isOnline(),
     * which shows online only for status "online" and away otherwise. With a null status,
     * isOnline() alone picks online or offline.
     */
    private void setUpUserStatus(UserData userData, ImageView statusView) {
        if (userData.status != null) {
            if (userData.status.equals("offline"))
                statusView.setImageResource(R.drawable.circle_user_ofline);
            else if (userData.isOnline())
                statusView.setImageResource(userData.status.equals("online") ? R.drawable.circle_user_online : R.drawable.circle_user_away);
            else
                statusView.setImageResource(R.drawable.circle_user_ofline);
        } else {
            statusView.setImageResource((!userData.isOnline()) ? R.drawable.circle_user_ofline : R.drawable.circle_user_online);
        }
    }

    private void openAcceptInviteDialog(InboxData inboxData, InviteData inviteData, UserData userData) {
        // A null id marks a user with no recorded invite. The inbox entry goes with it so the
        // dialog has the entry that was tapped.
        new InviteUserDialog(userData, (inviteData != null) ? inviteData.getId() : null, inboxData);
    }

    @Override
    public int getItemCount() {
        return inboxDataList.size();
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ItemInboxBinding binding;

        UserHolder(ItemInboxBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The default long-press handler. Binding a row that has user data replaces it with
            // one that also returns true.
            this.binding.parentLayout.setOnLongClickListener(v -> onLongPress());
        }

        private boolean onLongPress() {
            int position;
            // The position is read at press time. NO_POSITION, for a row being removed or not yet
            // laid out, still consumes the press but opens no dialog.
            position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return true;
            InboxData inboxData = inboxDataList.get(position);
            // Unlike a tap, the invite is looked up at press time, so it reflects the view model's
            // current state.
            InviteData inviteData = InviteViewModel.getInstance().getInvitedData(inboxData.userData);
            new InviteRemoveUserDialog(inboxData.userData, (inviteData != null) ? inviteData.getId() : null);
            return true;
        }
    }

    /**
     * Scales 5 dp by densityDpi over the 160 dpi baseline: at 320 dpi that gives 10 px, with any
     * fraction dropped by the cast.
     */
    private int convertDpToPixel() {
        DisplayMetrics metrics = MainActivity.mContext.getResources().getDisplayMetrics();
        return (int) (5F * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
