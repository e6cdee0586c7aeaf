/*
 * Provides one shared adapter for a grid of 40 reaction emoji, each drawn as a still PNG from the
 * assets. A self-reposting timer picks a random cell every 500 ms and notifies it with a payload,
 * and that payload bind plays the emoji's JSON animation before switching back to the still image.
 * Tapping an emoji closes the reaction panel on the video fragment. When a call with at least one
 * user is active, the tap also tracks the emoji, shows it locally through ReactionAdapter and
 * sends it through the inbox fragment.
 */
package live.hearo.Adapter;

import android.animation.Animator;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import live.hearo.Activity.MainActivity;
import live.hearo.Audio.HearoCall;
import live.hearo.Fragments.TabFragment;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Prefs.Tracking;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemEmojiBinding;

import stadium.voice.Voice;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.Holder> {

    /**
     * Created lazily by getInstance. The null check has no locking, so it relies on being called
     * from a single thread.
     */
    private static EmojiAdapter emojiAdapter;

    /**
     * Each name is the base of two asset paths: reaction_png/<name>_64_00000.png for the still
     * image and reaction_anim/<name>.json for the animation. Adapter positions index directly into
     * this array.
     */
    private final String[] emoji = new String[]{
            "serious_face_with_symbols_covering_mouth",
            "sleeping_face",
            "face_with_open_mouth_vomiting",
            "face_screaming_in_fear",
            "exploding_head",
            "party_face",
            "loudly_crying_face",
            "face_with_rolling_eyes",
            "beaming_face_with_smiling_eyes",
            "bottle_with_popping_cork",
            "clapping_hands",
            "cold_face",
            "crying_face",
            "face_throwing_a_kiss",
            "face_with_monocle",
            "flexed_biceps",
            "flushed_face",
            "heart_eyes",
            "hot_face",
            "hugging_face",
            "man_shrugging",
            "money_mouth_face",
            "pile_of_poo",
            "see_no_evil_monkey",
            "smiling_face_with_halo",
            "smiling_face_with_horns",
            "smiling_face_with_sunglasses",
            "sparkles",
            "sparkling_heart",
            "tears_of_joy",
            "thumbs_down_sign",
            "thumbs_up_sign",
            "triumph_face",
            "waving_hand_sign",
            "weary_face",
            "woman_shrugging",
            "woozy_face",
            "zany_face",
            "zipper_mouth_face",
            "confetti_ball"
    };

    public static EmojiAdapter getInstance() {
        if (emojiAdapter == null) {
            emojiAdapter = new EmojiAdapter();
            // The random-animation loop is started here, right after the single instance is first
            // created.
            emojiAdapter.setUpAnimation();
        }
        return emojiAdapter;
    }

    @Override
    public int getItemCount() {
        return emoji.length;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemEmojiBinding binding = ItemEmojiBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(binding);
    }

    /**
     * RecyclerView binds through the payload overload below. A full bind arrives there with an
     * empty payload list.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Binding is done in the payload variant below
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // A transparent placeholder and error image leave the cell blank, rather than showing
        // another emoji, while the asset loads or if it is missing.
        ColorDrawable errorDrawable = new ColorDrawable(MainActivity.mContext.getResources().getColor(R.color.transparent));
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(errorDrawable)
                .error(errorDrawable);

        String path = "file:///android_asset/reaction_png/" + emoji[position] + "_64_00000.png";
        Glide.with(MainActivity.mContext)
                .load(path)
                .apply(requestOptions)
                .into(holder.binding.imageView);
        // Each bind first resets the cell to the still image. A full rebind therefore never keeps
        // showing an animation from the emoji this holder showed before.
        holder.binding.imageView.setVisibility(View.VISIBLE);
        holder.binding.reactionView.setVisibility(View.GONE);

        // A non-empty payload list marks a partial update from setUpAnimation, which is the only
        // case that plays the animation.
        if (payloads.size() > 0) {
            holder.binding.reactionView.setAnimation("reaction_anim/" + emoji[position] + ".json");
            // The old listener is removed before a new one is added, so repeated animations on a
            // recycled holder do not pile up listeners that all fire at the end.
            holder.binding.reactionView.removeAllAnimatorListeners();
            holder.binding.reactionView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation finishes, the cell swaps back to the still PNG.
                    holder.binding.reactionView.setVisibility(View.GONE);
                    holder.binding.imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            holder.binding.reactionView.playAnimation();
            holder.binding.reactionView.setVisibility(View.VISIBLE);
            holder.binding.imageView.setVisibility(View.GONE);
        } else {
            // A full rebind cancels any animation still running on this reused view, for example
            // one started for the emoji this holder showed before.
            if (holder.binding.reactionView.isAnimating()) {
                holder.binding.reactionView.cancelAnimation();
            }
        }
    }

    /**
     * This is an inner class so that submit can read the emoji array through EmojiAdapter.this.
     */
    class Holder extends RecyclerView.ViewHolder {

        public ItemEmojiBinding binding;

        Holder(ItemEmojiBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The listener is set once per holder. The emoji is resolved at tap time from the
            // current binding position.
            binding.emojiTextview.setOnClickListener(view -> submit());
        }

        /**
         * The reaction panel closes on every tap. The emoji is sent only when the voice object and
         * the user list exist, at least one user is present and the holder is still bound. It is
         * then tracked, echoed locally under the user's own name, and sent through the inbox
         * fragment if a TabFragment exists.
         */
        private void submit() {
            VideoDisplayFragment videoFragment = HearoUtils.getVideoFragment();
            if (videoFragment != null) {
                videoFragment.showReactionLayout(false);
            }
            Voice voice = HearoCall.getVoice();
            Voice.Users users = HearoCall.getUser();
            int pos = getBindingAdapterPosition();
            if (voice != null && users != null && users.userCount() > 0 && pos != RecyclerView.NO_POSITION) {
                String emoji = EmojiAdapter.this.emoji[pos];
                Tracking.playedEmoji(emoji);
                ReactionAdapter.getInstance().onReaction(UserPrefs.getMyUserName(), emoji);
                TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
                if (tabFragment != null) {
                    tabFragment.inboxFragment.sendEmoji(emoji);
                }
            }
        }

    }

    public void setUpAnimation() {
        // A Handler built with no Looper uses the calling thread's looper, so this must run on a
        // thread that has one.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // nextInt(emoji.length) returns 0 to 39, which is always a valid position.
                int index = random.nextInt(emoji.length);
                List<Object> payloads = new ArrayList<>();
                // The entry's content is never read. It only makes the payload non-empty, which is
                // what onBindViewHolder checks.
                payloads.add("");
                notifyItemChanged(index, payloads);
                // The runnable re-posts itself, so one random cell animates every 500 ms for as
                // long as the looper runs. The Handler is local, so nothing outside can remove the
                // callback.
                handler.postDelayed(this, 500);
            }
        });
    }

}
