/*
 * Binds a RelativeLayout-rooted tree to five Buttons and five TextViews. bind performs ten lookups
 * in order and stops at the first null one, reporting its id by resource name; it returns a
 * binding only when all ten are found. Four of its ids come from the buttons group that
 * ButtonsTextBinding also uses, so a layout bound here must carry those ids as well.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class FiveButtonBinding {
  /**
   * Root typed as RelativeLayout; the cast runs in the return statement, after all ten lookups.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final Button fifthButton;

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

  private FiveButtonBinding(@NonNull RelativeLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull Button thirdButton, @NonNull Button fourthButton,
      @NonNull Button fifthButton, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull TextView thirdText, @NonNull TextView fourthText, @NonNull TextView fifthText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
  }

  @NonNull
  public static FiveButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.fiveButtonFirstButton;
      Button firstButton = ViewFinder.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.fiveButtonSecondButton;
      Button secondButton = ViewFinder.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // thirdButton is resolved with buttonsFirstButton, the id ButtonsTextBinding uses for its
      // first button, not with an id from the fiveButton group.
      id = ViewIds.buttonsFirstButton;
      Button thirdButton = ViewFinder.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = ViewIds.fiveButtonFourthButton;
      Button fourthButton = ViewFinder.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = ViewIds.fiveButtonFifthButton;
      Button fifthButton = ViewFinder.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      // firstText uses buttonsFirstText, and fourthText and fifthText below use buttonsThirdText
      // and buttonsFifthText; only secondText and thirdText use fiveButton ids.
      id = ViewIds.buttonsFirstText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.fiveButtonSecondText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.fiveButtonThirdText;
      TextView thirdText = ViewFinder.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ViewIds.buttonsThirdText;
      TextView fourthText = ViewFinder.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ViewIds.buttonsFifthText;
      TextView fifthText = ViewFinder.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, all five buttons and then all five texts, which
      // matches the lookup order.
      return new FiveButtonBinding((RelativeLayout) rootView, firstButton, secondButton, thirdButton, fourthButton,
          fifthButton, firstText, secondText, thirdText, fourthText, fifthText);
    }
    // If, say, the fourth button is absent, id was last set to fiveButtonFourthButton and that
    // resource is named; the remaining lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
