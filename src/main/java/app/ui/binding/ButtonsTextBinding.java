/*
 * Binds a RelativeLayout-rooted tree to two Buttons and five TextViews. bind resolves the seven
 * children one at a time through ViewFinder, in declaration order. The labelled block lets any
 * null result jump straight to the shared error path, which turns the id held at that moment into
 * its resource name for the exception message.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class ButtonsTextBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  private ButtonsTextBinding(@NonNull RelativeLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull TextView thirdText, @NonNull TextView fourthText, @NonNull TextView fifthText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
  }

  /**
   * Precondition: rootView must hold all seven ids below and must be a RelativeLayout. When
   * several ids are absent, only the first missing one in lookup order is reported.
   */
  @NonNull
  public static ButtonsTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookup order decides which id is reported: for example, if both buttonsSecondButton and
      // buttonsFifthText are absent, the message names the buttonsSecondButton resource.
      id = ViewIds.buttonsFirstButton;
      Button firstButton = ViewFinder.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.buttonsSecondButton;
      Button secondButton = ViewFinder.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ViewIds.buttonsFirstText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.buttonsSecondText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.buttonsThirdText;
      TextView thirdText = ViewFinder.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ViewIds.buttonsFourthText;
      TextView fourthText = ViewFinder.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ViewIds.buttonsFifthText;
      TextView fifthText = ViewFinder.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      return new ButtonsTextBinding((RelativeLayout) rootView, firstButton, secondButton, firstText, secondText,
          thirdText, fourthText, fifthText);
    }
    // getResourceName turns the int id back into its package:type/entry name; if the resources do
    // not know the id, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
