/*
 * Binds the exoplayer_custom_controllers layout: a FrameLayout root holding ten ImageButtons,
 * three TextViews, a LinearLayout and a media3 DefaultTimeBar, all exposed as final fields.
 * inflate builds the tree and hands its root to bind. bind resolves all fifteen child views by id
 * in field order and builds the object only when every one is found; otherwise it throws, naming
 * the first missing id. The fields never change, so an instance reflects the tree as it was when
 * bound.
 */
package mediax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mediax.app.R;

public final class ExoplayerCustomControllersBinding implements ViewBinding {
  /**
   * bind casts the given view to FrameLayout, so the layout's root must be one, or binding fails
   * with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnAudioTrack;

  @NonNull
  public final ImageButton btnSubtitle;

  @NonNull
  public final ImageButton btnVideoQuality;

  @NonNull
  public final LinearLayout containerPlayerError;

  @NonNull
  public final ImageButton exoAspectRatio;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoPip;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  /**
   * Typed as DefaultTimeBar, so the view under exo_progress must be that class or a subclass;
   * another type fails with ClassCastException where bind assigns it.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  @NonNull
  public final ImageButton exoShare;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final TextView textViewError;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ExoplayerCustomControllersBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnAudioTrack, @NonNull ImageButton btnSubtitle,
      @NonNull ImageButton btnVideoQuality, @NonNull LinearLayout containerPlayerError,
      @NonNull ImageButton exoAspectRatio, @NonNull ImageButton exoFfwd,
      @NonNull ImageButton exoPip, @NonNull ImageButton exoPlayPause,
      @NonNull TextView exoPosition, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageButton exoRew, @NonNull ImageButton exoShare,
      @NonNull ImageButton imageButtonBack, @NonNull TextView textViewError,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.btnAudioTrack = btnAudioTrack;
    this.btnSubtitle = btnSubtitle;
    this.btnVideoQuality = btnVideoQuality;
    this.containerPlayerError = containerPlayerError;
    this.exoAspectRatio = exoAspectRatio;
    this.exoFfwd = exoFfwd;
    this.exoPip = exoPip;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
    this.exoShare = exoShare;
    this.imageButtonBack = imageButtonBack;
    this.textViewError = textViewError;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The root is built without a parent and is left unattached; the caller must add getRoot() to a
   * hierarchy.
   */
  @NonNull
  public static ExoplayerCustomControllersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoplayerCustomControllersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns this layout's FrameLayout rather than the
    // parent. The manual addView afterward gives the same attachment, and with a null parent it
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.exoplayer_custom_controllers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches beneath rootView, not rootView itself, so a tree
   * inflated elsewhere can be bound as long as its root is a FrameLayout.
   */
  @NonNull
  public static ExoplayerCustomControllersBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; the last tried id is reported below.
    int id;
    missingId: {
      // Lookups follow field order. If exo_pip and exo_share are both absent, id still holds
      // R.id.exo_pip when the block is left, because exo_pip is tried first, so only it is named.
      id = R.id.btn_audio_track;
      ImageButton btnAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTrack == null) {
        break missingId;
      }

      id = R.id.btn_subtitle;
      ImageButton btnSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_video_quality;
      ImageButton btnVideoQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoQuality == null) {
        break missingId;
      }

      id = R.id.containerPlayerError;
      LinearLayout containerPlayerError = ViewBindings.findChildViewById(rootView, id);
      if (containerPlayerError == null) {
        break missingId;
      }

      id = R.id.exo_aspect_ratio;
      ImageButton exoAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (exoAspectRatio == null) {
        break missingId;
      }

      id = R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      id = R.id.exo_pip;
      ImageButton exoPip = ViewBindings.findChildViewById(rootView, id);
      if (exoPip == null) {
        break missingId;
      }

      id = R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      id = R.id.exo_share;
      ImageButton exoShare = ViewBindings.findChildViewById(rootView, id);
      if (exoShare == null) {
        break missingId;
      }

      id = R.id.imageButtonBack;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeeded, so every field of the new instance is
      // non-null.
      return new ExoplayerCustomControllersBinding((FrameLayout) rootView, btnAudioTrack,
          btnSubtitle, btnVideoQuality, containerPlayerError, exoAspectRatio, exoFfwd, exoPip,
          exoPlayPause, exoPosition, exoProgress, exoRew, exoShare, imageButtonBack, textViewError,
          textViewTitle);
    }
    // getResourceName gives the qualified package:id/name form, so a missing exo_rew produces a
    // message ending in id/exo_rew.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
