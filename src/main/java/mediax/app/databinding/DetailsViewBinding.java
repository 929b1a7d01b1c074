/*
 * Binds a layout rooted at a MaterialCardView that holds one required TextView. inflate builds the
 * tree and passes its root to bind. bind finds the TextView by id beneath the card and returns an
 * instance holding both, or throws, naming that id, when it is absent.
 */
package mediax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import mediax.app.R;

public final class DetailsViewBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView detailTV;

  private DetailsViewBinding(@NonNull MaterialCardView rootView, @NonNull TextView detailTV) {
    this.rootView = rootView;
    this.detailTV = detailTV;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the card as the returned view, so bind can cast it. A
    // given parent only supplies layout params until the addView below.
    View root = inflater.inflate(R.layout.details_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsViewBinding bind(@NonNull View rootView) {
    // A missing view leaves the block; its id is reported below.
    int id;
    missingId: {
      // The search covers only the card's descendants, so the card itself carrying this id would
      // not satisfy it.
      id = R.id.detailTV;
      TextView detailTV = ViewBindings.findChildViewById(rootView, id);
      if (detailTV == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a MaterialCardView.
      return new DetailsViewBinding((MaterialCardView) rootView, detailTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
