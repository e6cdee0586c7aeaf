/*
 * Shows a list of event records as cards in a RecyclerView. Each card shows the video's channel,
 * the video name and a picture loaded with Glide. A tap on a card looks up the video event for
 * that row and constructs a TvUrlHandler with it. The constructor keeps the caller's list
 * reference rather than a copy, so changes to that list need the usual RecyclerView notify calls
 * before they show.
 */
package live.hearo.Adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.event.EventData;
import live.hearo.R;

public class FeaturedEventAdapter extends RecyclerView.Adapter<FeaturedEventAdapter.ItemHolder> {

	private final List<EventData> mEventData;

	FeaturedEventAdapter(List<EventData> eventData) {
		mEventData = eventData;
	}

	/**
	 * Inner, not static, so click can read the adapter's list; ButterKnife.bind fills the
	 * annotated fields and hooks click to the parent layout.
	 */
	class ItemHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.event_image)    ImageView eventImage;
		@BindView(R.id.event_name)     TextView eventName;
		@BindView(R.id.video_name)     TextView videoName;


		ItemHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@OnClick(R.id.parent_layout) void click() {
			// The position is NO_POSITION (-1) while the item is being removed or before layout;
			// indexing the list with it would throw, so the tap is ignored.
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION)
				return;
			// Only a non-null result is passed on; when getVideoEventData returns null the tap
			// does nothing.
			EventData eventData = PartyDataRetriver.getVideoEventData(mEventData.get(position));
			if (eventData != null)
				new TvUrlHandler(eventData);
		}
	}

	@Override
	public FeaturedEventAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view    = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_event, parent, false);
		return new ItemHolder(view);
	}

	@Override
	public void onBindViewHolder(FeaturedEventAdapter.ItemHolder holder, int position) {

		EventData eventData = mEventData.get(position);

		String name         = eventData.getVideo().getChannel();
		String videoName    = eventData.getVideo().getName();
		String avatar       = null;
		String thumbnail    = null;

		// Blank or whitespace-only text hides the view with GONE. Setting VISIBLE in the other
		// branch matters because a recycled holder may have been hidden for an earlier row.
		if (name != null && name.trim().length() > 0) {
			holder.eventName.setVisibility(View.VISIBLE);
			holder.eventName.setText(name);
		} else {
			holder.eventName.setVisibility(View.GONE);
		}
		if (videoName != null && videoName.trim().length() > 0) {
			holder.videoName.setVisibility(View.VISIBLE);
			holder.videoName.setText(videoName);
		} else {
			holder.videoName.setVisibility(View.GONE);
		}
		// At most one of thumbnail and avatar is set: a thumbnail wins, and the avatar is used
		// only when the thumbnail is null.
		if (eventData.getVideo().getThumbnail() != null)
			thumbnail = eventData.getVideo().getThumbnail();
		else if (eventData.getVideo().getAvatar() != null)
			avatar = eventData.getVideo().getAvatar();

		// The image URL carries size placeholders that are filled in here
		if (avatar != null) {
			// For example, a URL ending in img-{width}x{height}.jpg becomes img-250x150.jpg; every
			// occurrence of the token is replaced, and a URL without it loads unchanged.
			String url = avatar.replace("{width}x{height}", "250x150");
			Drawable d  = MainActivity.mContext.getDrawable(R.drawable.event_temp_image);
			RequestOptions requestOptions = new RequestOptions()
					.error(d)
					.placeholder(d);
			Glide.with(MainActivity.mContext).load(url).apply(requestOptions).into(holder.eventImage);
		} else if (thumbnail != null) {
			String url = thumbnail.replace("{width}x{height}", "250x150");
			Drawable d  = MainActivity.mContext.getDrawable(R.drawable.event_temp_image);
			RequestOptions requestOptions = new RequestOptions()
					.error(d)
					.placeholder(d);
			Glide.with(MainActivity.mContext).load(url).apply(requestOptions).into(holder.eventImage);
		} else {
			// Clearing the Glide request first keeps a load started for an earlier row from
			// landing on this recycled view after the fallback image is set.
			Glide.with(MainActivity.mContext).clear(holder.eventImage);
			holder.eventImage.setImageResource(R.drawable.event_temp_image);
		}
	}

	/**
	 * Returns the same list the adapter reads, so changes to it change what is shown.
	 */
	public List<EventData> getEventData() {
		return mEventData;
	}

	@Override
	public int getItemCount() {
		return mEventData.size();
	}
}
