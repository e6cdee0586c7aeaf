/*
 * Connects the private and continue buttons of a MakePrivateDialog to privateClick and
 * continueButton, each with its own debounced listener. No dialog fields are set, so unbind only
 * drops the target and removes both listeners.
 */
package live.hearo.Dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class MakePrivateDialog_ViewBinding implements Unbinder {
  private MakePrivateDialog target;

  private View view7f0a027a;

  private View view7f0a00b6;

  public MakePrivateDialog_ViewBinding(MakePrivateDialog target) {
    // The decor view is the search root, so both ids must be inside the dialog's content view when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MakePrivateDialog_ViewBinding(final MakePrivateDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.private_button, "method 'privateClick'");
    view7f0a027a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "method 'continueButton'");
    view7f0a00b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButton();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is checked and cleared directly, without a local copy, because no dialog fields
    // need clearing afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a027a.setOnClickListener(null);
    view7f0a027a = null;
    view7f0a00b6.setOnClickListener(null);
    view7f0a00b6 = null;
  }
}
