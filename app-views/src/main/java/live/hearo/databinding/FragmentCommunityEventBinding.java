/*
 * Binds the fragment_community_event layout, exposing thirteen child views as typed final fields
 * plus the LinearLayout root through getRoot. The inflate overloads turn the layout resource into
 * a view tree and hand its root to bind. bind looks up each id in a fixed order: activeLabel,
 * activeRecyclerview, closeButton, eventDescription, eventImage, eventName, followButton,
 * hostLabel, hostRecyclerview, memberLabel, recyclerview, swipeRefreshLayout, videoName. A single
 * missing id stops the lookups and raises NullPointerException carrying that id's resource name,
 * so no partially filled binding is ever returned.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.fragment_community_event that the code uses.
 */
public final class FragmentCommunityEventBinding implements ViewBinding {
  /**
   * The layout's top view. bind casts the view it receives to LinearLayout, so a root of any other
   * type fails with ClassCastException before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activeLabel;

  @NonNull
  public final RecyclerView activeRecyclerview;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView eventDescription;

  @NonNull
  public final ImageView eventImage;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView followButton;

  @NonNull
  public final TextView hostLabel;

  @NonNull
  public final RecyclerView hostRecyclerview;

  @NonNull
  public final TextView memberLabel;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView videoName;

  /**
   * Private, so instances come only from bind, which checks every argument for null before calling
   * it.
   */
  private FragmentCommunityEventBinding(@NonNull LinearLayout rootView, @NonNull TextView activeLabel, @NonNull RecyclerView activeRecyclerview, @NonNull ImageView closeButton, @NonNull TextView eventDescription, @NonNull ImageView eventImage, @NonNull TextView eventName, @NonNull TextView followButton, @NonNull TextView hostLabel, @NonNull RecyclerView hostRecyclerview, @NonNull TextView memberLabel, @NonNull RecyclerView recyclerview, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView videoName) {
    this.rootView = rootView;
    this.activeLabel = activeLabel;
    this.activeRecyclerview = activeRecyclerview;
    this.closeButton = closeButton;
    this.eventDescription = eventDescription;
    this.eventImage = eventImage;
    this.eventName = eventName;
    this.followButton = followButton;
    this.hostLabel = hostLabel;
    this.hostRecyclerview = hostRecyclerview;
    this.memberLabel = memberLabel;
    this.recyclerview = recyclerview;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.videoName = videoName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommunityEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment. The caller has to add the returned
    // root to a container if it should appear on screen.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommunityEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the explicit addView below does the attaching, so bind
    // always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_community_event, parent, false);
    // When true, parent must not be null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommunityEventBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. Each step assigns it before searching, so after a break it
    // names exactly the view that was not found.
    int id;
    // Labeled block used as a single failure exit: any break skips the constructor call and falls
    // through to the exception below.
    missingId: {
      id = R.id.activeLabel;
      TextView activeLabel = ViewBindings.findChildViewById(rootView, id);
      if (activeLabel == null) {
        break missingId;
      }

      id = R.id.activeRecyclerview;
      RecyclerView activeRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (activeRecyclerview == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.eventDescription;
      TextView eventDescription = ViewBindings.findChildViewById(rootView, id);
      if (eventDescription == null) {
        break missingId;
      }

      id = R.id.eventImage;
      ImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      id = R.id.eventName;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.followButton;
      TextView followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.hostLabel;
      TextView hostLabel = ViewBindings.findChildViewById(rootView, id);
      if (hostLabel == null) {
        break missingId;
      }

      id = R.id.hostRecyclerview;
      RecyclerView hostRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (hostRecyclerview == null) {
        break missingId;
      }

      id = R.id.memberLabel;
      TextView memberLabel = ViewBindings.findChildViewById(rootView, id);
      if (memberLabel == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.videoName;
      TextView videoName = ViewBindings.findChildViewById(rootView, id);
      if (videoName == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null views.
      return new FragmentCommunityEventBinding((LinearLayout) rootView, activeLabel, activeRecyclerview, closeButton, eventDescription, eventImage, eventName, followButton, hostLabel, hostRecyclerview, memberLabel, recyclerview, swipeRefreshLayout, videoName);
    }
    // Example: if the layout lacked hostLabel, the first seven lookups succeed and id still equals
    // R.id.hostLabel. The message then ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
