package app.res;

/** Menu resource ids. */
public abstract class MenuIds {
	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int operativeSelection = R.menu.select_all_menu;
	public static int SETTINGS_MENU = R.menu.settings_menu;
}
