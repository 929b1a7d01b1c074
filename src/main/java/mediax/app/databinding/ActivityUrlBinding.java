/*
 * Maps the views of the activity_url layout to typed final fields, so callers reach them without
 * lookups of their own. Either inflate overload builds the view tree and passes its root to bind.
 * bind finds each of the fourteen required child views by id and builds the object only when all
 * of them are present; otherwise it throws, naming the first id that was not found. getRoot
 * returns the LinearLayout at the top of the tree.
 */
package mediax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import mediax.app.R;

public final class ActivityUrlBinding implements ViewBinding {
  /**
   * Top of the inflated tree; bind casts the given view to LinearLayout, so a layout whose root is
   * another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addHeaderBtn;

  @NonNull
  public final TextInputEditText addedLink;

  @NonNull
  public final LinearLayout advancedOptions;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AutoCompleteTextView drmSchemeInput;

  @NonNull
  public final EditText headerKeyInput;

  @NonNull
  public final EditText headerValueInput;

  @NonNull
  public final LinearLayout headersContainer;

  @NonNull
  public final TextInputEditText licenseUrlInput;

  @NonNull
  public final TextView moreOptionsBtn;

  @NonNull
  public final MaterialButton playBtn;

  @NonNull
  public final SwitchMaterial sharedSwitch;

  @NonNull
  public final TextInputEditText titleInput;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityUrlBinding(@NonNull LinearLayout rootView, @NonNull TextView addHeaderBtn,
      @NonNull TextInputEditText addedLink, @NonNull LinearLayout advancedOptions,
      @NonNull AppBarLayout appbar, @NonNull AutoCompleteTextView drmSchemeInput,
      @NonNull EditText headerKeyInput, @NonNull EditText headerValueInput,
      @NonNull LinearLayout headersContainer, @NonNull TextInputEditText licenseUrlInput,
      @NonNull TextView moreOptionsBtn, @NonNull MaterialButton playBtn,
      @NonNull SwitchMaterial sharedSwitch, @NonNull TextInputEditText titleInput,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addHeaderBtn = addHeaderBtn;
    this.addedLink = addedLink;
    this.advancedOptions = advancedOptions;
    this.appbar = appbar;
    this.drmSchemeInput = drmSchemeInput;
    this.headerKeyInput = headerKeyInput;
    this.headerValueInput = headerValueInput;
    this.headersContainer = headersContainer;
    this.licenseUrlInput = licenseUrlInput;
    this.moreOptionsBtn = moreOptionsBtn;
    this.playBtn = playBtn;
    this.sharedSwitch = sharedSwitch;
    this.titleInput = titleInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is built without a parent, so it gets no layout params from a container and is not
   * attached; the caller must place getRoot() into a hierarchy itself.
   */
  @NonNull
  public static ActivityUrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from the root's
    // attributes; attachToParent is false here so the inflater returns the layout's own root
    // rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_url, parent, false);
    // With attachToParent true and a null parent, the addView call throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere; ViewBindings.findChildViewById searches the subtrees
   * of rootView's children, so rootView itself is never matched by id.
   */
  @NonNull
  public static ActivityUrlBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; the last tried id is reported below.
    int id;
    missingId: {
      // Lookups run in field order and id always holds the one being tried, so when several views
      // are absent only the first in this order is named; if addedLink and toolbar are both
      // missing, the message names addedLink.
      id = R.id.addHeaderBtn;
      TextView addHeaderBtn = ViewBindings.findChildViewById(rootView, id);
      if (addHeaderBtn == null) {
        break missingId;
      }

      id = R.id.addedLink;
      TextInputEditText addedLink = ViewBindings.findChildViewById(rootView, id);
      if (addedLink == null) {
        break missingId;
      }

      id = R.id.advancedOptions;
      LinearLayout advancedOptions = ViewBindings.findChildViewById(rootView, id);
      if (advancedOptions == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.drmSchemeInput;
      AutoCompleteTextView drmSchemeInput = ViewBindings.findChildViewById(rootView, id);
      if (drmSchemeInput == null) {
        break missingId;
      }

      id = R.id.headerKeyInput;
      EditText headerKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (headerKeyInput == null) {
        break missingId;
      }

      id = R.id.headerValueInput;
      EditText headerValueInput = ViewBindings.findChildViewById(rootView, id);
      if (headerValueInput == null) {
        break missingId;
      }

      id = R.id.headersContainer;
      LinearLayout headersContainer = ViewBindings.findChildViewById(rootView, id);
      if (headersContainer == null) {
        break missingId;
      }

      id = R.id.licenseUrlInput;
      TextInputEditText licenseUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (licenseUrlInput == null) {
        break missingId;
      }

      id = R.id.moreOptionsBtn;
      TextView moreOptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionsBtn == null) {
        break missingId;
      }

      id = R.id.playBtn;
      MaterialButton playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.sharedSwitch;
      SwitchMaterial sharedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sharedSwitch == null) {
        break missingId;
      }

      id = R.id.titleInput;
      TextInputEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded, so every field of the new instance is
      // non-null.
      return new ActivityUrlBinding((LinearLayout) rootView, addHeaderBtn, addedLink,
          advancedOptions, appbar, drmSchemeInput, headerKeyInput, headerValueInput,
          headersContainer, licenseUrlInput, moreOptionsBtn, playBtn, sharedSwitch, titleInput,
          toolbar);
    }
    // getResourceName returns the qualified form package:id/name, so a missing toolbar yields a
    // message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception surfaces a layout that lacks a required view at bind time rather than on first
    // use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
