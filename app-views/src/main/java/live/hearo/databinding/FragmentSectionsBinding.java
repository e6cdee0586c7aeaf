/*
 * Gives typed access to the sections layout: a loading indicator, an error label, a title, a
 * RecyclerView and a close control under a LinearLayout root. inflate creates
 * R.layout.fragment_sections and hands it to bind. bind resolves the five children in order and
 * throws naming the first one absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class FragmentSectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The app's own loading widget, typed so callers can use its methods without casting.
   */
  @NonNull
  public final AVLoadingIndicatorView aviIndicator;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView titleView;

  private FragmentSectionsBinding(@NonNull LinearLayout rootView,
      @NonNull AVLoadingIndicatorView aviIndicator, @NonNull ImageView closeButton,
      @NonNull TextView errorView, @NonNull RecyclerView recyclerview,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.aviIndicator = aviIndicator;
    this.closeButton = closeButton;
    this.errorView = errorView;
    this.recyclerview = recyclerview;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a view with no container, returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so root is always the layout root that bind expects, not
    // parent.
    View root = inflater.inflate(R.layout.fragment_sections, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSectionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break lands after the block with id set to the ID whose lookup returned null.
    missingId: {
      id = R.id.aviIndicator;
      AVLoadingIndicatorView aviIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aviIndicator == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // titleView is found by ID title_view and closeButton by close_button; the other IDs equal
      // their field names.
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Every child is non-null here, matching the NonNull fields; the cast of the root is the
      // last thing that can fail.
      return new FragmentSectionsBinding((LinearLayout) rootView, aviIndicator, closeButton,
          errorView, recyclerview, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
