package app.res;

/** Идентификаторы ресурсов. */
public abstract class ColorIds {
	/**
	 * All values share the high half 0x7f06 and rise with the name, but with gaps. color_a plus 2
	 * is color_b (0x7f06002d, then 0x7f06002f), and color_i (0x7f060078) jumps to color_j
	 * (0x7f060304).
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
}
