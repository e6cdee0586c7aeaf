/*
 * Holds typed references to the views of the fragment_event_user layout: a ConstraintLayout root
 * with a close ImageView, event name, join and description TextViews, a RecyclerView and a
 * SwipeRefreshLayout. inflate builds the tree from R.layout.fragment_event_user and passes the
 * root to bind, and bind can also take an existing tree. bind reuses the root as parentLayout and
 * finds the other children by ID. It either returns a complete binding or throws, naming the first
 * missing ID.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * A view binding for the {@code fragment_event_user} layout, whose root is a
 * {@link androidx.constraintlayout.widget.ConstraintLayout} returned by {@link ViewBinding#getRoot}.
 */
public final class FragmentEventUserBinding implements ViewBinding {
  /**
   * Root of the tree, kept private and handed out by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView joinButton;

  /**
   * Another reference to the root itself: bind casts rootView rather than looking up an ID, so
   * parentLayout and getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView videoDescription;

  private FragmentEventUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull TextView eventName, @NonNull TextView joinButton,
      @NonNull ConstraintLayout parentLayout, @NonNull RecyclerView recyclerview,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView videoDescription) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.eventName = eventName;
    this.joinButton = joinButton;
    this.parentLayout = parentLayout;
    this.recyclerview = recyclerview;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.videoDescription = videoDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only provides layout params while inflating; when attachToParent is true, parent
   * must be non-null because addView is called on it before bind runs.
   */
  @NonNull
  public static FragmentEventUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_event_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventUserBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.eventName;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.joinButton;
      TextView joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      // No lookup here; a root that is not a ConstraintLayout fails with ClassCastException at
      // this cast, before recyclerview is searched for.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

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

      id = R.id.videoDescription;
      TextView videoDescription = ViewBindings.findChildViewById(rootView, id);
      if (videoDescription == null) {
        break missingId;
      }

      // Built only once all five ID lookups have returned views; the root is cast once more for
      // the private field.
      return new FragmentEventUserBinding((ConstraintLayout) rootView, closeButton, eventName,
          joinButton, parentLayout, recyclerview, swipeRefreshLayout, videoDescription);
    }
    // Reached only through a break; if closeButton and eventName were found but joinButton was
    // not, id still holds R.id.joinButton and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
