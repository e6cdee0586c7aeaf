/*
 * Holds typed references to the in-app notification layout: a RelativeLayout root whose required
 * descendants include two CardViews, four TextViews and a CircleImageView. inflate builds the tree
 * and passes it to bind. bind checks each required child by id in a fixed order and throws on the
 * first one absent, naming it. parentLayout is not looked up but is the root view itself.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

public final class FragmentInappNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alertMessage;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final CardView lvAlert;

  @NonNull
  public final CardView lvNotification;

  @NonNull
  public final TextView message;

  @NonNull
  public final RelativeLayout parentLayout;

  @NonNull
  public final TextView title;

  /**
   * The type comes from the app's own Widgets package, so bind's cast requires the view with id
   * userImage to be that class.
   */
  @NonNull
  public final CircleImageView userImage;

  private FragmentInappNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView alertMessage, @NonNull TextView alertTitle, @NonNull CardView lvAlert,
      @NonNull CardView lvNotification, @NonNull TextView message,
      @NonNull RelativeLayout parentLayout, @NonNull TextView title,
      @NonNull CircleImageView userImage) {
    this.rootView = rootView;
    this.alertMessage = alertMessage;
    this.alertTitle = alertTitle;
    this.lvAlert = lvAlert;
    this.lvNotification = lvNotification;
    this.message = message;
    this.parentLayout = parentLayout;
    this.title = title;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInappNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent, so it gets no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInappNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that root stays the layout's own root; a requested
    // attachment goes through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_inapp_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInappNotificationBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the exception below.
    int id;
    // id tracks the current lookup so a break leaves it naming the absent view. For example, a
    // missing lvNotification stops the search after alertMessage, alertTitle and lvAlert have been
    // found.
    missingId: {
      id = R.id.alertMessage;
      TextView alertMessage = ViewBindings.findChildViewById(rootView, id);
      if (alertMessage == null) {
        break missingId;
      }

      id = R.id.alertTitle;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      id = R.id.lvAlert;
      CardView lvAlert = ViewBindings.findChildViewById(rootView, id);
      if (lvAlert == null) {
        break missingId;
      }

      id = R.id.lvNotification;
      CardView lvNotification = ViewBindings.findChildViewById(rootView, id);
      if (lvNotification == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root itself serves as parentLayout, with no lookup and no change to id; the cast fails
      // if the root is not a RelativeLayout.
      RelativeLayout parentLayout = (RelativeLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; parentLayout and the first argument refer
      // to the same view.
      return new FragmentInappNotificationBinding((RelativeLayout) rootView, alertMessage,
          alertTitle, lvAlert, lvNotification, message, parentLayout, title, userImage);
    }
    // Gives the exception the resource name of the recorded id instead of its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
