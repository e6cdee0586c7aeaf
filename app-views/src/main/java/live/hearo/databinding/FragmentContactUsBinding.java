/*
 * Binds the fragment_contact_us layout: a back button plus three RelativeLayout rows named
 * lvDiscord, lvEmail and lvTwitter, all exposed as final fields. The inflate methods produce the
 * view tree and delegate to bind. bind finds the four views in declaration order and throws
 * NullPointerException naming the first one that is absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.fragment_contact_us that the code uses.
 */
public final class FragmentContactUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout lvDiscord;

  @NonNull
  public final RelativeLayout lvEmail;

  @NonNull
  public final RelativeLayout lvTwitter;

  private FragmentContactUsBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull RelativeLayout lvDiscord, @NonNull RelativeLayout lvEmail, @NonNull RelativeLayout lvTwitter) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.lvDiscord = lvDiscord;
    this.lvEmail = lvEmail;
    this.lvTwitter = lvTwitter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflater returns the new root itself. If a parent is
    // given, it only supplies layout params until the optional addView.
    View root = inflater.inflate(R.layout.fragment_contact_us, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactUsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup that returns null breaks out of this block to the shared error path.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.lvDiscord;
      RelativeLayout lvDiscord = ViewBindings.findChildViewById(rootView, id);
      if (lvDiscord == null) {
        break missingId;
      }

      id = R.id.lvEmail;
      RelativeLayout lvEmail = ViewBindings.findChildViewById(rootView, id);
      if (lvEmail == null) {
        break missingId;
      }

      id = R.id.lvTwitter;
      RelativeLayout lvTwitter = ViewBindings.findChildViewById(rootView, id);
      if (lvTwitter == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a LinearLayout; any other type throws
      // ClassCastException here.
      return new FragmentContactUsBinding((LinearLayout) rootView, backButton, lvDiscord, lvEmail, lvTwitter);
    }
    // id still holds the value set by the failed step, so the message names the missing row, for
    // example lvEmail when only that row is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
