/*
 * Gives typed access to the views of one item_msg row: two nested rows, two name and time labels
 * and the bubble text. inflate builds the row and passes it to bind, which looks up four children
 * by id. bind then fills msgRow from the root itself rather than by lookup. An absent child makes
 * bind throw, naming the first id that failed.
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

public final class ItemMsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bubbleRow;

  @NonNull
  public final TextView bubbleText;

  /**
   * Refers to the same LinearLayout as the private root, so changes made through msgRow affect the
   * view getRoot returns.
   */
  @NonNull
  public final LinearLayout msgRow;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  /**
   * Arguments follow field order; bubbleRow and msgRow share a type, so swapping them here would
   * compile but bind the wrong views.
   */
  private ItemMsgBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bubbleRow,
      @NonNull TextView bubbleText, @NonNull LinearLayout msgRow, @NonNull TextView nameText,
      @NonNull TextView timeText) {
    this.rootView = rootView;
    this.bubbleRow = bubbleRow;
    this.bubbleText = bubbleText;
    this.msgRow = msgRow;
    this.nameText = nameText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so when attachToParent is true the row is added to the parent
    // exactly once, by the step below.
    View root = inflater.inflate(R.layout.item_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMsgBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the value set just before the failed lookup.
    missingId: {
      id = R.id.bubbleRow;
      LinearLayout bubbleRow = ViewBindings.findChildViewById(rootView, id);
      if (bubbleRow == null) {
        break missingId;
      }

      id = R.id.bubbleText;
      TextView bubbleText = ViewBindings.findChildViewById(rootView, id);
      if (bubbleText == null) {
        break missingId;
      }

      // No lookup here: the root itself is the row. Because no null check is needed, this step
      // cannot trigger the error path, and the cast fails only if the root is not a LinearLayout.
      LinearLayout msgRow = (LinearLayout) rootView;

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root is cast again here, so rootView and msgRow end up as the same object.
      return new ItemMsgBinding((LinearLayout) rootView, bubbleRow, bubbleText, msgRow, nameText,
          timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if nameText is absent while bubbleRow and bubbleText are present, the message
    // names nameText, because lookups stop at the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
