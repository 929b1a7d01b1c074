/*
 * Binds the player screen's layout to typed fields. inflate builds the view tree from
 * R.layout.activity_player without attaching it, adds it to the parent only on request, and passes
 * the root to bind. bind looks up each required child by id in a fixed order and wraps the two
 * include roots in their own bindings. It builds the instance only after every lookup succeeds, so
 * a finished binding holds no null view. The root must be a FrameLayout.
 */
package mediax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mediax.app.R;

/**
 * Holds the views of R.layout.activity_player. The two buttons come from includes of
 * R.layout.button_brightness_and_volume, so they are bindings of their own.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ButtonBrightnessAndVolumeBinding buttonBrightness;

  @NonNull
  public final ButtonBrightnessAndVolumeBinding buttonVolume;

  @NonNull
  public final PlayerView playerView;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull ButtonBrightnessAndVolumeBinding buttonBrightness,
      @NonNull ButtonBrightnessAndVolumeBinding buttonVolume, @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.buttonBrightness = buttonBrightness;
    this.buttonVolume = buttonVolume;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params, and it returns
    // the inflated root instead of the parent. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; the last tried id is reported below.
    int id;
    missingId: {
      id = R.id.buttonBrightness;
      View buttonBrightness = ViewBindings.findChildViewById(rootView, id);
      if (buttonBrightness == null) {
        break missingId;
      }
      // The view found for the include is handed to the include's own binding class, which exposes
      // the button's children.
      ButtonBrightnessAndVolumeBinding binding_buttonBrightness =
          ButtonBrightnessAndVolumeBinding.bind(buttonBrightness);

      id = R.id.buttonVolume;
      View buttonVolume = ViewBindings.findChildViewById(rootView, id);
      if (buttonVolume == null) {
        break missingId;
      }
      ButtonBrightnessAndVolumeBinding binding_buttonVolume =
          ButtonBrightnessAndVolumeBinding.bind(buttonVolume);

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout. Any other root type throws
      // ClassCastException here, after all three lookups have passed.
      return new ActivityPlayerBinding((FrameLayout) rootView, binding_buttonBrightness,
          binding_buttonVolume, playerView);
    }
    // getResourceName gives the id in package:type/name form, for example
    // mediax.app:id/buttonVolume when the second lookup fails, so the message names the view that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
