/*
 * Shows the people in the current voice call as a list of cells: the local user first, then each
 * other participant, then an invite cell at the end. When no call is connected, only the invite
 * cell is shown. Each refresh copies the list of voice user ids from ListUtil; EventBus events
 * from the voice layer trigger these refreshes through refreshAdapter. Each cell runs an endlessly
 * repeating ValueAnimator whose update callback re-reads volume, mute state and the TabFragment
 * and video control state, then restyles the border, mic icon and text alpha. Profile data for
 * other users is fetched over Retrofit once per name and kept in mUserSavedList, keyed by voice
 * user name.
 */
package live.hearo.Adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Audio.HearoCall;
import live.hearo.Audio.PlayClip;
import live.hearo.Audio.voice.VoiceService;
import live.hearo.Dialog.DisableAudioInputDialog;
import live.hearo.Dialog.JoinedUserMenuDialog;
import live.hearo.Dialog.UserUnmuteDialog;
import live.hearo.Fragments.InAppNotificationFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.MessageEvent;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.Tracking;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.ListUtil;
import live.hearo.databinding.ItemInviteBinding;
import live.hearo.databinding.ItemUserOwnBinding;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.network.retrofit.ServiceGenerator;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stadium.voice.User;
import stadium.voice.Voice;

public class JoinedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType. Own and other user cells share one layout and differ
     * only in how their holders are set up.
     */
    private final int VIEW_TYPE_OWN_USER = 0;
    private final int VIEW_TYPE_OTHER_USER = 1;
    private final int VIEW_TYPE_INVITE = 2;
    /**
     * Id given to placeholder UserData entries created when a profile lookup does not succeed.
     * Such entries get a default avatar but never open the user menu.
     */
    private final String PC_USER = "pc_user";
    /**
     * Shared instance handed out by getInstance.
     */
    private static JoinedUserAdapter sJoinedUserAdapter = null;
    /**
     * Profile cache keyed by the voice user name. It is filled by getUserDetail and read on bind,
     * on each animator tick for the crown icon, and on clicks.
     */
    public final HashMap<String, UserData> mUserSavedList = new HashMap<>();
    /**
     * Avatar visibility chosen by setUserImageVisibility, which stores GONE as INVISIBLE.
     * getAvatarVisibility uses it only while the video fragment has video.
     */
    private int userImageVisibility = View.VISIBLE;

    /**
     * Snapshot of voice user ids taken in refreshAdapter. Index 0 is drawn as the local user, and
     * an adapter position maps straight to the same index, so other users sit at positions 1 and
     * up.
     */
    List<Long> mumbleUserList = new ArrayList<>();
    private final PrefsManager mPrefsManager;
    /**
     * Lazily creates the shared adapter on the first call and returns that same object on every
     * later call.
     */
    public static JoinedUserAdapter getInstance() {
        if (sJoinedUserAdapter != null) return sJoinedUserAdapter;
        sJoinedUserAdapter = new JoinedUserAdapter();
        return sJoinedUserAdapter;
    }
    public JoinedUserAdapter() {
        mPrefsManager = new PrefsManager();
        EventBus.getDefault().register(this);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the two user types produces an invite cell.
        if (viewType == VIEW_TYPE_OWN_USER) {
            ItemUserOwnBinding layoutBinding = ItemUserOwnBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new OwnUserHolder(layoutBinding);
        } else if (viewType == VIEW_TYPE_OTHER_USER) {
            ItemUserOwnBinding layoutBinding = ItemUserOwnBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new OtherUserHolder(layoutBinding);
        }
        else {
            ItemInviteBinding layoutBinding = ItemInviteBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new InviteHolder(layoutBinding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only invite holders may be recycled. User holders keep a running animator whose listener
        // captured a particular holder and position, so reusing them for another row would mix two
        // users' state.
        holder.setIsRecyclable(holder instanceof InviteHolder);
        // Fixes the cell to wrap its width and fill its parent's height, whatever the inflated
        // layout asked for.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // When logged out, holders are created but left unbound, so their animators never start.
        if(!mPrefsManager.isLoggedIn()) return;
        if (holder instanceof OwnUserHolder) {
            // The own cell reads mumbleUserList.get(0), so binding waits until both the voice user
            // count and the snapshot are non-empty.
            if (getMumbleUserCount() <= 0 || mumbleUserList.isEmpty()) return;
            bindData((OwnUserHolder) holder);
        } else if (holder instanceof OtherUserHolder) {
            // The snapshot can lag behind the live user count. For example, with 3 live users
            // there are 4 items, but if the snapshot holds only 2 ids, position 2 is skipped here
            // instead of indexing past the end.
            if (getMumbleUserCount() <= 0 || position >= mumbleUserList.size()) return;
            bindData((OtherUserHolder) holder, position);
        }
        else if (holder instanceof InviteHolder) {
            bindData((InviteHolder) holder);
            ((InviteHolder) holder).binding.avi.setVisibility(isCallConnected()? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Own and other-user holders are not recycled, so a detached one is never shown again
        // without a new holder and bind; its per-frame animator is stopped here.
        if (holder instanceof OwnUserHolder) {
            ((OwnUserHolder) holder).valueAnimator.cancel();
        } else if (holder instanceof OtherUserHolder) {
            ((OtherUserHolder) holder).valueAnimator.cancel();
        }
    }

    /**
     * One extra slot holds the invite cell. For example, 3 voice users give 4 items: own at 0,
     * others at 1 and 2, invite at 3. When not connected, the count is exactly 1.
     */
    @Override
    public int getItemCount() {
        return isCallConnected()? getMumbleUserCount() + 1 : 1;
    }

    /**
     * A call counts as connected only when both HearoCall handles exist and at least one user is
     * reported, so an empty session behaves like no call.
     */
    private boolean isCallConnected() {
        return HearoCall.getVoice() != null && HearoCall.getUser() != null && HearoCall.getUser().userCount() > 0;
    }

    private int getMumbleUserCount() {
        // Treats a missing user handle as zero users.
        return HearoCall.getUser() != null? HearoCall.getUser().userCount() : 0;
    }

    /**
     * The invite cell is always the last item, so rebinding only the last position refreshes it,
     * including the avi visibility set in onBindViewHolder.
     */
    public void refreshInviteButton() {
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Connected with one user gives two items: position 0 is the own cell and position 1,
        // being both the last and not 0, is the invite cell.
        if (!isCallConnected()) {
            return VIEW_TYPE_INVITE;
        }else {
            if (position == 0) return VIEW_TYPE_OWN_USER;
            else if (position == getItemCount() - 1) return VIEW_TYPE_INVITE;
            else return VIEW_TYPE_OTHER_USER;
        }
    }

    /**
     * Cell for the local user. Clicking it toggles mute and long-pressing it opens the audio input
     * dialog.
     */
    class OwnUserHolder extends RecyclerView.ViewHolder {
        ValueAnimator valueAnimator;
        ItemUserOwnBinding binding;
        @SuppressLint("ClickableViewAccessibility")
        OwnUserHolder(ItemUserOwnBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The mic indicator is always present on the own cell. Its icon is chosen on each
            // tick.
            this.binding.micOff.setVisibility(View.VISIBLE);
            this.binding.crownIcon.setVisibility(View.INVISIBLE);

            // The animator's values are never read. Its 10 ms infinitely repeating cycle only
            // serves as a steady trigger for the update listener added in bindData.
            valueAnimator = ValueAnimator.ofFloat(0, 10f);
            valueAnimator.setDuration(10L);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.binding.userImage.setOnClickListener(v -> userClick());
            this.binding.mainLayout.setOnClickListener(v -> userClick());
            // Returning false leaves the long press unconsumed, so the platform may still treat
            // the release as a click and also run userClick.
            this.binding.userImage.setOnLongClickListener(v -> {
                userLongClick();
                return false;
            });
            this.binding.mainLayout.setOnLongClickListener(v -> {
                userLongClick();
                return false;
            });
        }
        /**
         * Also reached through the long-press path. Checks run in this order: a remote mute on id
         * 0 only shows an alert, a local mute is lifted if audio permission is held, and otherwise
         * the user is muted locally. Every click vibrates, even when the snapshot is empty.
         */
        private void userClick() {
            onTouchLayout();
            Voice voice = HearoCall.getVoice();
            if (getMumbleUserCount() > 0 && !mumbleUserList.isEmpty()) {
                if(User.IsMuted(mumbleUserList.get(0))) {
                    InAppNotificationFragment.Companion.showAlertMessage();
                } else if(mPrefsManager.isLocalMute()) {
                    // Without the permission only a request is made, so the local mute and the
                    // preferences stay as they were until a later click.
                    if (MainActivity.mContext.hasAudioPermission()) {
                        if(voice != null) {
                            voice.mute(false);
                            // Audio input is re-enabled only when the preference says it was off.
                            // The preference is then set to true below, even if voice was null.
                            if(!mPrefsManager.isEnableAudioInput()) {
                                voice.enableAudioInput(true);
                            }
                        }
                        PlayClip.play(R.raw.unmute);
                        mPrefsManager.setLocalMute(false);
                        mPrefsManager.setEnableAudioInput(true);
                    } else {
                        MainActivity.mContext.requestAudioPermission();
                    }
                } else {
                    if(voice != null) voice.mute(true);
                    PlayClip.play(R.raw.mute);
                    mPrefsManager.setLocalMute(true);
                }
            }
            Vibrator vb = (Vibrator) MainActivity.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vb.vibrate(10L);
        }

        /**
         * Shows the video controls first, like every cell touch, then constructs the audio input
         * dialog.
         */
        private void userLongClick() {
            onTouchLayout();
            new DisableAudioInputDialog();
        }
    }

    /**
     * Cell for a remote participant. Its avatar may need a network lookup, and a click opens the
     * user menu.
     */
    class OtherUserHolder extends RecyclerView.ViewHolder {
        ValueAnimator valueAnimator;
        ItemUserOwnBinding binding;
        /**
         * Allows only one profile request at a time per holder. It is cleared before a request and
         * set back to true only by that request's onFailure.
         */
        boolean gettingIdflag = true;
        private OtherUserHolder(ItemUserOwnBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.crownIcon.setVisibility(View.INVISIBLE);
            this.binding.micOff.setVisibility(View.GONE);
            valueAnimator = ValueAnimator.ofFloat(0, 10f);
            valueAnimator.setDuration(10L);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.binding.userImage.setOnClickListener(v -> userClick());
            this.binding.mainLayout.setOnClickListener(v -> userClick());
        }

        void userClick() {
            onTouchLayout();
            // getAdapterPosition is -1 for an unbound holder and 0 for the own cell, so requiring
            // pos > 0 rejects both.
            int pos = getAdapterPosition();
            if(HearoCall.getUser() != null) {
                if (pos > 0 && pos < mumbleUserList.size()) {
                    String username = User.Name(mumbleUserList.get(pos));
                    UserData user = mUserSavedList.get(username);
                    // Users with no cached profile, and placeholder entries, open no menu.
                    if (user != null && !user.getId().equals(PC_USER)) {
                        new JoinedUserMenuDialog(user, mumbleUserList.get(pos));
                    }
                }
            }
        }

    }

    /**
     * Trailing cell that triggers the invite flow. Its animator only adjusts layout and
     * visibility.
     */
    class InviteHolder extends RecyclerView.ViewHolder {
        ValueAnimator valueAnimator;
        ItemInviteBinding binding;
        private InviteHolder(ItemInviteBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            valueAnimator = ValueAnimator.ofFloat(0, 10f);
            valueAnimator.setDuration(10L);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

            this.binding.userImage.setOnClickListener(v -> userClick());
        }
        private void userClick() {
            TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
            // Clicks do nothing until a call is connected and the TabFragment exists.
            if(tabFragment == null || !isCallConnected()) return;
            tabFragment.inviteButtonClick();
        }
    }

    // Maps the raw voice volume onto a logarithmic scale.
    private float getUserVolume(float volume) {
        // For example, volume 35 gives log2(35/5 + 1) = log2(8) = 3, volume 5 gives 1, and volume
        // 0 gives 0.
        return (float) log2((volume / 5) + 1);
    }

    private double log2(float value) {
        // Base-2 logarithm by change of base. Inputs of 1 or more give results of 0 or more.
        return Math.log(value) / Math.log(2);
    }

    /**
     * Sends a join tracking event with the current user count and a flag for whether the local
     * user owns the event. It returns without tracking when the TabFragment, the connection, the
     * event data or its owner is missing.
     */
    private void updateEvent() {
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        if(tabFragment == null || !isCallConnected() || JoinedEventViewModel.getEventData() == null || JoinedEventViewModel.getEventData().getOwner() == null) return;
        int userCount = getMumbleUserCount();
        boolean isPartyOwnerOpened = JoinedEventViewModel.getEventData().getOwner().equals(UserPrefs.getMyUserId());
        Tracking.userJoinedParty(userCount, isPartyOwnerOpened);
    }

    public void refreshAdapter() {
        // The snapshot must be replaced before the notify calls below, because the rebinds and
        // tick listeners they trigger index into it.
        mumbleUserList = ListUtil.INSTANCE.getMumbleUserList();
        ReactionAdapter.getInstance().notifyDataSetChanged();
        notifyDataSetChanged();
        // After the data changes, the video and tab fragments are asked to refresh their
        // scrolling.
        VideoDisplayFragment videoDisplayFragment = HearoUtils.getVideoFragment();
        if(videoDisplayFragment != null) {
            videoDisplayFragment.scrollRefresh();
        }
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        if(tabFragment != null) {
            tabFragment.scrollRefresh();
        }
    }

    /**
     * Runs on the main thread because it updates views. Additions and updates are also tracked,
     * removals only refresh, and any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(MessageEvent event) {
        if(event.getMessage().equals("user_update")) {
            refreshAdapter();
            updateEvent();
        } else if (event.getMessage().equals("user_removed")) {
            refreshAdapter();
        } else if (event.getMessage().equals("user_add")) {
            refreshAdapter();
            updateEvent();
        }
    }

    /**
     * Runs on the main thread. Only mute-change events (type 2) are handled; all other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTalkStateChanged(VoiceService.MumbleUser event) {
        int type = event.getType();
        if (type == 2) { // mute changed.
            refreshAdapter();
            Voice voice = HearoCall.getVoice();
            if(voice != null) {
                String name = User.Name(event.getUser());
                boolean isMuted = User.IsMuted(event.getUser());
                // Only a change to the local user's own mute state alters audio. A remote mute is
                // forced into local mute, while a remote unmute shows a dialog instead of unmuting
                // automatically.
                if(name.equals(UserPrefs.getMyUserName())) {
                    if(isMuted) {
                        voice.mute(true);
                        mPrefsManager.setLocalMute(true);
                    } else {
                        new UserUnmuteDialog();
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds the local user's cell. It pushes the stored local-mute preference into the voice
     * handle, then starts the per-frame listener that styles the cell.
     */
    private void bindData(OwnUserHolder holder) {
        Voice voice = HearoCall.getVoice();
        if(voice != null) {
            voice.mute(mPrefsManager.isLocalMute());
        }
        holder.valueAnimator.addUpdateListener(animation -> {
            // Once logged out or disconnected, the tick stops its own animator. A later bind
            // starts it again.
            if (!mPrefsManager.isLoggedIn() || !isCallConnected()) {
                holder.valueAnimator.cancel();
            } else {
                holder.binding.avatarLayout.setVisibility(getAvatarVisibility());

                setCrownIconVisibilty(UserPrefs.getMyUserData(), holder.binding.crownIcon);

                if (getMumbleUserCount() > 0 && !mumbleUserList.isEmpty()) {
                    long userId = mumbleUserList.get(0);
                    boolean isRemoteMute = User.IsMuted(userId);
                    float userVolume = getUserVolume(User.Volume(userId));
                    setUserNameVisibility(userVolume, holder.binding.userName);
                    setUserPinVisibility(userVolume, holder.binding.pinNumber);
                    // Red text only appears when the avatar is hidden and either kind of mute
                    // applies. Its alpha then follows whether the controls are visible, not the
                    // speaking volume.
                    if (getAvatarVisibility() == View.INVISIBLE && (mPrefsManager.isLocalMute() || isRemoteMute)) {
                        if (isControlsVisible()) {
                            holder.binding.userName.setAlpha(1f);
                            holder.binding.pinNumber.setAlpha(1f);
                            holder.binding.userName.setTextColor(MainActivity.mContext.getResources().getColor(R.color.red_for_notify));
                            holder.binding.pinNumber.setTextColor(MainActivity.mContext.getResources().getColor(R.color.red_for_notify));
                        } else {
                            holder.binding.userName.setAlpha(0f);
                            holder.binding.pinNumber.setAlpha(0f);
                        }
                    } else {
                        holder.binding.userName.setTextColor(MainActivity.mContext.getResources().getColor(R.color.white));
                        holder.binding.pinNumber.setTextColor(MainActivity.mContext.getResources().getColor(R.color.dark_gray));
                    }
                    holder.binding.micOff.setVisibility(View.VISIBLE);
                    // While unmuted, the border grows with volume, for example 0.6 × 3 = 1.8 for
                    // userVolume 3. When muted, the border is cleared and the icon is mic_red for
                    // a remote mute or mic_off for a local one only.
                    if (!mPrefsManager.isLocalMute() && !isRemoteMute) {
                        holder.binding.userImage.setBorderAnimateProgress(0.6f * userVolume);
                        holder.binding.micOff.setImageResource(R.drawable.mic_on);
                    } else {
                        holder.binding.userImage.setBorderWidth(0);
                        holder.binding.micOff.setImageResource(R.drawable.mic_off);
                        holder.binding.micOff.setImageResource(isRemoteMute ? R.drawable.mic_red : R.drawable.mic_off);
                    }
                } else {
                    // An empty snapshot stops the animator, just as a disconnect does.
                    holder.valueAnimator.cancel();
                }
            }
        });

        if (!holder.valueAnimator.isRunning()) {
            holder.valueAnimator.start();
        }

        // Name and pin are both split out of the local voice user name by HearoUtils.
        String mUserName = HearoUtils.getUserWithoutTag(UserPrefs.getMyUserName());
        String pinNumber = HearoUtils.getUserPin(UserPrefs.getMyUserName());
        holder.binding.userName.setText(mUserName);
        holder.binding.pinNumber.setText(pinNumber);
        imageForPosition(holder.binding.userImage, UserPrefs.getMyUserData());
    }
    /**
     * Binds a remote participant's cell. Name and pin come from the voice user name at this
     * position, and the avatar comes from the cache or a one-time lookup.
     */
    private void bindData(OtherUserHolder holder, int position) {
        if(HearoCall.getUser() != null) {
            String userName =  User.Name(mumbleUserList.get(position));
            UserData user = mUserSavedList.get(userName);
            String mUserName = HearoUtils.getUserWithoutTag(userName);
            String pinNumber = HearoUtils.getUserPin(userName);
            holder.binding.userName.setText(mUserName);
            holder.binding.pinNumber.setText(pinNumber);
            if (user != null) {
                imageForPosition(holder.binding.userImage, user);
            } else {
                // Until the profile arrives, a white circle is shown. The lookup's
                // notifyDataSetChanged later rebinds the cell with the real avatar.
                holder.binding.userImage.setImageResource(R.drawable.circle_white);
                if(holder.gettingIdflag) {
                    holder.gettingIdflag = false;
                    getUserDetail(userName, holder);
                }
            }

            // The blocked state is worked out once here and captured by the listener, so changes
            // to the block list show only after a later bind.
            boolean isUserIdBlocked = user != null && UserPrefs.checkBlockedUserList(user.getId());

            holder.valueAnimator.addUpdateListener(animation -> {
                if (!mPrefsManager.isLoggedIn() || !isCallConnected()) {
                    holder.valueAnimator.cancel();
                } else {
                    holder.binding.avatarLayout.setVisibility(getAvatarVisibility());
                    setCrownIconVisibilty(mUserSavedList.get(userName), holder.binding.crownIcon);

                    // Each tick re-reads whatever id is at this position in the current snapshot
                    // and stops the animator if the snapshot has shrunk below it.
                    if (getMumbleUserCount() > 0 && position < mumbleUserList.size()) {
                        long uid = mumbleUserList.get(position);
                        float userVolume = getUserVolume(User.Volume(uid));

                        setUserNameVisibility(userVolume, holder.binding.userName);
                        setUserPinVisibility(userVolume, holder.binding.pinNumber);
                        boolean isMuted = User.IsMuted(uid);

                        if (getAvatarVisibility() == View.INVISIBLE && isMuted) {
                            if (isControlsVisible()) {
                                holder.binding.userName.setAlpha(1f);
                                holder.binding.pinNumber.setAlpha(1f);
                                holder.binding.userName.setTextColor(MainActivity.mContext.getResources().getColor(R.color.red_for_notify));
                                holder.binding.pinNumber.setTextColor(MainActivity.mContext.getResources().getColor(R.color.red_for_notify));
                            } else {
                                holder.binding.userName.setAlpha(0f);
                                holder.binding.pinNumber.setAlpha(0f);
                            }
                        } else {
                            holder.binding.userName.setTextColor(MainActivity.mContext.getResources().getColor(R.color.white));
                            holder.binding.pinNumber.setTextColor(MainActivity.mContext.getResources().getColor(R.color.dark_gray));
                        }

                        // A muted user has no border and a red mic. Otherwise the border follows
                        // volume and the mic is hidden. A blocked user's deny icon then overrides
                        // either choice.
                        if (isMuted) {
                            holder.binding.userImage.setBorderWidth(0);
                            holder.binding.micOff.setImageResource(R.drawable.mic_red);
                            holder.binding.micOff.setVisibility(View.VISIBLE);
                        } else {
                            holder.binding.userImage.setBorderAnimateProgress(0.6f * userVolume);
                            holder.binding.micOff.setVisibility(View.GONE);
                        }
                        if (isUserIdBlocked) {
                            holder.binding.micOff.setImageResource(R.drawable.invite_request_deny);
                            holder.binding.micOff.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.valueAnimator.cancel();
                    }
                }
            });
            if (!holder.valueAnimator.isRunning()) {
                holder.valueAnimator.start();
            }
        }
    }
    /**
     * The crown shows only when event data exists and its owner id equals this user's id. A null
     * user always hides it.
     */
    private void setCrownIconVisibilty(UserData userData, ImageView icon) {
        if (userData != null) {
            if(JoinedEventViewModel.getEventData() != null && JoinedEventViewModel.getEventData().getOwner().equals(userData.getId())){
                icon.setVisibility(View.VISIBLE);
            }else {
                icon.setVisibility(View.INVISIBLE);
            }
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Invite holders are recyclable and bound again, so old listeners are removed first to keep a
     * single tick listener per animator.
     */
    private void bindData(InviteHolder holder) {
        holder.valueAnimator.removeAllUpdateListeners();
        holder.valueAnimator.addUpdateListener(animation -> {
            // The avatar layout is reset on every tick, so the mini-window branch below can
            // collapse it and a later tick can restore it.
            holder.binding.avatarLayout.setVisibility(getAvatarVisibility());
            if (!mPrefsManager.isLoggedIn()) {
                holder.valueAnimator.cancel();
            } else {
                TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
                // A mini window or a hidden avatar counts as landscape mode, and in that mode the
                // invite image is hidden.
                boolean isLandscapeMode = (tabFragment != null && tabFragment.isMiniWindow()) || getAvatarVisibility() == View.INVISIBLE;
                boolean isShineVisibility = !isLandscapeMode;
                holder.binding.userImage.setVisibility(isShineVisibility ? View.VISIBLE : View.INVISIBLE);
                if(tabFragment != null && tabFragment.isMiniWindow() && isCallConnected()) {
                    holder.binding.parentLayout.setVisibility(View.GONE);
                    holder.binding.userName.setVisibility(View.GONE);
                    holder.binding.pinNumber.setVisibility(View.GONE);
                    holder.binding.avatarLayout.setVisibility(View.GONE);
                } else {
                    holder.binding.parentLayout.setVisibility(View.VISIBLE);
                    holder.binding.userName.setVisibility(View.VISIBLE);
                    holder.binding.pinNumber.setVisibility(View.VISIBLE);
                }
                // Volume 0 gives alpha 0 when controls are hidden. The alpha is then overwritten
                // just below anyway. The pin uses volume 1, which gives alpha 0.1 in a mini window
                // with hidden controls.
                setUserNameVisibility(0, holder.binding.userName);
                setUserPinVisibility(1, holder.binding.pinNumber);
                if (tabFragment == null || tabFragment.isMiniWindow() || !isControlsVisible()) {
                    holder.binding.userName.setAlpha(0f);
                } else {
                    holder.binding.userName.setAlpha(1f);
                }
            }
        });
        if (!holder.valueAnimator.isRunning()) {
            holder.valueAnimator.start();
        }
    }

    /**
     * Loads the avatar with Glide, using the white avatar both as the placeholder and on error. A
     * null user leaves the image unchanged.
     */
    private void imageForPosition(ImageView image, UserData user) {
        if (user != null) {
            Drawable placeHolder = ContextCompat.getDrawable(HearoApp.getAppContext(), R.drawable.user_avatar_white);
            RequestOptions options = new RequestOptions()
                    .error(placeHolder).placeholder(placeHolder);
            Glide.with(MainActivity.mContext).load(user.getAvatarUrl()).apply(options).into(image);
        }
    }

    /**
     * Looks up a profile by voice user name. On success the result is cached under the username
     * the response reports. Any other response caches a PC_USER placeholder under the requested
     * name, so the row stops fetching.
     */
    private void getUserDetail(String userName, OtherUserHolder viewHolder) {
        MakeConnection.execute(
                ServiceGenerator.getApiService().getUserDetails(userName),
                new Callback<live.hearo.Model.user.User>() {
                    @Override
                    public void onResponse(Call<live.hearo.Model.user.User> call, Response<live.hearo.Model.user.User> response) {
                        live.hearo.Model.user.User user = response.body();
                        if (user != null && user.isSuccess()) {
                            mUserSavedList.put(user.getData().getUsername(), user.getData());
                        } else {
                            // Unknown users get a placeholder entry so no further lookups are made.
                            UserData tempUserData = new UserData();
                            tempUserData.setAvatarUrl("file:///android_asset/user_avatar/user_avatar_white.png");
                            tempUserData.setId(PC_USER);
                            mUserSavedList.put(userName, tempUserData);
                        }
                        // Rebinds all cells so that rows waiting for this name pick up the avatar
                        // from the cache.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<live.hearo.Model.user.User> call, Throwable t) {
                        // Only a failed call re-arms the flag, so the next bind of this holder
                        // retries the lookup.
                        viewHolder.gettingIdflag = true;
                    }
                }
        );
    }

    /**
     * True in a mini window when the tab controls are shown, or outside a mini window when the
     * video fragment's controls are shown. It is false whenever the TabFragment is missing.
     */
    private boolean isControlsVisible() {
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        VideoDisplayFragment videoDisplayFragment = tabFragment != null? tabFragment.videoDisplayFragment : null;
        if(tabFragment != null) {
            if(tabFragment.isMiniWindow() && tabFragment.binding.tabControlLayout.getRoot().getVisibility() == View.VISIBLE) {
                return true;
            }else return videoDisplayFragment != null && videoDisplayFragment.binding.controlsLayout.getVisibility() == View.VISIBLE && !tabFragment.isMiniWindow();
        }
        return false;
    }

    /**
     * When the relevant controls are hidden, the name fades in with speaking volume, for example
     * alpha 0.3 for userVolume 3. Otherwise, or when the video fragment is missing outside a mini
     * window, the name stays fully opaque.
     */
    private void setUserNameVisibility(float userVolume, TextView userName) {
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        VideoDisplayFragment videoDisplayFragment = tabFragment != null? tabFragment.videoDisplayFragment : null;
        if(tabFragment != null) {
            if(tabFragment.isMiniWindow() && tabFragment.binding.tabControlLayout.getRoot().getVisibility() != View.VISIBLE) {
                userName.setAlpha(getTextAlpha(userVolume));
            } else if(videoDisplayFragment != null && videoDisplayFragment.binding.controlsLayout.getVisibility() != View.VISIBLE && !tabFragment.isMiniWindow()){
                userName.setAlpha(getTextAlpha(userVolume));
            } else {
                userName.setAlpha(1f);
            }
        } else{
            userName.setAlpha(1f);
        }
    }

    /**
     * The pin is shown only in a mini window. There its alpha follows volume while the tab
     * controls are hidden. Without a TabFragment it is shown fully opaque.
     */
    private void setUserPinVisibility(float userVolume, TextView pinNumber) {
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        if(tabFragment != null) {
            if(!tabFragment.isMiniWindow()){
                pinNumber.setVisibility(View.GONE);
            }else if(tabFragment.binding.tabControlLayout.getRoot().getVisibility() != View.VISIBLE) {
                pinNumber.setAlpha(getTextAlpha(userVolume));
                pinNumber.setVisibility(View.VISIBLE);
            } else {
                pinNumber.setAlpha(1f);
                pinNumber.setVisibility(View.VISIBLE);
            }
        }else{
            pinNumber.setAlpha(1f);
            pinNumber.setVisibility(View.VISIBLE);
        }
    }

    public void setUserImageVisibility(int visibility) {
        // GONE is stored as INVISIBLE, so the cell never collapses. The LiveData below still gets
        // true only for exactly VISIBLE.
        if(visibility == View.INVISIBLE || visibility == View.GONE)
            userImageVisibility = View.INVISIBLE;
        else
            userImageVisibility = visibility;
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        if(tabFragment != null){
            tabFragment.showUserAvatar.postValue(visibility == View.VISIBLE);
        }
    }

    /**
     * Without a TabFragment, a video fragment, or video content, avatars are always visible and
     * the stored choice is ignored.
     */
    public int getAvatarVisibility() {
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        if(tabFragment == null || tabFragment.videoDisplayFragment == null || !tabFragment.videoDisplayFragment.hasVideo()) {
            return View.VISIBLE;
        }else {
            return userImageVisibility;
        }
    }

    /**
     * Any touch on a user cell brings up the video controls, if a video fragment exists.
     */
    private void onTouchLayout() {
        TabFragment tabFragment = (TabFragment) HearoUtils.getExistingFragment(TabFragment.class);
        VideoDisplayFragment videoDisplayFragment = tabFragment != null? tabFragment.videoDisplayFragment : null;
        if(videoDisplayFragment != null)
            videoDisplayFragment.displayControls(true);
    }

    // Scales the volume to an alpha in [0, 1].
    private float getTextAlpha(float userVolume) {
        // For example, userVolume 3 gives 0.3 and 12 is capped at 1. Zero, negative or NaN volume
        // fails the > 0 test and gives 0.
        float alpha = userVolume > 0 ? (userVolume / 10f <= 1 ? userVolume / 10f : 1f) : 0f;
        return alpha;
    }
}
