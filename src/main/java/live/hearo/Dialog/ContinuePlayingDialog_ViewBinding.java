/*
 * Stores the description text view of a ContinuePlayingDialog in watchDescription and connects the
 * continue button to continueButtonClick. unbind clears the field and the listener, and throws
 * IllegalStateException if called twice.
 */
package live.hearo.Dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class ContinuePlayingDialog_ViewBinding implements Unbinder {
  private ContinuePlayingDialog target;

  private View view7f0a00b5;

  public ContinuePlayingDialog_ViewBinding(ContinuePlayingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContinuePlayingDialog_ViewBinding(final ContinuePlayingDialog target, View source) {
    this.target = target;

    View view;
    target.watchDescription = Utils.findRequiredViewAsType(source, R.id.watchDescription, "field 'watchDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.continueButton, "method 'continueButtonClick'");
    view7f0a00b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContinuePlayingDialog target = this.target;
    // Copying target to a local before clearing the field lets the same object's view field be set
    // to null afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.watchDescription = null;

    view7f0a00b5.setOnClickListener(null);
    view7f0a00b5 = null;
  }
}
