/*
 * Binds the fragment_kotlin_base layout, which offers three text-view buttons (cancel, ok, play),
 * an AppCompat Toolbar and a userName EditText as final fields. Callers go through either inflate
 * overload or call bind on an existing root. bind resolves the five ids in the order cancelButton,
 * okButton, playButton, toolbar, userName. It either returns a fully populated binding or throws
 * NullPointerException for the first id it cannot resolve.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.fragment_kotlin_base that the code uses.
 */
public final class FragmentKotlinBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView okButton;

  @NonNull
  public final TextView playButton;

  /**
   * Typed as the androidx Toolbar, so the view under this id must be that class or a subclass, or
   * the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText userName;

  private FragmentKotlinBaseBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelButton, @NonNull TextView okButton, @NonNull TextView playButton, @NonNull Toolbar toolbar, @NonNull EditText userName) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.playButton = playButton;
    this.toolbar = toolbar;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKotlinBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKotlinBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned value is the layout root that bind expects,
    // never the parent.
    View root = inflater.inflate(R.layout.fragment_kotlin_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKotlinBaseBinding bind(@NonNull View rootView) {
    int id;
    // One exit for all missing views means the constructor call is reached only after five
    // successful lookups.
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      TextView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      TextView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new FragmentKotlinBaseBinding((LinearLayout) rootView, cancelButton, okButton, playButton, toolbar, userName);
    }
    // getResourceName turns the numeric id back into its resource name so the exception text is
    // readable. Example: a layout without playButton fails here after cancelButton and okButton
    // were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
