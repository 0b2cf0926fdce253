/*
 * Binds the main layout's views to typed public fields, so callers use them without findViewById.
 * inflate builds the tree from activity_main and passes it to bind, which looks up thirty-six
 * children by id in a fixed order. The root itself fills the drawerLayout field. The first lookup
 * that finds nothing aborts the whole bind with an exception naming that id. A returned binding is
 * therefore always complete, and it never changes which views it points at.
 */
package com.fenvilin.imfull.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvilin.imfull.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button actionBtn;

  @NonNull
  public final CheckBox anonCheck;

  @NonNull
  public final LinearLayout chatPanel;

  /**
   * An androidx RecyclerView, not a platform widget, so the matching library must be on the
   * classpath for this field and the lookup below to compile.
   */
  @NonNull
  public final RecyclerView convList;

  /**
   * Never looked up by id: bind fills it by casting the root, so it and getRoot return the very
   * same view.
   */
  @NonNull
  public final FrameLayout drawerLayout;

  @NonNull
  public final LinearLayout drawerPanel;

  @NonNull
  public final LinearLayout inputBar;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final Button logoutBtn;

  @NonNull
  public final ImageButton menuBtn;

  @NonNull
  public final RecyclerView msgList;

  @NonNull
  public final Button rdpAuthBtn;

  @NonNull
  public final LinearLayout rdpAuthView;

  @NonNull
  public final FrameLayout rdpCanvasWrap;

  @NonNull
  public final LinearLayout rdpDesktop;

  @NonNull
  public final TextView rdpErr;

  @NonNull
  public final ImageView rdpImage;

  @NonNull
  public final Button rdpLogout;

  @NonNull
  public final LinearLayout rdpPanel;

  @NonNull
  public final EditText rdpPwd;

  @NonNull
  public final TextView rdpStatus;

  @NonNull
  public final EditText rdpUser;

  /**
   * Declared as plain View, so bind checks only that the view exists, not its class, and callers
   * get only View methods without a cast.
   */
  @NonNull
  public final View scrim;

  @NonNull
  public final Button sendBtn;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button ttAddBtn;

  @NonNull
  public final Button ttClearBtn;

  @NonNull
  public final RecyclerView ttList;

  @NonNull
  public final LinearLayout ttPanel;

  @NonNull
  public final TextView userIdText;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final EditText wallInput;

  @NonNull
  public final RecyclerView wallList;

  @NonNull
  public final LinearLayout wallPanel;

  @NonNull
  public final LinearLayout wallPostBar;

  @NonNull
  public final Button wallPostBtn;

  /**
   * Takes the root plus one argument per public field, in field order; bind is its only caller.
   * Adding a view means changing the field, this signature and the bind call together, or
   * arguments of the same type can silently land in the wrong field.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button actionBtn,
      @NonNull CheckBox anonCheck, @NonNull LinearLayout chatPanel, @NonNull RecyclerView convList,
      @NonNull FrameLayout drawerLayout, @NonNull LinearLayout drawerPanel,
      @NonNull LinearLayout inputBar, @NonNull EditText inputText, @NonNull Button logoutBtn,
      @NonNull ImageButton menuBtn, @NonNull RecyclerView msgList, @NonNull Button rdpAuthBtn,
      @NonNull LinearLayout rdpAuthView, @NonNull FrameLayout rdpCanvasWrap,
      @NonNull LinearLayout rdpDesktop, @NonNull TextView rdpErr, @NonNull ImageView rdpImage,
      @NonNull Button rdpLogout, @NonNull LinearLayout rdpPanel, @NonNull EditText rdpPwd,
      @NonNull TextView rdpStatus, @NonNull EditText rdpUser, @NonNull View scrim,
      @NonNull Button sendBtn, @NonNull TextView subText, @NonNull TextView titleText,
      @NonNull Button ttAddBtn, @NonNull Button ttClearBtn, @NonNull RecyclerView ttList,
      @NonNull LinearLayout ttPanel, @NonNull TextView userIdText, @NonNull TextView userNameText,
      @NonNull EditText wallInput, @NonNull RecyclerView wallList, @NonNull LinearLayout wallPanel,
      @NonNull LinearLayout wallPostBar, @NonNull Button wallPostBtn) {
    // Each field is final and set once here, so a binding cannot later be repointed at other
    // views.
    this.rootView = rootView;
    this.actionBtn = actionBtn;
    this.anonCheck = anonCheck;
    this.chatPanel = chatPanel;
    this.convList = convList;
    this.drawerLayout = drawerLayout;
    this.drawerPanel = drawerPanel;
    this.inputBar = inputBar;
    this.inputText = inputText;
    this.logoutBtn = logoutBtn;
    this.menuBtn = menuBtn;
    this.msgList = msgList;
    this.rdpAuthBtn = rdpAuthBtn;
    this.rdpAuthView = rdpAuthView;
    this.rdpCanvasWrap = rdpCanvasWrap;
    this.rdpDesktop = rdpDesktop;
    this.rdpErr = rdpErr;
    this.rdpImage = rdpImage;
    this.rdpLogout = rdpLogout;
    this.rdpPanel = rdpPanel;
    this.rdpPwd = rdpPwd;
    this.rdpStatus = rdpStatus;
    this.rdpUser = rdpUser;
    this.scrim = scrim;
    this.sendBtn = sendBtn;
    this.subText = subText;
    this.titleText = titleText;
    this.ttAddBtn = ttAddBtn;
    this.ttClearBtn = ttClearBtn;
    this.ttList = ttList;
    this.ttPanel = ttPanel;
    this.userIdText = userIdText;
    this.userNameText = userNameText;
    this.wallInput = wallInput;
    this.wallList = wallList;
    this.wallPanel = wallPanel;
    this.wallPostBar = wallPostBar;
    this.wallPostBtn = wallPostBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root narrowed from ViewBinding's View return type to FrameLayout.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root's layout attributes are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when asked to attach, so the attach step below is the only
    // place the root joins the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress; after a break it holds the id that failed, which the error
    // below reports.
    int id;
    // Labeled block: any break skips the constructor and falls through to the throw, so the method
    // either returns a fully filled binding or throws.
    missingId: {
      id = R.id.actionBtn;
      // Assigning the generic result to a Button-typed variable casts it, so a view with this id
      // but another class fails here with ClassCastException rather than returning null.
      Button actionBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      id = R.id.anonCheck;
      CheckBox anonCheck = ViewBindings.findChildViewById(rootView, id);
      if (anonCheck == null) {
        break missingId;
      }

      id = R.id.chatPanel;
      LinearLayout chatPanel = ViewBindings.findChildViewById(rootView, id);
      if (chatPanel == null) {
        break missingId;
      }

      id = R.id.convList;
      RecyclerView convList = ViewBindings.findChildViewById(rootView, id);
      if (convList == null) {
        break missingId;
      }

      // No lookup and no null check here: the root itself fills this field, and the cast fails if
      // the root is not a FrameLayout.
      FrameLayout drawerLayout = (FrameLayout) rootView;

      // Lookups after this point still search from the same root, so each id must be unique within
      // the tree or the first match found is the one bound.
      id = R.id.drawerPanel;
      LinearLayout drawerPanel = ViewBindings.findChildViewById(rootView, id);
      if (drawerPanel == null) {
        break missingId;
      }

      id = R.id.inputBar;
      LinearLayout inputBar = ViewBindings.findChildViewById(rootView, id);
      if (inputBar == null) {
        break missingId;
      }

      id = R.id.inputText;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      Button logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.menuBtn;
      // Typed as ImageButton, so a plain Button with this id in the layout fails the cast on this
      // line.
      ImageButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.msgList;
      RecyclerView msgList = ViewBindings.findChildViewById(rootView, id);
      if (msgList == null) {
        break missingId;
      }

      id = R.id.rdpAuthBtn;
      Button rdpAuthBtn = ViewBindings.findChildViewById(rootView, id);
      if (rdpAuthBtn == null) {
        break missingId;
      }

      id = R.id.rdpAuthView;
      LinearLayout rdpAuthView = ViewBindings.findChildViewById(rootView, id);
      if (rdpAuthView == null) {
        break missingId;
      }

      id = R.id.rdpCanvasWrap;
      FrameLayout rdpCanvasWrap = ViewBindings.findChildViewById(rootView, id);
      if (rdpCanvasWrap == null) {
        break missingId;
      }

      id = R.id.rdpDesktop;
      LinearLayout rdpDesktop = ViewBindings.findChildViewById(rootView, id);
      if (rdpDesktop == null) {
        break missingId;
      }

      id = R.id.rdpErr;
      TextView rdpErr = ViewBindings.findChildViewById(rootView, id);
      if (rdpErr == null) {
        break missingId;
      }

      id = R.id.rdpImage;
      // Typed as ImageView, so callers can set a bitmap or drawable on it without a cast.
      ImageView rdpImage = ViewBindings.findChildViewById(rootView, id);
      if (rdpImage == null) {
        break missingId;
      }

      id = R.id.rdpLogout;
      Button rdpLogout = ViewBindings.findChildViewById(rootView, id);
      if (rdpLogout == null) {
        break missingId;
      }

      id = R.id.rdpPanel;
      LinearLayout rdpPanel = ViewBindings.findChildViewById(rootView, id);
      if (rdpPanel == null) {
        break missingId;
      }

      id = R.id.rdpPwd;
      EditText rdpPwd = ViewBindings.findChildViewById(rootView, id);
      if (rdpPwd == null) {
        break missingId;
      }

      id = R.id.rdpStatus;
      TextView rdpStatus = ViewBindings.findChildViewById(rootView, id);
      if (rdpStatus == null) {
        break missingId;
      }

      id = R.id.rdpUser;
      EditText rdpUser = ViewBindings.findChildViewById(rootView, id);
      if (rdpUser == null) {
        break missingId;
      }

      // Checks run in a fixed order, so when several views are absent the error names the first
      // one here. For example, with both scrim and sendBtn absent, the id reported is scrim,
      // because its check runs first.
      id = R.id.scrim;
      View scrim = ViewBindings.findChildViewById(rootView, id);
      if (scrim == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      Button sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.subText;
      TextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.ttAddBtn;
      Button ttAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (ttAddBtn == null) {
        break missingId;
      }

      id = R.id.ttClearBtn;
      Button ttClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (ttClearBtn == null) {
        break missingId;
      }

      id = R.id.ttList;
      // Any RecyclerView found here still needs its adapter and layout manager set by the caller
      // before it shows rows.
      RecyclerView ttList = ViewBindings.findChildViewById(rootView, id);
      if (ttList == null) {
        break missingId;
      }

      id = R.id.ttPanel;
      LinearLayout ttPanel = ViewBindings.findChildViewById(rootView, id);
      if (ttPanel == null) {
        break missingId;
      }

      id = R.id.userIdText;
      TextView userIdText = ViewBindings.findChildViewById(rootView, id);
      if (userIdText == null) {
        break missingId;
      }

      id = R.id.userNameText;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.wallInput;
      EditText wallInput = ViewBindings.findChildViewById(rootView, id);
      if (wallInput == null) {
        break missingId;
      }

      id = R.id.wallList;
      RecyclerView wallList = ViewBindings.findChildViewById(rootView, id);
      if (wallList == null) {
        break missingId;
      }

      id = R.id.wallPanel;
      LinearLayout wallPanel = ViewBindings.findChildViewById(rootView, id);
      if (wallPanel == null) {
        break missingId;
      }

      id = R.id.wallPostBar;
      LinearLayout wallPostBar = ViewBindings.findChildViewById(rootView, id);
      if (wallPostBar == null) {
        break missingId;
      }

      id = R.id.wallPostBtn;
      Button wallPostBtn = ViewBindings.findChildViewById(rootView, id);
      if (wallPostBtn == null) {
        break missingId;
      }

      // The root is cast a second time here, so the private rootView and the public drawerLayout
      // refer to the same FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, actionBtn, anonCheck, chatPanel,
          convList, drawerLayout, drawerPanel, inputBar, inputText, logoutBtn, menuBtn, msgList,
          rdpAuthBtn, rdpAuthView, rdpCanvasWrap, rdpDesktop, rdpErr, rdpImage, rdpLogout, rdpPanel,
          rdpPwd, rdpStatus, rdpUser, scrim, sendBtn, subText, titleText, ttAddBtn, ttClearBtn,
          ttList, ttPanel, userIdText, userNameText, wallInput, wallList, wallPanel, wallPostBar,
          wallPostBtn);
    }
    // getResourceName returns the full "package:type/entry" form, for example
    // "com.fenvilin.imfull:id/scrim". A missing view therefore surfaces as a NullPointerException
    // carrying that text.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so callers that want to catch an incomplete
    // layout must catch that type and not a layout-specific one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
