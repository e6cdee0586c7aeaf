/*
 * Binds the per-user menu of a JoinedUserMenuDialog. Six clickable views, for follow, block, ban,
 * kick, mute and report, each get a debounced listener that calls the matching dialog method. Five
 * of them, plus the user image and name, are also stored in the dialog's fields. Every clickable
 * view is kept in a field of this class so unbind can detach its listener after the dialog's
 * fields are cleared. unbind throws IllegalStateException when called a second time.
 */
package live.hearo.Dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

public class JoinedUserMenuDialog_ViewBinding implements Unbinder {
  private JoinedUserMenuDialog target;

  private View view7f0a0372;

  private View view7f0a0072;

  private View view7f0a006b;

  private View view7f0a01a2;

  private View view7f0a021f;

  private View view7f0a029a;

  public JoinedUserMenuDialog_ViewBinding(JoinedUserMenuDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public JoinedUserMenuDialog_ViewBinding(final JoinedUserMenuDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks the id, and castView fails if the view is not a
    // TextView, so both checks pass before this view's listener is attached.
    view = Utils.findRequiredView(source, R.id.unfollow_follow, "field 'followButton' and method 'followUser'");
    target.followButton = Utils.castView(view, R.id.unfollow_follow, "field 'followButton'", TextView.class);
    view7f0a0372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.block, "field 'blockUserButton' and method 'blockUser'");
    target.blockUserButton = Utils.castView(view, R.id.block, "field 'blockUserButton'", TextView.class);
    view7f0a0072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blockUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.ban_button, "field 'banButton' and method 'banUserEvent'");
    target.banButton = Utils.castView(view, R.id.ban_button, "field 'banButton'", TextView.class);
    view7f0a006b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.banUserEvent();
      }
    });
    // The image is read as this app's CircleImageView, so user_image in the layout must be of that
    // class; a plain ImageView there would fail the type check.
    target.mUserImageView = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImageView'", CircleImageView.class);
    target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameView'", TextView.class);
    // The field and the method share the name kickButton: the field holds the view, and the
    // listener calls the method.
    view = Utils.findRequiredView(source, R.id.kickButton, "field 'kickButton' and method 'kickButton'");
    target.kickButton = Utils.castView(view, R.id.kickButton, "field 'kickButton'", TextView.class);
    view7f0a01a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.kickButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.muteButton, "field 'muteButton' and method 'muteButtonClick'");
    target.muteButton = Utils.castView(view, R.id.muteButton, "field 'muteButton'", TextView.class);
    view7f0a021f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.muteButtonClick();
      }
    });
    // report only gets a listener; no dialog field holds it, which is why unbind sets no dialog
    // field for it.
    view = Utils.findRequiredView(source, R.id.report, "method 'reportUser'");
    view7f0a029a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportUser();
      }
    });
  }

  @Override
  public void unbind() {
    JoinedUserMenuDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followButton = null;
    target.blockUserButton = null;
    target.banButton = null;
    target.mUserImageView = null;
    target.mUserNameView = null;
    target.kickButton = null;
    target.muteButton = null;

    // Listeners are detached in the order they were attached, and each stored view is then set to
    // null so this object keeps no views.
    view7f0a0372.setOnClickListener(null);
    view7f0a0372 = null;
    view7f0a0072.setOnClickListener(null);
    view7f0a0072 = null;
    view7f0a006b.setOnClickListener(null);
    view7f0a006b = null;
    view7f0a01a2.setOnClickListener(null);
    view7f0a01a2 = null;
    view7f0a021f.setOnClickListener(null);
    view7f0a021f = null;
    view7f0a029a.setOnClickListener(null);
    view7f0a029a = null;
  }
}
