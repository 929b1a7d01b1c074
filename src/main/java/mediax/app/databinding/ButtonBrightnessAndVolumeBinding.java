/*
 * Wraps a layout whose root is a single Button; there are no child views to find, so bind does no
 * id lookups and getRoot is the only view exposed.
 */
package mediax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import mediax.app.R;

public final class ButtonBrightnessAndVolumeBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private ButtonBrightnessAndVolumeBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonBrightnessAndVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonBrightnessAndVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.button_brightness_and_volume, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonBrightnessAndVolumeBinding bind(@NonNull View rootView) {
    // This check makes a null rootView fail at once with a message naming the parameter, instead
    // of being cast and stored as null. A non-null view that is not a Button fails with
    // ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ButtonBrightnessAndVolumeBinding((Button) rootView);
  }
}
