/*
 * Holds attribute id arrays next to small integer index and mode constants, all as public static
 * fields that can be reassigned at runtime. Nothing in the class ties the int constants to
 * positions in the arrays. Some arrays share ids: attrsHeader's two values both appear in
 * attrsOrientation, and attrsCommon and attrsStyle start with the same value.
 */
package resources;

public abstract class StyleableAttrs {
	public static int[] attrsCommon = new int[]{16843173, 16843551, 16844359, 2130968620, 2130969179};
	public static int attrsCustom = 0;
	public static int attrsExtra = 1;
	public static int[] attrsHeader = new int[]{16842755, 16842961};
	public static int[] attrsLabel = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
	public static int[] attrsOrientation = new int[]{16842755, 16842960, 16842961};
	public static int[] attrsSpacing = new int[]{2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087};
	public static int[] attrsStyle = new int[]{16843173, 16844052};
	public static int[] attrsTextStyle = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969079, 2130969088, 2130969089, 2130969090, 2130969753};
	public static int modeDefault = 1;
	public static int modeEnd = 2;
	public static int modeStart = 0;
}
