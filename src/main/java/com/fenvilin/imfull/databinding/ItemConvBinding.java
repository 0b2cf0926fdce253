/*
 * Gives typed access to the three TextViews of one item_conv row. inflate builds the row and
 * passes it to bind, which checks each child in turn and wraps them with the LinearLayout root.
 * bind takes any view, so a row that was inflated earlier can be rebound without inflating it
 * again. A row lacking any of the three children makes bind throw instead of returning.
 */
package com.fenvilin.imfull.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvilin.imfull.R;

public final class ItemConvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView convBadge;

  @NonNull
  public final TextView convSub;

  @NonNull
  public final TextView convTitle;

  /**
   * Private, so every instance has passed bind's checks and all three text fields are non-null.
   */
  private ItemConvBinding(@NonNull LinearLayout rootView, @NonNull TextView convBadge,
      @NonNull TextView convSub, @NonNull TextView convTitle) {
    this.rootView = rootView;
    this.convBadge = convBadge;
    this.convSub = convSub;
    this.convTitle = convTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false lets the row take its parent's layout parameters without being
    // added, which is why attaching is done below.
    View root = inflater.inflate(R.layout.item_conv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConvBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a failed lookup can be named in the thrown message.
    int id;
    missingId: {
      id = R.id.convBadge;
      TextView convBadge = ViewBindings.findChildViewById(rootView, id);
      if (convBadge == null) {
        break missingId;
      }

      id = R.id.convSub;
      TextView convSub = ViewBindings.findChildViewById(rootView, id);
      if (convSub == null) {
        break missingId;
      }

      id = R.id.convTitle;
      TextView convTitle = ViewBindings.findChildViewById(rootView, id);
      if (convTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if bind is given a root that is not a LinearLayout.
      return new ItemConvBinding((LinearLayout) rootView, convBadge, convSub, convTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, and names the first absent id in the order convBadge, convSub,
    // convTitle.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
