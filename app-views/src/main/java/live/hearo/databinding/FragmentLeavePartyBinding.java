/*
 * Gives typed access to the fragment_leave_party layout: a back button and a text view under a
 * RelativeLayout root. bind looks up the two children by id, throws naming the first one missing,
 * and exposes the root both by getRoot and as mainLayout.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentLeavePartyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView leavingText;

  @NonNull
  public final RelativeLayout mainLayout;

  private FragmentLeavePartyBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView leavingText, @NonNull RelativeLayout mainLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.leavingText = leavingText;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeavePartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeavePartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left false so that inflate returns the RelativeLayout root that bind casts.
    // When attachToParent is true, the root is added to the parent just after.
    View root = inflater.inflate(R.layout.fragment_leave_party, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLeavePartyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.leavingText;
      TextView leavingText = ViewBindings.findChildViewById(rootView, id);
      if (leavingText == null) {
        break missingId;
      }

      // The root itself becomes mainLayout without a lookup. If the root is not a RelativeLayout,
      // the cast throws ClassCastException after both lookups pass.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      return new FragmentLeavePartyBinding((RelativeLayout) rootView, backButton, leavingText,
          mainLayout);
    }
    // Only reached through a break, so id holds backButton's id or leavingText's id, whichever
    // lookup came back null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
