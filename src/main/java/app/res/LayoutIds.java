package app.res;

/** Идентификаторы ресурсов. */
public abstract class LayoutIds {
	/**
	 * All values share the high half 0x7f0c. They rise along a to z, then A to Z, then a0 and b0,
	 * and the uppercase run is fully consecutive from layout_A at 0x7f0c0048 to layout_Z at
	 * 0x7f0c0061.
	 */
	public static int layout_A = 0x7f0c0048;
	public static int layout_B = 0x7f0c0049;
	public static int layout_C = 0x7f0c004a;
	public static int layout_D = 0x7f0c004b;
	public static int layout_E = 0x7f0c004c;
	public static int layout_F = 0x7f0c004d;
	public static int layout_G = 0x7f0c004e;
	public static int layout_H = 0x7f0c004f;
	public static int layout_I = 0x7f0c0050;
	public static int layout_J = 0x7f0c0051;
	public static int layout_K = 0x7f0c0052;
	public static int layout_L = 0x7f0c0053;
	public static int layout_M = 0x7f0c0054;
	public static int layout_N = 0x7f0c0055;
	public static int layout_O = 0x7f0c0056;
	public static int layout_P = 0x7f0c0057;
	public static int layout_Q = 0x7f0c0058;
	public static int layout_R = 0x7f0c0059;
	public static int layout_S = 0x7f0c005a;
	public static int layout_T = 0x7f0c005b;
	public static int layout_U = 0x7f0c005c;
	public static int layout_V = 0x7f0c005d;
	public static int layout_W = 0x7f0c005e;
	public static int layout_X = 0x7f0c005f;
	public static int layout_Y = 0x7f0c0060;
	public static int layout_Z = 0x7f0c0061;
	/**
	 * layout_a to layout_c are 0x7f0c001c to 0x7f0c001e, and layout_d jumps to 0x7f0c002f.
	 */
	public static int layout_a = 0x7f0c001c;
	/**
	 * layout_a0 and layout_b0 continue one past layout_Z, at 0x7f0c0062 and 0x7f0c0063.
	 */
	public static int layout_a0 = 0x7f0c0062;
	public static int layout_b = 0x7f0c001d;
	public static int layout_b0 = 0x7f0c0063;
	public static int layout_c = 0x7f0c001e;
	public static int layout_d = 0x7f0c002f;
	public static int layout_e = 0x7f0c0030;
	public static int layout_f = 0x7f0c0031;
	public static int layout_g = 0x7f0c0032;
	public static int layout_h = 0x7f0c0033;
	public static int layout_i = 0x7f0c0034;
	public static int layout_j = 0x7f0c0035;
	public static int layout_k = 0x7f0c0036;
	public static int layout_l = 0x7f0c0037;
	public static int layout_m = 0x7f0c0038;
	public static int layout_n = 0x7f0c0039;
	/**
	 * 0x7f0c003a belongs to no field, so layout_o is layout_n plus two. 0x7f0c0040 is likewise
	 * skipped between layout_s and layout_t.
	 */
	public static int layout_o = 0x7f0c003b;
	public static int layout_p = 0x7f0c003c;
	public static int layout_q = 0x7f0c003d;
	public static int layout_r = 0x7f0c003e;
	public static int layout_s = 0x7f0c003f;
	public static int layout_t = 0x7f0c0041;
	public static int layout_u = 0x7f0c0042;
	public static int layout_v = 0x7f0c0043;
	public static int layout_w = 0x7f0c0044;
	public static int layout_x = 0x7f0c0045;
	public static int layout_y = 0x7f0c0046;
	public static int layout_z = 0x7f0c0047;
}
