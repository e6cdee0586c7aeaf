/*
 * Lists users as rows showing avatar, name, presence dot and an invited marker. When the user is
 * in a known event, the row also shows what they are watching, a crown for the event owner, and a
 * lock or group icon. Invite and event state are read from the shared InviteViewModel instance at
 * bind time, so a row reflects changes only once it is rebound. A tap fetches fresh user details
 * from the API and opens InviteUserDialog with the existing invite id, if any. A long press opens
 * InviteRemoveUserDialog, and the group icon adds a fragment listing the event's users.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Dialog.InviteRemoveUserDialog;
import live.hearo.Dialog.InviteUserDialog;
import live.hearo.Fragments.EventUserFragment;
import live.hearo.Model.event.EventData;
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

public class UserFriendsAdapter extends RecyclerView.Adapter<UserFriendsAdapter.UserHolder> {

    /**
     * Held as passed in. The holder's click handlers read it by adapter position, so its contents
     * must stay in step with what the RecyclerView has been notified of.
     */
    private final List<UserData> mUserData;

    public UserFriendsAdapter(List<UserData> userData) {
        mUserData = userData;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemInviteUserBinding binding = ItemInviteUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new UserHolder(binding);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, final int position) {

        final UserData userData = mUserData.get(position);

        // Invited users get a visible marker and an avatar ring of about 5 dp. Others get width 0
        // and INVISIBLE, which keeps the marker's layout space. Both branches reset state for
        // recycled rows.
        if (InviteViewModel.getInstance().getInvitedData(userData) != null) {
            holder.binding.invitedView.setVisibility(View.VISIBLE);
            holder.binding.userImage.setBorderWidth(convertDpToPixel());
        } else {
            holder.binding.userImage.setBorderWidth(0);
            holder.binding.invitedView.setVisibility(View.INVISIBLE);
        }

        Drawable defaultDrawable = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
        RequestOptions options = new RequestOptions().placeholder(defaultDrawable).error(defaultDrawable);
        Glide.with(MainActivity.mContext).load(userData.getAvatarUrl()).apply(options).into(holder.binding.userImage);

        holder.binding.userName.setText(HearoUtils.getUserWithoutTag(userData.getUsername()));
        // Cleared on every bind, and only the group-icon branch below attaches a new one, so a
        // recycled row can't keep another event's click handler.
        holder.binding.lockIcon.setOnClickListener(null);

        setUpUserStatus(userData, holder.binding.userStatus);

        // Hidden by default and shown only when the event checks below pass, so recycled rows
        // start blank.
        holder.binding.eventName.setVisibility(View.GONE);
        holder.binding.crownIcon.setVisibility(View.GONE);

        if (userData.getCurrentEventId() != null) {
            EventData eventData = InviteViewModel.getInstance().getEventData(userData);
            if (eventData != null) {

                // The crown needs at least two users in the event, and this user must be its
                // owner.
                if (eventData.getUserCount() >= 2) {
                    if (userData.getId().equals(eventData.getOwner())) {
                        holder.binding.crownIcon.setVisibility(View.VISIBLE);
                    }
                }
                // The watching text needs a video url and name and a public event. The status must
                // be absent or anything other than "offline".
                if (eventData.getVideo().getUrl() != null
                        && eventData.getVideo().getName() != null
                        && !eventData.getPrivate()
                        && (userData.status == null || !userData.status.equals("offline"))) {
                    holder.binding.eventName.setVisibility(View.VISIBLE);
                    holder.binding.eventName.setText(String.format(MainActivity.mContext.getString(R.string.watching_video_name), eventData.getVideo().getName()));
                }

                // Precedence: a private event shows the lock with no click action. Otherwise more
                // than one user shows the group icon, which opens the user list. Otherwise the
                // icon is hidden. It is also hidden when the user has no event id or the event
                // data isn't found.
                if (eventData.getPrivate()) {
                    holder.binding.lockIcon.setVisibility(View.VISIBLE);
                    holder.binding.lockIcon.setImageResource(R.drawable.lock_icon);
                } else if (eventData.getUserCount() > 1) {
                    holder.binding.lockIcon.setVisibility(View.VISIBLE);
                    holder.binding.lockIcon.setImageResource(R.drawable.ic_person_three);
                    holder.binding.lockIcon.setOnClickListener(v -> holder.onGroupIconClick(eventData));
                } else
                    holder.binding.lockIcon.setVisibility(View.GONE);
            } else
                holder.binding.lockIcon.setVisibility(View.GONE);
        } else
            holder.binding.lockIcon.setVisibility(View.GONE);
    }

    /**
     * The "offline" status always gives the offline dot. Any other status defers to isOnline(),
     * and an online user shows the online dot only for status "online", so "busy" with isOnline()
     * true shows away. A null status lets isOnline() alone choose between online and offline.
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

    @Override
    public int getItemCount() {
        return mUserData.size();
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ItemInviteUserBinding binding;

        UserHolder(ItemInviteUserBinding binding) {
            super(binding.getRoot());

            this.binding = binding;

            this.binding.parentLayout.setOnLongClickListener(v -> onLongPress());

            this.binding.parentLayout.setOnClickListener(v -> onClickItem());
        }

        void onGroupIconClick(EventData eventData) {
            EventUserFragment eventUserFragment = EventUserFragment.Companion.newInstance(eventData);
            // commitAllowingStateLoss lets the fragment be added even after the activity saved its
            // state. In that case the addition can be lost if the state is later restored.
            FragmentTransaction transaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_splash_screen, eventUserFragment, "EventUserFragment");
            transaction.commitAllowingStateLoss();
        }

        void onClickItem() {

            // The position is read at click time because rows may have moved since binding. The
            // checks skip clicks on rows being removed or beyond a list that has shrunk.
            int pos = getBindingAdapterPosition();
            if (mUserData != null && pos != RecyclerView.NO_POSITION && mUserData.size() > pos) {
                UserData userData = mUserData.get(pos);

                // Prefer fresh user details; fall back to the cached ones
                MakeConnection.execute(HearoApp.getApiClient().getUserDetails(userData.getId()), new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        // Fresh data is used only on an HTTP success with a non-null body and
                        // data. Every other response and any network failure fall back to the
                        // row's cached user, so each valid tap opens exactly one dialog.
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
                    public void onFailure(Call<User> call, Throwable t) {
                        openInviteDialog(userData);
                    }
                });
            }
        }

        private void openInviteDialog(UserData userData) {
            // The invite lookup uses whichever user object was passed, fresh or cached. A null id
            // tells the dialog no invite exists yet.
            InviteData inviteData = InviteViewModel.getInstance().getInvitedData(userData);
            if (inviteData != null)
                new InviteUserDialog(userData, inviteData.getId());
            else
                new InviteUserDialog(userData, null);
        }

        boolean onLongPress() {
            int pos = getBindingAdapterPosition();
            if (mUserData != null && pos != RecyclerView.NO_POSITION && mUserData.size() > pos) {
                UserData userData = mUserData.get(pos);
                InviteData inviteData = InviteViewModel.getInstance().getInvitedData(userData);
                // Uses the same invite lookup as a tap, so the dialog gets the existing invite id
                // or null.
                new InviteRemoveUserDialog(mUserData.get(pos), (inviteData != null) ? inviteData.getId() : null);
            }
            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger is released.
            return true;
        }
    }

    /**
     * Converts 5 dp to pixels by scaling with densityDpi over the 160 dpi baseline: at 480 dpi
     * that gives 5 × 3 = 15 px. The cast truncates fractions.
     */
    private int convertDpToPixel() {
        DisplayMetrics metrics = MainActivity.mContext.getResources().getDisplayMetrics();
        return (int) (5F * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
