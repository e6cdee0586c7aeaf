/*
 * Binds the fragment_app_language layout to a root LinearLayout, an ImageView, a RecyclerView and
 * a TextView, each found by ID. Both inflate overloads pass the new root to bind, which returns a
 * binding with no null field or throws NullPointerException naming the first missing ID.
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

/**
 * Holds the views of R.layout.fragment_app_language that the code uses.
 */
public final class FragmentAppLanguageBinding implements ViewBinding {
  /**
   * Stored from bind's argument and returned by getRoot. The cast in bind fails with
   * ClassCastException if the root is not a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView submitButton;

  private FragmentAppLanguageBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull RecyclerView recyclerview, @NonNull TextView submitButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.recyclerview = recyclerview;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. Attaching is done below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_app_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppLanguageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go backButton, recyclerview, then submitButton. If recyclerview and submitButton are
    // both missing, the error names recyclerview.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      // The lookup result is cast to RecyclerView on assignment, so a view of another type under
      // this ID fails with ClassCastException rather than being reported as missing.
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new FragmentAppLanguageBinding((LinearLayout) rootView, backButton, recyclerview, submitButton);
    }
    // getResourceName converts the ID still held in id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
