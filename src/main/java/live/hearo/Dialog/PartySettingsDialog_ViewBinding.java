/*
 * Connects the public, opened and closed buttons of a PartySettingsDialog to publicButtonClick,
 * openedButtonClick and closedButtonClick. Each button gets its own DebouncingOnClickListener that
 * calls the captured target directly. Each view is kept in a field so unbind can remove exactly
 * those three listeners.
 */
package live.hearo.Dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class PartySettingsDialog_ViewBinding implements Unbinder {
  private PartySettingsDialog target;

  private View view7f0a0282;

  private View view7f0a0248;

  private View view7f0a00a7;

  public PartySettingsDialog_ViewBinding(PartySettingsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public PartySettingsDialog_ViewBinding(final PartySettingsDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.public_button, "method 'publicButtonClick'");
    view7f0a0282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publicButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.opened_button, "method 'openedButtonClick'");
    view7f0a0248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openedButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.closed_button, "method 'closedButtonClick'");
    view7f0a00a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closedButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The constructor set no dialog fields, so unbinding only drops target and the three
    // listeners; a second call throws before touching the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0282.setOnClickListener(null);
    view7f0a0282 = null;
    view7f0a0248.setOnClickListener(null);
    view7f0a0248 = null;
    view7f0a00a7.setOnClickListener(null);
    view7f0a00a7 = null;
  }
}
