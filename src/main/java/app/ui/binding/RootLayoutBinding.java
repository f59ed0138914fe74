/*
 * Wraps a RelativeLayout root without any child lookups: bind rejects null explicitly, casts the
 * view, and stores it as both rootView and content.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

public final class RootLayoutBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout content;

    private RootLayoutBinding(RelativeLayout rootView, RelativeLayout content2) {
        this.rootView = rootView;
        this.content = content2;
    }

    public static RootLayoutBinding bind(View view) {
        // Casting null does not throw, so without this check a null root would produce a binding
        // whose fields are null.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        RelativeLayout content2 = (RelativeLayout) view;
        return new RootLayoutBinding(content2, content2);
    }
}
