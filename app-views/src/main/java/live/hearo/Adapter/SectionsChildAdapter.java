/*
 * Renders one section's items as fixed-size tiles. Each tile has a thumbnail, an optional red
 * progress bar showing the watch position, optional channel and name captions, and a play marker
 * on the current item. Tile size and image scaling come from the section's metadata and are set
 * once per holder, because they are the same for every item in the section. Tapping a tile builds
 * event data from the item's url, name and thumbnail, and hands it to TvUrlHandler when that data
 * is not null.
 */
package live.hearo.Adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.event.EventData;
import live.hearo.Model.sections.SectionsMetaData;
import live.hearo.Model.sections.SectionsThumbData;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.ItemSectionsChildBinding;

public class SectionsChildAdapter extends RecyclerView.Adapter<SectionsChildAdapter.ItemHolder> {

    /**
     * Backs the adapter: each position indexes straight into getItems(), so the item list must
     * only change size together with a RecyclerView notify call.
     */
    private final SectionsMetaData mSectionsMetaData;

    SectionsChildAdapter(SectionsMetaData sectionsMetaData) {
        mSectionsMetaData = sectionsMetaData;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemSectionsChildBinding binding = ItemSectionsChildBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {

        SectionsThumbData data = mSectionsMetaData.getItems().get(position);
        holder.binding.playImage.setVisibility(data.isCurrent() ? View.VISIBLE : View.GONE);
        // An offset of -1 means the item has no watch position, and the bar is hidden. Any other
        // offset is drawn against the duration: offset 30 with duration 120 fills a quarter of the
        // bar.
        if (data.getOffset() != -1) {

            holder.binding.seekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            holder.binding.seekBar.getThumb().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

            holder.binding.seekBar.setPadding(0, 0, 0, 0);

            // mutate() gives this thumb its own drawable state, so hiding it with alpha 0 does not
            // reach other drawables that share the same resource.
            holder.binding.seekBar.getThumb().mutate().setAlpha(0);

            holder.binding.seekBar.setMax(data.getDuration());
            holder.binding.seekBar.setProgress(data.getOffset());

            holder.binding.seekBar.setVisibility(View.VISIBLE);
        } else {
            holder.binding.seekBar.setVisibility(View.GONE);
        }

        // Both branches set the image, so a recycled tile never keeps the previous item's picture.
        // Clearing first cancels any pending Glide load into this view, so the load cannot later
        // overwrite the placeholder.
        if (data.getThumbnail() != null)
            Glide.with(MainActivity.mContext).load(data.getThumbnail()).into(holder.binding.eventImage);
        else {
            Glide.with(MainActivity.mContext).clear(holder.binding.eventImage);
            holder.binding.eventImage.setImageResource(R.drawable.event_temp_image);
        }
        holder.binding.parentLayout.setOnClickListener(v -> {
            // Uses the item captured at bind time. A null result opens nothing.
            EventData eventData = PartyDataRetriver.getVideoEventData(data.getUrl(), data.getName(), data.getThumbnail());
            if (eventData != null) new TvUrlHandler(eventData);
        });

        // Visibility is set on both branches so recycled tiles don't keep another item's caption
        // state. Poster-flagged thumbnails show no captions.
        if (!data.isThumbnailIsPoster()) {
            holder.binding.infoLayout.setVisibility(View.VISIBLE);
            holder.binding.channel.setText(data.getChannel());
            holder.binding.name.setText(data.getName());
        } else holder.binding.infoLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mSectionsMetaData.getItems().size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ItemSectionsChildBinding binding;

        ItemHolder(ItemSectionsChildBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The progress bar is display-only
            this.binding.seekBar.setOnTouchListener((v, event) -> true);

            // Sizing reads only section-level metadata, so it runs once per holder here rather
            // than on every bind.
            if (mSectionsMetaData.isAspectFit())
                binding.eventImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else
                binding.eventImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Height in dp is 140 by default, 160 for type "large" and 100 for "small". Width is
            // height times aspect: "small" with aspect 1.5 gives 150 by 100 dp before the
            // conversion to pixels.
            int dpValue = 140;

            if (mSectionsMetaData.getType() != null) {
                if (mSectionsMetaData.getType().equals("large"))
                    dpValue = 160;
                else if (mSectionsMetaData.getType().equals("small"))
                    dpValue = 100;
            }

            double width = dpValue * mSectionsMetaData.getAspect();
            binding.parentLayout.getLayoutParams().width = (int) HearoUtils.DpToPx((float) width);
            binding.parentLayout.getLayoutParams().height = (int) HearoUtils.DpToPx(dpValue);
            // The layout params were changed in place, and that takes effect only after a new
            // layout pass.
            binding.parentLayout.requestLayout();
        }
    }
}
