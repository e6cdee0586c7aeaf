/*
 * Connects the report and block views of an EventMenuDialog to reportUser and blockUser, each
 * through its own debounced listener. No view is stored in the dialog's fields, so unbind only
 * clears the target and detaches both listeners.
 */
package live.hearo.Dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class EventMenuDialog_ViewBinding implements Unbinder {
  private EventMenuDialog target;

  private View view7f0a029a;

  private View view7f0a0072;

  public EventMenuDialog_ViewBinding(EventMenuDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public EventMenuDialog_ViewBinding(final EventMenuDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.report, "method 'reportUser'");
    view7f0a029a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportUser();
      }
    });
    // The local view variable is reused for the second lookup; the first view stays in its own
    // field for unbind.
    view = Utils.findRequiredView(source, R.id.block, "method 'blockUser'");
    view7f0a0072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blockUser();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a029a.setOnClickListener(null);
    view7f0a029a = null;
    view7f0a0072.setOnClickListener(null);
    view7f0a0072 = null;
  }
}
