/*
 * Shows a list of users as RecyclerView rows, each with an avatar, the username without its tag, a
 * presence dot and an invited marker. onCreateViewHolder inflates an ItemInviteUserBinding row.
 * onBindViewHolder passes the user at that position to UserHolder.bind and sets a tap handler that
 * forwards the same user to eventListener. Binding reads invite state from the InviteViewModel
 * singleton and loads images with MainActivity.mContext, so that context must be set before any
 * row is bound. The list is kept by reference, so a caller that changes it has to notify the
 * adapter.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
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
import live.hearo.Model.user.UserData;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemInviteUserBinding;
import live.hearo.handler.EventListener;
import live.hearo.viewmodel.InviteViewModel;

public class MentionUserAdapter extends RecyclerView.Adapter<MentionUserAdapter.UserHolder> {


    public boolean clickable = true;
    private final List<UserData> userDataList;
    /**
     * Optional; while it is null, taps on rows do nothing. It is read when the tap happens, so a
     * listener assigned after binding still gets the taps.
     */
    public EventListener eventListener;

    public MentionUserAdapter(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemInviteUserBinding binding = ItemInviteUserBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        return new UserHolder(binding);
    }

    @Override
    public void onBindViewHolder(UserHolder userHolder, int i) {
        // The position indexes the shared list directly, so the list must not shrink between
        // getItemCount and binding, or get throws.
        final UserData user = userDataList.get(i);
        userHolder.bind(user);
        // The listener is set again on every bind because holders are recycled; the lambda
        // captures this row's user, so a reused holder never reports the user it showed before.
        userHolder.itemView.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onEvent(user);
            }
        });
    }


    @Override
    public int getItemCount() {
        return userDataList.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        ItemInviteUserBinding binding;

        UserHolder(ItemInviteUserBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Hidden once, when the holder is created; bind never makes it visible again, so it
            // stays gone across recycling.
            binding.eventName.setVisibility(View.GONE);
        }

        private void bind(UserData user) {

            // A user counts as invited when getInvitedData returns non-null, which gives a 5dp
            // border converted to pixels plus the marker; the else branch resets both because a
            // recycled holder may still show a previous invite.
            if (InviteViewModel.getInstance().getInvitedData(user) != null) {
                binding.userImage.setBorderWidth((int) HearoUtils.DpToPx(5));
                binding.invitedView.setVisibility(View.VISIBLE);
            } else {
                binding.userImage.setBorderWidth(0);
                // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
                // shift between invited and uninvited users.
                binding.invitedView.setVisibility(View.INVISIBLE);
            }
            Drawable placeholder = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_black);
            // The same drawable serves as placeholder and error image, so a null, missing or
            // failed avatar URL falls back to the default avatar.
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholder).error(placeholder);

            Glide.with(MainActivity.mContext).load(user.getAvatarUrl()).apply(requestOptions).into(binding.userImage);

            binding.userName.setText(HearoUtils.getUserWithoutTag(user.getUsername()));
            setUpUserStatus(user, binding.userStatus);

        }

        /**
         * Picks the dot from status and isOnline(): null status uses isOnline alone; "offline"
         * always gives the offline dot; any other status shows offline when isOnline is false, and
         * otherwise "online" gives the online dot while any other string, e.g. "busy", gives the
         * away dot.
         */
        private void setUpUserStatus(UserData user, ImageView userIcon) {
            if (user.status == null) {
                userIcon.setImageResource(user.isOnline() ? R.drawable.circle_user_online : R.drawable.circle_user_ofline);
            } else {
                if (user.status.equals("offline")) {
                    userIcon.setImageResource(R.drawable.circle_user_ofline);
                } else {
                    if (user.isOnline()) {
                        int status = user.status.equals("online") ? R.drawable.circle_user_online : R.drawable.circle_user_away;
                        userIcon.setImageResource(status);
                    } else {
                        userIcon.setImageResource(R.drawable.circle_user_ofline);
                    }
                }
            }
        }
    }
}
