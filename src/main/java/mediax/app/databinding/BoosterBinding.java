/*
 * Binds the booster layout's root LinearLayout together with a TextView and a VerticalSeekBar from
 * a library. inflate builds the tree and passes its root to bind. bind looks up both children by
 * id and either returns an instance holding them or throws, naming the first id it could not find.
 */
package mediax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lukelorusso.verticalseekbar.VerticalSeekBar;

import mediax.app.R;

public final class BoosterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final VerticalSeekBar verticalBar;

  private BoosterBinding(@NonNull LinearLayout rootView, @NonNull TextView progressText,
      @NonNull VerticalSeekBar verticalBar) {
    this.rootView = rootView;
    this.progressText = progressText;
    this.verticalBar = verticalBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoosterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoosterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not handed to the inflater, so bind always receives this layout's root.
    // The view is then added to parent by hand, and a null parent with attachToParent true throws
    // there.
    View root = inflater.inflate(R.layout.booster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoosterBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; the last tried id is reported below.
    int id;
    missingId: {
      // progressText is tried before verticalBar, so when both are absent the message names
      // progressText.
      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.verticalBar;
      VerticalSeekBar verticalBar = ViewBindings.findChildViewById(rootView, id);
      if (verticalBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; otherwise it throws
      // ClassCastException.
      return new BoosterBinding((LinearLayout) rootView, progressText, verticalBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
