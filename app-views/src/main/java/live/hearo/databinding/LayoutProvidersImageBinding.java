/*
 * Wraps an inflated providers-image layout so callers reach its six ImageViews through typed final
 * fields instead of repeated lookups. Both inflate overloads inflate the layout and pass the root
 * to bind. Bind resolves every child by id in a fixed order and builds the instance through the
 * private constructor. Afterwards getRoot returns that same root, and no field reference changes.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class LayoutProvidersImageBinding implements ViewBinding {
  /**
   * The view handed to bind, kept so getRoot can return it; bind casts it, so it must really be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView crunchy;

  @NonNull
  public final ImageView disney;

  @NonNull
  public final ImageView hbo;

  @NonNull
  public final ImageView hulu;

  @NonNull
  public final ImageView netflix;

  @NonNull
  public final ImageView prime;

  private LayoutProvidersImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView crunchy, @NonNull ImageView disney, @NonNull ImageView hbo,
      @NonNull ImageView hulu, @NonNull ImageView netflix, @NonNull ImageView prime) {
    this.rootView = rootView;
    this.crunchy = crunchy;
    this.disney = disney;
    this.hbo = hbo;
    this.hulu = hulu;
    this.netflix = netflix;
    this.prime = prime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProvidersImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the inflated root has no container to build
    // layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProvidersImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned View as the layout's own root rather
    // than the parent, which bind needs; attaching is then done by hand, and a null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.layout_providers_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProvidersImageBinding bind(@NonNull View rootView) {
    // Tracks the id currently being looked up, so after a break it still names the first view that
    // was not found.
    int id;
    missingId: {
      id = R.id.crunchy;
      // The lookup searches beneath the root; a null for any of the six ids skips the remaining
      // lookups and falls through to the exception after the block.
      ImageView crunchy = ViewBindings.findChildViewById(rootView, id);
      if (crunchy == null) {
        break missingId;
      }

      id = R.id.disney;
      ImageView disney = ViewBindings.findChildViewById(rootView, id);
      if (disney == null) {
        break missingId;
      }

      id = R.id.hbo;
      ImageView hbo = ViewBindings.findChildViewById(rootView, id);
      if (hbo == null) {
        break missingId;
      }

      id = R.id.hulu;
      ImageView hulu = ViewBindings.findChildViewById(rootView, id);
      if (hulu == null) {
        break missingId;
      }

      id = R.id.netflix;
      ImageView netflix = ViewBindings.findChildViewById(rootView, id);
      if (netflix == null) {
        break missingId;
      }

      id = R.id.prime;
      ImageView prime = ViewBindings.findChildViewById(rootView, id);
      if (prime == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new LayoutProvidersImageBinding((ConstraintLayout) rootView, crunchy, disney, hbo,
          hulu, netflix, prime);
    }
    // For example, if crunchy is found but disney is not, id still holds R.id.disney, and the
    // message ends with a resource name of the form package:id/disney.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
