/*
 * Inflates or binds R.layout.activity_main and looks up its one required child. If that child is
 * absent, it throws a NullPointerException naming the missing id.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.activity_main that the code uses.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activitySplashScreen;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout activitySplashScreen) {
    this.rootView = rootView;
    this.activitySplashScreen = activitySplashScreen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, which bind needs.
    // With true it would return parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view, which the
    // exception below then names.
    missingId: {
      id = R.id.activity_splash_screen;
      FrameLayout activitySplashScreen = ViewBindings.findChildViewById(rootView, id);
      if (activitySplashScreen == null) {
        break missingId;
      }

      // rootView is cast here, so the layout's root must be a FrameLayout or a ClassCastException
      // follows.
      return new ActivityMainBinding((FrameLayout) rootView, activitySplashScreen);
    }
    // getResourceName gives the full name of the id, of the form package:id/name, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
