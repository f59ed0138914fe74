/*
 * Keeps animation and menu resource ids as public static ints: eight fixed hex literals, then
 * fields copied from app.res.R at class initialization. None is final, so code may reassign any of
 * them, and none can be a switch case label.
 */
package app.res;

/** Resource ids. */
public abstract class AnimIds {
	public static int anim_a = 0x7f0e0000;
	public static int anim_b = 0x7f0e0001;
	public static int anim_c = 0x7f0e0002;
	public static int anim_d = 0x7f0e0003;
	public static int anim_e = 0x7f0e0005;
	public static int anim_f = 0x7f0e0006;
	public static int anim_g = 0x7f0e0007;
	public static int anim_h = 0x7f0e0008;

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int COST_MENU = R.menu.cost_menu;
	public static int form_menu = R.menu.form_menu;
	public static int gallery_menu = R.menu.gallery_menu;
	public static int userGuideMenu = R.menu.user_guide_menu;
	public static int HIDE_ANIM = R.anim.fade_out;
	public static int mainMenu = R.menu.main_menu;
	public static int menu_camera = R.menu.menu_done;
	public static int menu_map = R.menu.menu_map;
	/**
	 * Differs from operatives_menu below only in letter case, yet holds another id, that of
	 * select_all_menu; menu_camera above likewise holds menu_done.
	 */
	public static int OPERATIVES_MENU = R.menu.select_all_menu;
	public static int operatives_menu = R.menu.operatives_menu;
	public static int SHOW_ANIM = R.anim.fade_in;
	public static int visit_detail_menu = R.menu.visit_detail_menu;
}
