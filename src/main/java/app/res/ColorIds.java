/*
 * Gathers color resource ids as public static ints: sixteen hex literals fixed in this source,
 * then fields copied from app.res.R when the class initializes. The literals never follow later
 * changes to R. The copied fields match R only until some code assigns them, since nothing here is
 * final.
 */
package app.res;

/** Resource ids. */
public abstract class ColorIds {
	/**
	 * Values rise strictly from color_a to color_p with no two equal, so declaration order is also
	 * numeric order.
	 */
	public static int color_a = 0x7f06002d;
	public static int color_b = 0x7f06002f;
	public static int color_c = 0x7f060032;
	public static int color_d = 0x7f06003e;
	public static int color_e = 0x7f060065;
	public static int color_f = 0x7f060067;
	public static int color_g = 0x7f06006d;
	public static int color_h = 0x7f060077;
	public static int color_i = 0x7f060078;
	public static int color_j = 0x7f060304;
	public static int color_k = 0x7f060318;
	public static int color_l = 0x7f060319;
	public static int color_m = 0x7f06031a;
	public static int color_n = 0x7f06031f;
	public static int color_o = 0x7f060320;
	public static int color_p = 0x7f06032d;

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int attributeInputTint = R.color.attributeInputTint;
	/**
	 * From attributeInputTint down, each field copies the R.color entry spelled exactly like the
	 * field, whatever its case style.
	 */
	public static int availableBackground = R.color.availableBackground;
	public static int commentInputTint = R.color.commentInputTint;
	public static int contrast = R.color.contrast;
	public static int groupDefault = R.color.groupDefault;
	public static int inactive = R.color.inactive;
	public static int input_tint = R.color.input_tint;
	public static int inputUnderline = R.color.inputUnderline;
	public static int pastDue = R.color.pastDue;
	public static int photoSelected = R.color.photoSelected;
	public static int photoUnselected = R.color.photoUnselected;
	public static int scheduled = R.color.scheduled;
	public static int selected = R.color.selected;
	public static int selection_active = R.color.selection_active;
	public static int selection_inactive = R.color.selection_inactive;
	public static int signature_background = R.color.signature_background;
	public static int text = R.color.text;
	public static int unselected = R.color.unselected;
	public static int upcoming = R.color.upcoming;
}
