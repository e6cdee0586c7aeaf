/*
 * Holds typed references to the views of the feedback layout, whose root is a ConstraintLayout.
 * inflate creates the layout and passes it to bind. bind looks up each required child by id in a
 * fixed order and builds the binding only when all are present; otherwise it throws with the name
 * of the first missing id.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText commentEditText;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView submitButton;

  @NonNull
  public final EditText titleEditText;

  /**
   * Private; instances come only from bind, after each argument has been checked or taken from the
   * root itself.
   */
  private FragmentFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBar, @NonNull TextView actionBarTitle,
      @NonNull ImageView backButton, @NonNull EditText commentEditText,
      @NonNull EditText emailEditText, @NonNull ConstraintLayout mainLayout,
      @NonNull TextView submitButton, @NonNull EditText titleEditText) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarTitle = actionBarTitle;
    this.backButton = backButton;
    this.commentEditText = commentEditText;
    this.emailEditText = emailEditText;
    this.mainLayout = mainLayout;
    this.submitButton = submitButton;
    this.titleEditText = titleEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout parameters and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so root is always the layout's own root view
    // and the parent only supplies layout parameters. addView below attaches it when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the exception below.
    int id;
    // id is assigned before each lookup so that, after a break, it names the view that was not
    // found and the code after the block can report it.
    missingId: {
      id = R.id.actionBar;
      ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarTitle;
      TextView actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.commentEditText;
      EditText commentEditText = ViewBindings.findChildViewById(rootView, id);
      if (commentEditText == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      // mainLayout is the root view itself rather than a looked-up child, so it needs no null
      // check and leaves id unchanged; it and rootView end up as the same object in the binding.
      // The cast fails with a ClassCastException if bind was given a view that is not a
      // ConstraintLayout.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.titleEditText;
      EditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null views.
      return new FragmentFeedbackBinding((ConstraintLayout) rootView, actionBar, actionBarTitle,
          backButton, commentEditText, emailEditText, mainLayout, submitButton, titleEditText);
    }
    // Converts the id left by the failing step into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
