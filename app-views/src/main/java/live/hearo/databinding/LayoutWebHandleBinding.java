/*
 * Binds a small layout of a loading indicator, an error TextView and a retry TextView under a
 * RelativeLayout root. The inflate overloads produce the root and call bind. Bind resolves the
 * three children by id in order and throws naming the first one missing; otherwise it returns a
 * binding whose getRoot is that root.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class LayoutWebHandleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Uses the project's custom indicator view type; the element with this id in the layout must be
   * that class or a subclass.
   */
  @NonNull
  public final AVLoadingIndicatorView aviIndicator;

  @NonNull
  public final TextView errorMessageView;

  @NonNull
  public final TextView retryButton;

  private LayoutWebHandleBinding(@NonNull RelativeLayout rootView,
      @NonNull AVLoadingIndicatorView aviIndicator, @NonNull TextView errorMessageView,
      @NonNull TextView retryButton) {
    this.rootView = rootView;
    this.aviIndicator = aviIndicator;
    this.errorMessageView = errorMessageView;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebHandleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebHandleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned View is the layout root bind expects; attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_web_handle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebHandleBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the exception after the block names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.aviIndicator;
      // A view with this id but a different class throws ClassCastException at this assignment
      // rather than being reported missing.
      AVLoadingIndicatorView aviIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aviIndicator == null) {
        break missingId;
      }

      id = R.id.errorMessageView;
      TextView errorMessageView = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      TextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // Reached only when all three children exist; the root must be a RelativeLayout for the
      // cast.
      return new LayoutWebHandleBinding((RelativeLayout) rootView, aviIndicator, errorMessageView,
          retryButton);
    }
    // If retryButton alone is missing, id stays R.id.retryButton and the message ends with a name
    // of the form package:id/retryButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
