package app.res;

/** Resource ids. */
public abstract class StyleIds {
	/**
	 * The only entry. Its high half, 0x7f13, differs from that of every other ID class here.
	 */
	public static int style_a = 0x7f130184;

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int alert_dialog_theme = R.style.AlertDialogStyle;
	public static int alertDialogTheme = R.style.AlertDialogStyle;
	public static int dialog_theme = R.style.AlertDialogStyle;
}
