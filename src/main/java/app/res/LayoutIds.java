/*
 * Lists layout resource ids as public static ints: fifty-four hex literals fixed in this source,
 * then fields copied from app.res.R when the class initializes. Several copied fields alias one R
 * entry, so equal values do not show which field was meant. No field is final, so none is a
 * compile-time constant usable as a switch case label, and any can be reassigned.
 */
package app.res;

/** Resource ids. */
public abstract class LayoutIds {
	/**
	 * Declaration order is upper case A to Z, then lower case with a0 and b0 interleaved, but
	 * value order differs. layout_a to layout_c are lowest (0x7f0c001c to 0x7f0c001e), then come
	 * layout_d to layout_z, then layout_A to layout_Z, and layout_a0 and layout_b0 are last.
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
	/**
	 * layout_Z (0x7f0c0061) is followed directly by layout_a0 (0x7f0c0062) and layout_b0
	 * (0x7f0c0063), the two highest literals.
	 */
	public static int layout_Z = 0x7f0c0061;
	public static int layout_a = 0x7f0c001c;
	public static int layout_a0 = 0x7f0c0062;
	public static int layout_b = 0x7f0c001d;
	public static int layout_b0 = 0x7f0c0063;
	public static int layout_c = 0x7f0c001e;
	/**
	 * layout_d starts a run well above layout_c: the step from 0x7f0c001e to 0x7f0c002f leaves
	 * values in between that no field here holds.
	 */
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
	 * Two values inside the d-to-z run are skipped: 0x7f0c003a before layout_o and 0x7f0c0040
	 * before layout_t.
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

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int accidentCommentsDialog = R.layout.accident_comments_dialog;
	/**
	 * Copied fields mix naming styles (camelCase, snake_case, upper case). Each reads the R.layout
	 * entry named on its right, which is not always its own name, as operatives shows below.
	 */
	public static int add_cost = R.layout.add_cost;
	public static int attributeOptionItem = R.layout.attribute_option_item;
	public static int complete_visit = R.layout.complete_visit;
	public static int filter = R.layout.filter;
	public static int filterRow = R.layout.filter_row;
	/**
	 * Reads filter_row, the same id as filterRow above, not a layout of its own.
	 */
	public static int filterSpinnerItem = R.layout.filter_row;
	public static int formDetail = R.layout.form_detail;
	public static int fragment_camera = R.layout.fragment_camera;
	public static int fragment_cancel_job_list = R.layout.fragment_cancel_job_list;
	public static int fragment_gallery = R.layout.fragment_gallery;
	public static int fragment_map = R.layout.fragment_map;
	public static int fragment_visit_detail = R.layout.fragment_visit_detail;
	public static int userGuide = R.layout.user_guide;
	public static int helpDialog = R.layout.help_dialog;
	public static int imageFrame = R.layout.image_frame;
	public static int jobAttributeDialog = R.layout.job_attribute_dialog;
	public static int jobListingItem = R.layout.job_listing_item;
	public static int jobSectionItem = R.layout.job_section_item;
	public static int layout_button_layout = R.layout.layout_button_layout;
	public static int layout_dialog_actions = R.layout.layout_dialog_actions;
	public static int layout_edit_recycler = R.layout.layout_edit_recycler;
	public static int layout_root_only = R.layout.layout_root_only;
	public static int layout_single_button = R.layout.layout_single_button;
	public static int layout_text_buttons = R.layout.layout_text_buttons;
	public static int layout_two_button = R.layout.layout_two_button;
	public static int mainDrawer = R.layout.main_drawer;
	/**
	 * Reads text_recycler, the same id held by TEXT_RECYCLER and textRecycler below.
	 */
	public static int operatives = R.layout.text_recycler;
	public static int orderItem = R.layout.order_item;
	public static int photoItem = R.layout.photo_item;
	public static int RECYCLER_SCREEN = R.layout.recycler_screen;
	public static int SEARCH_PANEL = R.layout.search_panel;
	public static int sectionItem = R.layout.section_item;
	public static int selectableItem = R.layout.selectable_item;
	public static int SETTINGS = R.layout.settings;
	public static int settingsRow = R.layout.settings_row;
	public static int SIGN_IN = R.layout.sign_in;
	public static int spinner_item = R.layout.spinner_item;
	/**
	 * Same id as spinner_item just above; both read R.layout.spinner_item.
	 */
	public static int spinnerItem = R.layout.spinner_item;
	public static int suspendNoAccessDialog = R.layout.suspend_no_access_dialog;
	public static int taskItem = R.layout.task_item;
	/**
	 * This and the next field repeat the value of operatives, so all three compare equal.
	 */
	public static int TEXT_RECYCLER = R.layout.text_recycler;
	public static int textRecycler = R.layout.text_recycler;
	public static int visitContactDialog = R.layout.visit_contact_dialog;
	public static int visitItem = R.layout.visit_item;
	public static int VISITS = R.layout.visits;
	public static int visitsHomeDialog = R.layout.visits_home_dialog;
	public static int youtubePlayer = R.layout.youtube_player;
	/**
	 * The last three fields follow the same pattern, each copying the R.layout entry that is the
	 * snake_case form of its own name.
	 */
	public static int attributeItem = R.layout.attribute_item;
	public static int galleryItem = R.layout.gallery_item;
	public static int jobItem = R.layout.job_item;
}
