/*
 * Gives typed access to the views of the item_wall layout: a LinearLayout root holding eight
 * required views. Callers either inflate a fresh layout or bind an existing view. Both paths end
 * in bind, which looks up every view by id and builds the binding only if all of them are found.
 * Otherwise it throws, naming the first id it could not find.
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

public final class ItemWallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView delBtn;

  @NonNull
  public final TextView editBtn;

  @NonNull
  public final TextView likeBtn;

  @NonNull
  public final LinearLayout repliesBox;

  @NonNull
  public final TextView replyBtn;

  @NonNull
  public final TextView wallBody;

  @NonNull
  public final TextView wallName;

  @NonNull
  public final TextView wallTime;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ItemWallBinding(@NonNull LinearLayout rootView, @NonNull TextView delBtn,
      @NonNull TextView editBtn, @NonNull TextView likeBtn, @NonNull LinearLayout repliesBox,
      @NonNull TextView replyBtn, @NonNull TextView wallBody, @NonNull TextView wallName,
      @NonNull TextView wallTime) {
    this.rootView = rootView;
    this.delBtn = delBtn;
    this.editBtn = editBtn;
    this.likeBtn = likeBtn;
    this.repliesBox = repliesBox;
    this.replyBtn = replyBtn;
    this.wallBody = wallBody;
    this.wallName = wallName;
    this.wallTime = wallTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller must add the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so inflate returns the layout's own root and not the parent;
    // attaching is done by hand on the next lines. When attachToParent is true, parent must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.item_wall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.delBtn;
      TextView delBtn = ViewBindings.findChildViewById(rootView, id);
      if (delBtn == null) {
        break missingId;
      }

      id = R.id.editBtn;
      TextView editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.likeBtn;
      TextView likeBtn = ViewBindings.findChildViewById(rootView, id);
      if (likeBtn == null) {
        break missingId;
      }

      id = R.id.repliesBox;
      LinearLayout repliesBox = ViewBindings.findChildViewById(rootView, id);
      if (repliesBox == null) {
        break missingId;
      }

      id = R.id.replyBtn;
      TextView replyBtn = ViewBindings.findChildViewById(rootView, id);
      if (replyBtn == null) {
        break missingId;
      }

      id = R.id.wallBody;
      TextView wallBody = ViewBindings.findChildViewById(rootView, id);
      if (wallBody == null) {
        break missingId;
      }

      id = R.id.wallName;
      TextView wallName = ViewBindings.findChildViewById(rootView, id);
      if (wallName == null) {
        break missingId;
      }

      id = R.id.wallTime;
      TextView wallTime = ViewBindings.findChildViewById(rootView, id);
      if (wallTime == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type gives a
      // ClassCastException.
      return new ItemWallBinding((LinearLayout) rootView, delBtn, editBtn, likeBtn, repliesBox,
          replyBtn, wallBody, wallName, wallTime);
    }
    // Turns the numeric id into its full resource name so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
