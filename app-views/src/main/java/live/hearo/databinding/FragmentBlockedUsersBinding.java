/*
 * Binds the fragment_blocked_users layout to a root LinearLayout and four child views found by ID:
 * a back ImageView, an empty-state TextView, a ProgressBar and a RecyclerView. Both inflate
 * overloads finish in bind. bind returns a binding with every field set or throws
 * NullPointerException naming the first ID it cannot find.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.fragment_blocked_users that the code uses.
 */
public final class FragmentBlockedUsersBinding implements ViewBinding {
  /**
   * getRoot returns this same view. bind casts its argument to LinearLayout, so another root type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView noUserView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView userRecyclerview;

  private FragmentBlockedUsersBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView noUserView, @NonNull ProgressBar progressBar, @NonNull RecyclerView userRecyclerview) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.noUserView = noUserView;
    this.progressBar = progressBar;
    this.userRecyclerview = userRecyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the addView below. That call requires a non-null parent if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_blocked_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlockedUsersBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in field order, and the first miss ends the search. For example, with
    // progressBar and userRecyclerview both absent, id stops at progressBar and only that ID is
    // reported.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.noUserView;
      TextView noUserView = ViewBindings.findChildViewById(rootView, id);
      if (noUserView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The generic lookup is cast to ProgressBar on assignment, so a view of a different type
      // under this ID raises ClassCastException instead of the missing-view error.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.userRecyclerview;
      RecyclerView userRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (userRecyclerview == null) {
        break missingId;
      }

      return new FragmentBlockedUsersBinding((LinearLayout) rootView, backButton, noUserView, progressBar, userRecyclerview);
    }
    // Reached only through a break. getResourceName makes the failing ID readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
