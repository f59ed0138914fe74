/*
 * Opens an ArTypeDialog through the given FragmentManager, passing the screen type's integer code
 * in its argument Bundle under DIALOG_AR_TYPE.
 */
package app.util;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.database.table.ScreenType;
import app.dialog.ArTypeDialog;

public abstract class DialogUtils {
    public static void showArTypeDialog(ScreenType arType, FragmentManager fragmentManager) {
        ArTypeDialog dialog = new ArTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("DIALOG_AR_TYPE", arType.getCode());
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, ArTypeDialog.TAG);
    }
}
