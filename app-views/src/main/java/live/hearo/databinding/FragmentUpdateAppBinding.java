/*
 * Gives typed access to the fragment_update_app layout, whose LinearLayout root holds one required
 * TextView. Both inflate overloads end in bind, which checks that child and exposes the root again
 * as mainLayout.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentUpdateAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView linkView;

  /**
   * Same object as rootView, because the mainLayout id is on the root and not on a child.
   */
  @NonNull
  public final LinearLayout mainLayout;

  private FragmentUpdateAppBinding(@NonNull LinearLayout rootView, @NonNull TextView linkView,
      @NonNull LinearLayout mainLayout) {
    this.rootView = rootView;
    this.linkView = linkView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so a non-null parent only lends layout params; attachToParent true needs
    // a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_update_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateAppBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its id below.
    int id;
    missingId: {
      id = R.id.link_view;
      TextView linkView = ViewBindings.findChildViewById(rootView, id);
      if (linkView == null) {
        break missingId;
      }

      // Cast rather than searched, so a root that is not a LinearLayout throws ClassCastException
      // here, after linkView is found.
      LinearLayout mainLayout = (LinearLayout) rootView;

      return new FragmentUpdateAppBinding((LinearLayout) rootView, linkView, mainLayout);
    }
    // link_view is the only id that can be reported, since it is the one lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
