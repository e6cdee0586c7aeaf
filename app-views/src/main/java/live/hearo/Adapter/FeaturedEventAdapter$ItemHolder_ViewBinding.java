/*
 * Wires one featured-event row to its holder. The constructor stores the image and two text views
 * into the holder's fields, then puts a debounced click listener on the row's parent layout that
 * calls the holder's click method. unbind undoes both steps and can run only once.
 */
package live.hearo.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class FeaturedEventAdapter$ItemHolder_ViewBinding implements Unbinder {
  private FeaturedEventAdapter.ItemHolder target;

  /**
   * Kept so unbind can detach the listener from the same view it was attached to.
   */
  private View view7f0a0255;

  public FeaturedEventAdapter$ItemHolder_ViewBinding(final FeaturedEventAdapter.ItemHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a bad
    // layout fails at bind time.
    target.eventImage = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'eventImage'", ImageView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    target.videoName = Utils.findRequiredViewAsType(source, R.id.video_name, "field 'videoName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.parent_layout, "method 'click'");
    view7f0a0255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click();
      }
    });
  }

  @Override
  public void unbind() {
    FeaturedEventAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventImage = null;
    target.eventName = null;
    target.videoName = null;

    view7f0a0255.setOnClickListener(null);
    view7f0a0255 = null;
  }
}
