/*
 * Connects the play button of a PlayVideoDialog to its playClick method through a debounced
 * listener; unbind removes that listener.
 */
package live.hearo.Dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.hearo.R;

public class PlayVideoDialog_ViewBinding implements Unbinder {
  private PlayVideoDialog target;

  private View view7f0a0272;

  public PlayVideoDialog_ViewBinding(PlayVideoDialog target) {
    // The one-argument form searches the dialog's decor view, so the content view must already be
    // set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  public PlayVideoDialog_ViewBinding(final PlayVideoDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.play_button, "method 'playClick'");
    view7f0a0272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0272.setOnClickListener(null);
    view7f0a0272 = null;
  }
}
