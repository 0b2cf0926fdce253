/*
 * Gives typed access to the two TextViews of one item_tt row. inflate builds the row from its
 * layout and passes it to bind, which finds ttSub and then ttTitle. bind wraps both with the
 * LinearLayout root, or throws as soon as one of them is absent.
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

public final class ItemTtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ttSub;

  @NonNull
  public final TextView ttTitle;

  /**
   * Private, so every instance comes from bind with both text fields present.
   */
  private ItemTtBinding(@NonNull LinearLayout rootView, @NonNull TextView ttSub,
      @NonNull TextView ttTitle) {
    this.rootView = rootView;
    this.ttSub = ttSub;
    this.ttTitle = ttTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false lets a supplied parent set layout parameters without adding the row to it.
    View root = inflater.inflate(R.layout.item_tt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTtBinding bind(@NonNull View rootView) {
    // Records the lookup in progress; if ttSub is absent, the message names ttSub and ttTitle is
    // never looked up.
    int id;
    missingId: {
      id = R.id.ttSub;
      TextView ttSub = ViewBindings.findChildViewById(rootView, id);
      if (ttSub == null) {
        break missingId;
      }

      id = R.id.ttTitle;
      TextView ttTitle = ViewBindings.findChildViewById(rootView, id);
      if (ttTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new ItemTtBinding((LinearLayout) rootView, ttSub, ttTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
