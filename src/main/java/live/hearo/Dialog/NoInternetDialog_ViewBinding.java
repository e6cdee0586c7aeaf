/*
 * Connects the OK button of a NoInternetDialog to okClick through a debounced listener, which
 * ignores a tap that comes too soon after the previous one. unbind detaches it and throws if it
 * has already run.
 */
package live.hearo.Dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class NoInternetDialog_ViewBinding implements Unbinder {
  private NoInternetDialog target;

  private View view7f0a0240;

  public NoInternetDialog_ViewBinding(NoInternetDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public NoInternetDialog_ViewBinding(final NoInternetDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'okClick'");
    view7f0a0240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops the reference to the dialog that the listener holds through the
    // captured target.
    view7f0a0240.setOnClickListener(null);
    view7f0a0240 = null;
  }
}
