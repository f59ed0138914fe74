package app.res;

/** Идентификаторы ресурсов. */
public abstract class ViewIds {
	/**
	 * None of these fields is final, so none is a compile-time constant. They can't be switch case
	 * labels, and any code can reassign one, which every later reader then sees. All share the
	 * high half 0x7f09, so only the low 16 bits tell them apart.
	 */
	public static int view_A = 0x7f09007b;
	/**
	 * view_A0, 0x7f0900cd, is one above view_z0, 0x7f0900cc.
	 */
	public static int view_A0 = 0x7f0900cd;
	/**
	 * view_A1, 0x7f090138, is one above view_z1, 0x7f090137.
	 */
	public static int view_A1 = 0x7f090138;
	/**
	 * view_A2, 0x7f0901e1, is one above view_z2, 0x7f0901e0.
	 */
	public static int view_A2 = 0x7f0901e1;
	/**
	 * view_A3 is not adjacent to view_z3: 0x7f090296, then 0x7f0902a6, a step of 0x10.
	 */
	public static int view_A3 = 0x7f0902a6;
	/**
	 * view_A4, 0x7f09030a, is one above view_z4, 0x7f090309.
	 */
	public static int view_A4 = 0x7f09030a;
	public static int view_B = 0x7f09007c;
	public static int view_B0 = 0x7f0900ce;
	public static int view_B1 = 0x7f09013a;
	public static int view_B2 = 0x7f0901e2;
	public static int view_B3 = 0x7f0902a7;
	public static int view_B4 = 0x7f09030b;
	public static int view_C = 0x7f09007d;
	public static int view_C0 = 0x7f0900cf;
	public static int view_C1 = 0x7f09013b;
	public static int view_C2 = 0x7f0901e3;
	public static int view_C3 = 0x7f0902bb;
	public static int view_C4 = 0x7f09030c;
	public static int view_D = 0x7f09007e;
	public static int view_D0 = 0x7f0900d0;
	public static int view_D1 = 0x7f090146;
	public static int view_D2 = 0x7f0901e4;
	public static int view_D3 = 0x7f0902c1;
	public static int view_D4 = 0x7f09030d;
	public static int view_E = 0x7f09007f;
	public static int view_E0 = 0x7f0900d1;
	public static int view_E1 = 0x7f090149;
	public static int view_E2 = 0x7f0901e5;
	public static int view_E3 = 0x7f0902cc;
	public static int view_E4 = 0x7f09030e;
	public static int view_F = 0x7f090080;
	public static int view_F0 = 0x7f0900d2;
	public static int view_F1 = 0x7f09014a;
	public static int view_F2 = 0x7f0901e6;
	public static int view_F3 = 0x7f0902cd;
	/**
	 * view_F4, 0x7f090315, is the largest value in the class. It sits 7 above view_E4 at
	 * 0x7f09030e, and the 4-suffixed uppercase run ends here.
	 */
	public static int view_F4 = 0x7f090315;
	/**
	 * From G onward, uppercase letters have no 4-suffixed field, so each letter has four suffixed
	 * entries instead of five.
	 */
	public static int view_G = 0x7f090081;
	public static int view_G0 = 0x7f0900d3;
	public static int view_G1 = 0x7f09015f;
	public static int view_G2 = 0x7f0901e7;
	public static int view_G3 = 0x7f0902ce;
	public static int view_H = 0x7f090082;
	public static int view_H0 = 0x7f0900d5;
	public static int view_H1 = 0x7f090160;
	public static int view_H2 = 0x7f0901e8;
	public static int view_H3 = 0x7f0902cf;
	public static int view_I = 0x7f090083;
	public static int view_I0 = 0x7f0900d6;
	public static int view_I1 = 0x7f090161;
	public static int view_I2 = 0x7f0901e9;
	public static int view_I3 = 0x7f0902d0;
	public static int view_J = 0x7f090084;
	public static int view_J0 = 0x7f0900db;
	public static int view_J1 = 0x7f090162;
	public static int view_J2 = 0x7f0901ea;
	public static int view_J3 = 0x7f0902d6;
	public static int view_K = 0x7f090085;
	public static int view_K0 = 0x7f0900ea;
	public static int view_K1 = 0x7f090169;
	public static int view_K2 = 0x7f0901eb;
	public static int view_K3 = 0x7f0902de;
	/**
	 * The low halves have gaps. view_L is 0x7f090086 and view_M is 0x7f090088, and 0x7f090087
	 * belongs to no field here, so adding 1 to an ID does not give the next one.
	 */
	public static int view_L = 0x7f090086;
	public static int view_L0 = 0x7f0900eb;
	public static int view_L1 = 0x7f09016b;
	public static int view_L2 = 0x7f0901ec;
	public static int view_L3 = 0x7f0902df;
	public static int view_M = 0x7f090088;
	public static int view_M0 = 0x7f0900ec;
	public static int view_M1 = 0x7f09016c;
	public static int view_M2 = 0x7f0901ed;
	public static int view_M3 = 0x7f0902e0;
	public static int view_N = 0x7f090089;
	public static int view_N0 = 0x7f0900ed;
	public static int view_N1 = 0x7f09016d;
	public static int view_N2 = 0x7f0901ee;
	public static int view_N3 = 0x7f0902e1;
	public static int view_O = 0x7f09008c;
	public static int view_O0 = 0x7f0900ee;
	public static int view_O1 = 0x7f09016e;
	public static int view_O2 = 0x7f0901ef;
	public static int view_O3 = 0x7f0902e2;
	public static int view_P = 0x7f09008d;
	public static int view_P0 = 0x7f0900ef;
	public static int view_P1 = 0x7f09016f;
	public static int view_P2 = 0x7f0901f8;
	public static int view_P3 = 0x7f0902e3;
	public static int view_Q = 0x7f09008e;
	public static int view_Q0 = 0x7f0900f0;
	public static int view_Q1 = 0x7f090170;
	public static int view_Q2 = 0x7f0901f9;
	public static int view_Q3 = 0x7f0902e4;
	public static int view_R = 0x7f09009a;
	public static int view_R0 = 0x7f0900f1;
	public static int view_R1 = 0x7f090172;
	public static int view_R2 = 0x7f0901fa;
	public static int view_R3 = 0x7f0902e5;
	public static int view_S = 0x7f09009b;
	public static int view_S0 = 0x7f0900f2;
	public static int view_S1 = 0x7f090174;
	public static int view_S2 = 0x7f0901fb;
	public static int view_S3 = 0x7f0902e6;
	public static int view_T = 0x7f09009d;
	public static int view_T0 = 0x7f0900f3;
	public static int view_T1 = 0x7f090175;
	public static int view_T2 = 0x7f0901fd;
	public static int view_T3 = 0x7f0902e7;
	public static int view_U = 0x7f09009e;
	public static int view_U0 = 0x7f0900f4;
	public static int view_U1 = 0x7f090176;
	public static int view_U2 = 0x7f090201;
	public static int view_U3 = 0x7f0902e8;
	public static int view_V = 0x7f0900a8;
	public static int view_V0 = 0x7f0900f5;
	public static int view_V1 = 0x7f090177;
	public static int view_V2 = 0x7f090208;
	public static int view_V3 = 0x7f0902e9;
	public static int view_W = 0x7f0900a9;
	public static int view_W0 = 0x7f0900f7;
	public static int view_W1 = 0x7f090178;
	public static int view_W2 = 0x7f090209;
	public static int view_W3 = 0x7f0902ea;
	public static int view_X = 0x7f0900ac;
	public static int view_X0 = 0x7f0900f8;
	public static int view_X1 = 0x7f090179;
	public static int view_X2 = 0x7f09020a;
	public static int view_X3 = 0x7f0902eb;
	public static int view_Y = 0x7f0900af;
	public static int view_Y0 = 0x7f0900f9;
	public static int view_Y1 = 0x7f09017a;
	public static int view_Y2 = 0x7f09020b;
	public static int view_Y3 = 0x7f0902ec;
	public static int view_Z = 0x7f0900b0;
	public static int view_Z0 = 0x7f0900fa;
	public static int view_Z1 = 0x7f09017b;
	public static int view_Z2 = 0x7f09020c;
	public static int view_Z3 = 0x7f0902ed;
	/**
	 * Declaration order is alphabetical, but values rise along another sequence: a to z, A to Z,
	 * a0 to z0, A0 to Z0, and so on through a4 to z4 and A4 to F4. view_a, 0x7f090007, is the
	 * smallest value. This run ends at view_z, 0x7f09007a, one below view_A at 0x7f09007b.
	 */
	public static int view_a = 0x7f090007;
	/**
	 * view_a0 is one above view_Z: 0x7f0900b0, then 0x7f0900b1.
	 */
	public static int view_a0 = 0x7f0900b1;
	/**
	 * view_a1 is one above view_Z0: 0x7f0900fa, then 0x7f0900fb.
	 */
	public static int view_a1 = 0x7f0900fb;
	/**
	 * view_a2 is one above view_Z1: 0x7f09017b, then 0x7f09017c.
	 */
	public static int view_a2 = 0x7f09017c;
	/**
	 * view_a3 is one above view_Z2: 0x7f09020c, then 0x7f09020d.
	 */
	public static int view_a3 = 0x7f09020d;
	/**
	 * view_a4 is one above view_Z3: 0x7f0902ed, then 0x7f0902ee. view_b4 skips 0x7f0902ef.
	 */
	public static int view_a4 = 0x7f0902ee;
	public static int view_b = 0x7f090008;
	public static int view_b0 = 0x7f0900b2;
	public static int view_b1 = 0x7f0900fc;
	public static int view_b2 = 0x7f09017d;
	public static int view_b3 = 0x7f09020e;
	public static int view_b4 = 0x7f0902f0;
	public static int view_c = 0x7f090009;
	public static int view_c0 = 0x7f0900b3;
	public static int view_c1 = 0x7f0900fd;
	public static int view_c2 = 0x7f09017e;
	public static int view_c3 = 0x7f09020f;
	public static int view_c4 = 0x7f0902f1;
	public static int view_d = 0x7f09000a;
	public static int view_d0 = 0x7f0900b4;
	public static int view_d1 = 0x7f0900fe;
	public static int view_d2 = 0x7f09017f;
	public static int view_d3 = 0x7f09021e;
	public static int view_d4 = 0x7f0902f2;
	public static int view_e = 0x7f09000b;
	public static int view_e0 = 0x7f0900b5;
	public static int view_e1 = 0x7f090101;
	public static int view_e2 = 0x7f090180;
	public static int view_e3 = 0x7f09022c;
	public static int view_e4 = 0x7f0902f3;
	public static int view_f = 0x7f09000c;
	public static int view_f0 = 0x7f0900b6;
	public static int view_f1 = 0x7f090102;
	public static int view_f2 = 0x7f090181;
	public static int view_f3 = 0x7f09022d;
	public static int view_f4 = 0x7f0902f4;
	public static int view_g = 0x7f09000d;
	public static int view_g0 = 0x7f0900b7;
	public static int view_g1 = 0x7f090103;
	public static int view_g2 = 0x7f090182;
	public static int view_g3 = 0x7f09023b;
	public static int view_g4 = 0x7f0902f5;
	public static int view_h = 0x7f09000e;
	public static int view_h0 = 0x7f0900b8;
	public static int view_h1 = 0x7f090104;
	public static int view_h2 = 0x7f090183;
	public static int view_h3 = 0x7f090241;
	public static int view_h4 = 0x7f0902f6;
	public static int view_i = 0x7f09000f;
	public static int view_i0 = 0x7f0900b9;
	public static int view_i1 = 0x7f090105;
	public static int view_i2 = 0x7f090184;
	public static int view_i3 = 0x7f090243;
	public static int view_i4 = 0x7f0902f7;
	public static int view_j = 0x7f090010;
	public static int view_j0 = 0x7f0900ba;
	public static int view_j1 = 0x7f090106;
	public static int view_j2 = 0x7f090185;
	public static int view_j3 = 0x7f09024a;
	public static int view_j4 = 0x7f0902f9;
	public static int view_k = 0x7f090011;
	public static int view_k0 = 0x7f0900bc;
	public static int view_k1 = 0x7f090107;
	public static int view_k2 = 0x7f090186;
	public static int view_k3 = 0x7f090261;
	public static int view_k4 = 0x7f0902fa;
	public static int view_l = 0x7f090012;
	public static int view_l0 = 0x7f0900bd;
	public static int view_l1 = 0x7f090115;
	public static int view_l2 = 0x7f090187;
	public static int view_l3 = 0x7f090263;
	public static int view_l4 = 0x7f0902fb;
	public static int view_m = 0x7f090013;
	public static int view_m0 = 0x7f0900be;
	public static int view_m1 = 0x7f09011a;
	public static int view_m2 = 0x7f090188;
	public static int view_m3 = 0x7f090267;
	public static int view_m4 = 0x7f0902fc;
	public static int view_n = 0x7f09001d;
	public static int view_n0 = 0x7f0900bf;
	public static int view_n1 = 0x7f09011b;
	public static int view_n2 = 0x7f090189;
	public static int view_n3 = 0x7f090268;
	public static int view_n4 = 0x7f0902fd;
	public static int view_o = 0x7f090049;
	public static int view_o0 = 0x7f0900c0;
	public static int view_o1 = 0x7f090124;
	public static int view_o2 = 0x7f09018c;
	public static int view_o3 = 0x7f09026c;
	public static int view_o4 = 0x7f0902fe;
	public static int view_p = 0x7f09004e;
	public static int view_p0 = 0x7f0900c2;
	public static int view_p1 = 0x7f090125;
	public static int view_p2 = 0x7f090193;
	public static int view_p3 = 0x7f09026e;
	public static int view_p4 = 0x7f0902ff;
	public static int view_q = 0x7f090054;
	public static int view_q0 = 0x7f0900c3;
	public static int view_q1 = 0x7f090126;
	public static int view_q2 = 0x7f090194;
	public static int view_q3 = 0x7f090270;
	public static int view_q4 = 0x7f090300;
	public static int view_r = 0x7f090055;
	public static int view_r0 = 0x7f0900c4;
	public static int view_r1 = 0x7f090127;
	public static int view_r2 = 0x7f090195;
	public static int view_r3 = 0x7f090271;
	public static int view_r4 = 0x7f090301;
	public static int view_s = 0x7f09005a;
	public static int view_s0 = 0x7f0900c5;
	public static int view_s1 = 0x7f09012a;
	public static int view_s2 = 0x7f090196;
	public static int view_s3 = 0x7f090272;
	public static int view_s4 = 0x7f090302;
	public static int view_t = 0x7f09005c;
	public static int view_t0 = 0x7f0900c6;
	public static int view_t1 = 0x7f09012b;
	public static int view_t2 = 0x7f090197;
	public static int view_t3 = 0x7f090275;
	public static int view_t4 = 0x7f090303;
	public static int view_u = 0x7f09005d;
	public static int view_u0 = 0x7f0900c7;
	public static int view_u1 = 0x7f090132;
	public static int view_u2 = 0x7f09019c;
	public static int view_u3 = 0x7f09027a;
	public static int view_u4 = 0x7f090304;
	public static int view_v = 0x7f090074;
	public static int view_v0 = 0x7f0900c8;
	public static int view_v1 = 0x7f090133;
	public static int view_v2 = 0x7f09019e;
	public static int view_v3 = 0x7f09027b;
	public static int view_v4 = 0x7f090305;
	public static int view_w = 0x7f090077;
	public static int view_w0 = 0x7f0900c9;
	public static int view_w1 = 0x7f090134;
	public static int view_w2 = 0x7f09019f;
	public static int view_w3 = 0x7f09027e;
	public static int view_w4 = 0x7f090306;
	public static int view_x = 0x7f090078;
	public static int view_x0 = 0x7f0900ca;
	public static int view_x1 = 0x7f090135;
	public static int view_x2 = 0x7f0901a0;
	public static int view_x3 = 0x7f09027f;
	public static int view_x4 = 0x7f090307;
	public static int view_y = 0x7f090079;
	public static int view_y0 = 0x7f0900cb;
	public static int view_y1 = 0x7f090136;
	public static int view_y2 = 0x7f0901a4;
	public static int view_y3 = 0x7f09028f;
	public static int view_y4 = 0x7f090308;
	public static int view_z = 0x7f09007a;
	public static int view_z0 = 0x7f0900cc;
	public static int view_z1 = 0x7f090137;
	public static int view_z2 = 0x7f0901e0;
	public static int view_z3 = 0x7f090296;
	public static int view_z4 = 0x7f090309;
}
