/*
 * Binds a LogoutDialog. The logout and register buttons are stored in fields and call logout and
 * register when clicked; the two warning texts and a divider view are stored without listeners.
 * Only the two buttons need fields in this class, because theirs are the only listeners unbind
 * must remove.
 */
package live.hearo.Dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class LogoutDialog_ViewBinding implements Unbinder {
  private LogoutDialog target;

  private View view7f0a01c7;

  private View view7f0a0292;

  public LogoutDialog_ViewBinding(LogoutDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public LogoutDialog_ViewBinding(final LogoutDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.logout_button, "field 'logoutButton' and method 'logout'");
    target.logoutButton = Utils.castView(view, R.id.logout_button, "field 'logoutButton'", TextView.class);
    view7f0a01c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    // The register_acc view is both the registerButton field and the target of the register click.
    view = Utils.findRequiredView(source, R.id.register_acc, "field 'registerButton' and method 'register'");
    target.registerButton = Utils.castView(view, R.id.register_acc, "field 'registerButton'", TextView.class);
    view7f0a0292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.normalWarning = Utils.findRequiredViewAsType(source, R.id.normal_warning, "field 'normalWarning'", TextView.class);
    target.guestWarning = Utils.findRequiredViewAsType(source, R.id.guest_warning, "field 'guestWarning'", TextView.class);
    // lineView is looked up without a type, so any View passes, while the two warnings must be
    // TextViews.
    target.lineView = Utils.findRequiredView(source, R.id.line_view, "field 'lineView'");
  }

  @Override
  public void unbind() {
    LogoutDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All five dialog fields are cleared, not only the clickable ones, so the dialog keeps no
    // bound view after unbind.
    target.logoutButton = null;
    target.registerButton = null;
    target.normalWarning = null;
    target.guestWarning = null;
    target.lineView = null;

    view7f0a01c7.setOnClickListener(null);
    view7f0a01c7 = null;
    view7f0a0292.setOnClickListener(null);
    view7f0a0292 = null;
  }
}
