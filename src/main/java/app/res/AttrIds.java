package app.res;

/** Resource ids. */
public abstract class AttrIds {
	/**
	 * All three share the high half 0x7f01 and run consecutively, 0x7f01002c to 0x7f01002e.
	 */
	public static int attr_a = 0x7f01002c;
	public static int attr_b = 0x7f01002d;
	public static int attr_c = 0x7f01002e;

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int fadeIn = R.anim.fade_in;
	public static int fadeOut = R.anim.fade_out;
}
