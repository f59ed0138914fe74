/*
 * Collects drawable resource ids as public static ints: fourteen fixed hex literals, then fields
 * copied from app.res.R when the class initializes. Being non-final, none works as a switch case
 * label, and any may be reassigned at run time.
 */
package app.res;

/** Resource ids. */
public abstract class DrawableIds {
	/**
	 * The fourteen literals rise strictly from drawable_a to drawable_n.
	 */
	public static int drawable_a = 0x7f080078;
	public static int drawable_b = 0x7f080080;
	public static int drawable_c = 0x7f0800b8;
	public static int drawable_d = 0x7f0800c7;
	public static int drawable_e = 0x7f0800c8;
	public static int drawable_f = 0x7f0800ce;
	public static int drawable_g = 0x7f0800d5;
	public static int drawable_h = 0x7f0800d6;
	public static int drawable_i = 0x7f0800e6;
	public static int drawable_j = 0x7f0800e9;
	public static int drawable_k = 0x7f0800ec;
	public static int drawable_l = 0x7f0800ed;
	public static int drawable_m = 0x7f0800ee;
	public static int drawable_n = 0x7f0800f9;

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int buttonBackground = R.drawable.button_background;
	/**
	 * Fields in camelCase or upper case map to snake_case R entries: buttonBackgroundActive reads
	 * R.drawable.button_background_active, and HIDE_PASSWORD_ICON reads hide_password_icon.
	 */
	public static int buttonBackgroundActive = R.drawable.button_background_active;
	public static int complete_button_background = R.drawable.complete_button_background;
	public static int filterOff = R.drawable.filter_off;
	public static int filterOn = R.drawable.filter_on;
	public static int HIDE_PASSWORD_ICON = R.drawable.hide_password_icon;
	public static int SHOW_PASSWORD_ICON = R.drawable.show_password_icon;
	public static int start_button_background = R.drawable.start_button_background;
}
