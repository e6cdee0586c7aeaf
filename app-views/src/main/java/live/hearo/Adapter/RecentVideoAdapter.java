/*
 * Shows the user's watch history. Each row gets a title (the stored name, or a label derived from
 * the URL), a channel and a thumbnail (the stored one, or one derived from the URL). Tapping a row
 * builds an EventData from the entry, hands it to a new TvUrlHandler, then closes the settings and
 * recent-video screens if they exist. removeItem deletes the entry on the server by its URL and
 * drops the row immediately.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Fragments.RecentVideoFragment;
import live.hearo.Fragments.SettingsFragment;
import live.hearo.Model.event.EventData;
import live.hearo.Model.user.WatchHistory;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemRecentVideoBinding;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentVideoAdapter extends RecyclerView.Adapter<RecentVideoAdapter.ItemHolder> {

    private final List<WatchHistory> watchHistoriesList;

    public RecentVideoAdapter(List<WatchHistory> watchHistoriesList) {
        this.watchHistoriesList = watchHistoriesList;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemRecentVideoBinding videoBinding = ItemRecentVideoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemHolder(videoBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(watchHistoriesList.get(position));
    }

    public void removeItem(int position) {
        // The URL is read before the entry is removed from the list. Both callbacks are empty, so
        // the row goes even if the server delete fails.
        MakeConnection.execute(HearoApp.getApiClient().deleteWatchHistory(watchHistoriesList.get(position).getUrl()), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
        watchHistoriesList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound or clicked in that case.
        return watchHistoriesList != null ? watchHistoriesList.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public ItemRecentVideoBinding binding;

        ItemHolder(ItemRecentVideoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void bind(WatchHistory watchHistory) {
            if (watchHistory.getName() != null) {
                binding.videoName.setText(watchHistory.getName());
            } else {
                binding.videoName.setText(getDomainName(watchHistory.getUrl()));
            }
            if (watchHistory.getChannel() != null)
                binding.videoChannel.setText(watchHistory.getChannel());
            else
                binding.videoChannel.setText("");

            String thumbnail = watchHistory.getThumbnail();
            // An SVG thumbnail is treated the same as a missing one and replaced with an image
            // derived from the URL.
            if (thumbnail == null || thumbnail.contains(".svg")) {
                thumbnail = getThumbNail(watchHistory.getUrl());
            }
            if (thumbnail != null) {
                Drawable errorDrawable = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.event_temp_image);
                RequestOptions requestOptions = new RequestOptions()
                        .error(errorDrawable)
                        .placeholder(errorDrawable);
                Glide.with(MainActivity.mContext)
                        .load(thumbnail)
                        .apply(requestOptions)
                        .into(binding.videoImage);
            } else {
                // The pending Glide request is cleared before the default image is set, so a late
                // load started for this recycled view's previous row cannot overwrite it.
                Glide.with(MainActivity.mContext).clear(binding.videoImage);
                binding.videoImage.setImageResource(R.drawable.event_temp_image);
            }
            binding.parentLayout.setOnClickListener(view -> click());
        }

        void click() {
            // If the holder is no longer bound there is no row to open, so the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            WatchHistory watchHistory = watchHistoriesList.get(getAdapterPosition());
            // This passes the stored thumbnail, not the URL-derived one shown in the row. A null
            // result makes the tap do nothing.
            EventData eventData = PartyDataRetriver.getVideoEventData(watchHistory.getUrl(), watchHistory.getName(), watchHistory.getThumbnail());
            if (eventData != null) {
                RecentVideoFragment videoFragment = HearoUtils.getExistingFragment(RecentVideoFragment.class);
                // The handler is constructed only for what its constructor does, and the instance
                // is not kept.
                new TvUrlHandler(eventData);
                SettingsFragment settingsFragment = HearoUtils.getExistingFragment(SettingsFragment.class);
                if (settingsFragment != null) {
                    settingsFragment.backButtonClick();
                }
                if (videoFragment != null) {
                    videoFragment.closeClick();
                }
            }
        }

    }

    private String getDomainName(String url) {
        if (url != null) {
            if (url.contains("youtube")) return "Youtube";
            if (url.contains("twitch")) return "Twitch";
            if (url.contains("vimeo")) return "Vimeo";
            if (url.contains("mixer")) return "Mixer";
            try {
                URI uri = new URI(url);
                String domain = uri.getHost();
                return domain.startsWith("www.") ? domain.substring(4) : domain;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private String getThumbNail(String url) {
        if (url != null) {
            if (url.contains("youtube")) {
                String patern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*";
                Matcher matcher = Pattern.compile(patern).matcher(url);
                String yt_img_url = null;
                if (matcher.find()) {
                    yt_img_url = "https://img.youtube.com/vi/" + matcher.group() + "/0.jpg";
                }
                return yt_img_url == null ? "file:///android_asset/event_img/youtube.png" : yt_img_url;
            }
            if (url.contains("twitch")) return "file:///android_asset/event_img/twitch.png";
            if (url.contains("vimeo")) return "file:///android_asset/event_img/vimeo.png";
            if (url.contains("mixer")) return "file:///android_asset/event_img/mixer.png";
        }
        return null;
    }

}
