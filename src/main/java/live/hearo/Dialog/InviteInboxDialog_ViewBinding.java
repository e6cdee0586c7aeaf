/*
 * Fills the heading, description and button fields of an InviteInboxDialog from the given view and
 * makes a click on the button call inviteRoom. unbind sets those three fields to null and detaches
 * the listener.
 */
package live.hearo.Dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class InviteInboxDialog_ViewBinding implements Unbinder {
  private InviteInboxDialog target;

  private View view7f0a0191;

  public InviteInboxDialog_ViewBinding(InviteInboxDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public InviteInboxDialog_ViewBinding(final InviteInboxDialog target, View source) {
    this.target = target;

    View view;
    target.mInviteHeading = Utils.findRequiredViewAsType(source, R.id.invite_heading, "field 'mInviteHeading'", TextView.class);
    target.mInviteDesc = Utils.findRequiredViewAsType(source, R.id.invite_desc, "field 'mInviteDesc'", TextView.class);
    // The button is looked up once and used twice: castView checks that it is a TextView for
    // mInviteButton, and the same view receives the listener.
    view = Utils.findRequiredView(source, R.id.invite_button, "field 'mInviteButton' and method 'inviteRoom'");
    target.mInviteButton = Utils.castView(view, R.id.invite_button, "field 'mInviteButton'", TextView.class);
    view7f0a0191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteRoom();
      }
    });
  }

  @Override
  public void unbind() {
    InviteInboxDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInviteHeading = null;
    target.mInviteDesc = null;
    target.mInviteButton = null;

    // The listener is removed through the stored view, not through mInviteButton, which has
    // already been set to null.
    view7f0a0191.setOnClickListener(null);
    view7f0a0191 = null;
  }
}
