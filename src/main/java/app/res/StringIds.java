package app.res;

/** Идентификаторы ресурсов. */
public abstract class StringIds {
	/**
	 * None of these fields is final, so they can't be switch case labels and any code can reassign
	 * them. All share the high half 0x7f12. Declaration order is alphabetical, but values rise
	 * along a to z, A to Z, a0 to z0, A0 to Z0, then a1 to h1.
	 */
	public static int string_A = 0x7f12007d;
	/**
	 * string_A0 is one above string_z0: 0x7f12015f, then 0x7f120160.
	 */
	public static int string_A0 = 0x7f120160;
	/**
	 * string_B, 0x7f12007e, is one above string_A, and string_C jumps to 0x7f120085.
	 */
	public static int string_B = 0x7f12007e;
	public static int string_B0 = 0x7f12016c;
	public static int string_C = 0x7f120085;
	public static int string_C0 = 0x7f12016e;
	public static int string_D = 0x7f120086;
	public static int string_D0 = 0x7f12016f;
	public static int string_E = 0x7f120099;
	public static int string_E0 = 0x7f120170;
	public static int string_F = 0x7f12009b;
	public static int string_F0 = 0x7f12017b;
	public static int string_G = 0x7f12009e;
	public static int string_G0 = 0x7f120184;
	public static int string_H = 0x7f12009f;
	public static int string_H0 = 0x7f120185;
	public static int string_I = 0x7f1200a0;
	public static int string_I0 = 0x7f120187;
	public static int string_J = 0x7f1200a1;
	public static int string_J0 = 0x7f120188;
	public static int string_K = 0x7f1200a2;
	public static int string_K0 = 0x7f120189;
	public static int string_L = 0x7f1200a3;
	public static int string_L0 = 0x7f12018a;
	public static int string_M = 0x7f1200b0;
	public static int string_M0 = 0x7f12018d;
	public static int string_N = 0x7f1200c1;
	public static int string_N0 = 0x7f12018e;
	public static int string_O = 0x7f1200d9;
	public static int string_O0 = 0x7f12018f;
	public static int string_P = 0x7f12011a;
	public static int string_P0 = 0x7f120190;
	public static int string_Q = 0x7f12011b;
	public static int string_Q0 = 0x7f120192;
	public static int string_R = 0x7f12011c;
	public static int string_R0 = 0x7f120193;
	public static int string_S = 0x7f12011d;
	public static int string_S0 = 0x7f120199;
	public static int string_T = 0x7f12011e;
	public static int string_T0 = 0x7f12019a;
	public static int string_U = 0x7f12011f;
	public static int string_U0 = 0x7f12019b;
	public static int string_V = 0x7f120120;
	public static int string_V0 = 0x7f12019c;
	public static int string_W = 0x7f120123;
	public static int string_W0 = 0x7f12019d;
	public static int string_X = 0x7f120124;
	public static int string_X0 = 0x7f12019f;
	public static int string_Y = 0x7f120125;
	public static int string_Y0 = 0x7f1201a0;
	public static int string_Z = 0x7f120126;
	public static int string_Z0 = 0x7f1201a1;
	/**
	 * string_a, 0x7f12001d, is the smallest value. The lowercase run ends at string_z, 0x7f120078,
	 * and string_A follows at 0x7f12007d, a step of five.
	 */
	public static int string_a = 0x7f12001d;
	/**
	 * string_a0 is one above string_Z: 0x7f120126, then 0x7f120127.
	 */
	public static int string_a0 = 0x7f120127;
	/**
	 * string_a1 is not adjacent to string_Z0: 0x7f1201a1, then 0x7f1201a5. The 1-suffixed run
	 * stops at h1, and string_h1, 0x7f1201b3, is the largest value.
	 */
	public static int string_a1 = 0x7f1201a5;
	public static int string_b = 0x7f12001e;
	public static int string_b0 = 0x7f120128;
	public static int string_b1 = 0x7f1201a9;
	public static int string_c = 0x7f12001f;
	public static int string_c0 = 0x7f12012d;
	public static int string_c1 = 0x7f1201aa;
	public static int string_d = 0x7f120027;
	public static int string_d0 = 0x7f12012e;
	public static int string_d1 = 0x7f1201ab;
	public static int string_e = 0x7f120028;
	public static int string_e0 = 0x7f12012f;
	public static int string_e1 = 0x7f1201ac;
	public static int string_f = 0x7f12002a;
	public static int string_f0 = 0x7f120130;
	public static int string_f1 = 0x7f1201ae;
	public static int string_g = 0x7f12002e;
	public static int string_g0 = 0x7f120131;
	public static int string_g1 = 0x7f1201b1;
	public static int string_h = 0x7f12002f;
	public static int string_h0 = 0x7f120132;
	public static int string_h1 = 0x7f1201b3;
	public static int string_i = 0x7f120030;
	public static int string_i0 = 0x7f120133;
	public static int string_j = 0x7f120037;
	public static int string_j0 = 0x7f120134;
	public static int string_k = 0x7f120038;
	public static int string_k0 = 0x7f120135;
	public static int string_l = 0x7f12003b;
	public static int string_l0 = 0x7f120136;
	public static int string_m = 0x7f120040;
	public static int string_m0 = 0x7f120139;
	public static int string_n = 0x7f120045;
	public static int string_n0 = 0x7f120145;
	public static int string_o = 0x7f12005a;
	public static int string_o0 = 0x7f120146;
	public static int string_p = 0x7f12005b;
	public static int string_p0 = 0x7f120147;
	public static int string_q = 0x7f12005e;
	public static int string_q0 = 0x7f12014a;
	public static int string_r = 0x7f120060;
	public static int string_r0 = 0x7f12014b;
	public static int string_s = 0x7f120067;
	public static int string_s0 = 0x7f12014e;
	public static int string_t = 0x7f120068;
	public static int string_t0 = 0x7f12014f;
	public static int string_u = 0x7f120069;
	public static int string_u0 = 0x7f120154;
	public static int string_v = 0x7f12006f;
	public static int string_v0 = 0x7f120156;
	public static int string_w = 0x7f120070;
	public static int string_w0 = 0x7f12015a;
	public static int string_x = 0x7f120071;
	public static int string_x0 = 0x7f12015d;
	public static int string_y = 0x7f120077;
	public static int string_y0 = 0x7f12015e;
	public static int string_z = 0x7f120078;
	public static int string_z0 = 0x7f12015f;
}
