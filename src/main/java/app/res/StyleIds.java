package app.res;

/** Идентификаторы ресурсов. */
public abstract class StyleIds {
	/**
	 * The only entry. Its high half, 0x7f13, differs from that of every other ID class here.
	 */
	public static int style_a = 0x7f130184;
}
