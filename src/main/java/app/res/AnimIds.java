package app.res;

/** Идентификаторы ресурсов. */
public abstract class AnimIds {
	public static int anim_a = 0x7f0e0000;
	public static int anim_b = 0x7f0e0001;
	public static int anim_c = 0x7f0e0002;
	public static int anim_d = 0x7f0e0003;
	/**
	 * 0x7f0e0004 has no field here, so anim_e is anim_d plus two. The others run consecutively
	 * from 0x7f0e0000.
	 */
	public static int anim_e = 0x7f0e0005;
	public static int anim_f = 0x7f0e0006;
	public static int anim_g = 0x7f0e0007;
	public static int anim_h = 0x7f0e0008;
}
