/*
 * Keeps string resource ids as public static ints: a block of hex literals fixed in this source,
 * then fields copied from app.res.R when the class initializes. The literals are plain numbers and
 * do not track R. The copied fields hold whatever R gives at initialization until some code
 * assigns them, since no field is final. The lack of final also means none can label a switch
 * case. Field names in the copied block mix camelCase, snake_case and upper case.
 */
package app.res;

/** Resource ids. */
public abstract class StringIds {
	/**
	 * Literal names fall into five series: lower case a to z, upper case A to Z, lower case with
	 * suffix 0, upper case with suffix 0, and lower case a1 to h1. Declaration interleaves them.
	 * In value order the series run exactly as listed, each rising strictly by letter, and no
	 * value is shared.
	 */
	public static int string_A = 0x7f12007d;
	/**
	 * string_A0 (0x7f120160) is the smallest of the upper-case 0 series, one above string_z0.
	 */
	public static int string_A0 = 0x7f120160;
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
	/**
	 * string_P jumps from the 0x7f1200d9 of string_O to 0x7f12011a; from here through string_V the
	 * values climb by one each.
	 */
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
	/**
	 * string_Z (0x7f120126) is the top of the upper-case series, and string_a0 sits one above it
	 * at 0x7f120127.
	 */
	public static int string_Z = 0x7f120126;
	public static int string_Z0 = 0x7f1201a1;
	/**
	 * string_a (0x7f12001d) is the smallest literal in this class.
	 */
	public static int string_a = 0x7f12001d;
	public static int string_a0 = 0x7f120127;
	/**
	 * string_a1 opens the last series, which stops at string_h1; the 0x7f1201b3 of string_h1 is
	 * the largest literal in the class.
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
	/**
	 * string_i has no i1 partner; from here on each letter has only the plain and 0 forms.
	 */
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

	// Descriptive members: the ids aapt gives the resources in src/main/res (app.res.R).
	public static int about = R.string.about;
	/**
	 * Most copied fields reuse their own spelling as the R.string name, upper-case ones included.
	 * Renaming a string resource therefore means editing the matching right-hand side here, or
	 * compilation fails.
	 */
	public static int aboutSummary = R.string.aboutSummary;
	public static int add = R.string.add;
	public static int ADD_NEW = R.string.ADD_NEW;
	public static int ADD_NEW_ITEM = R.string.ADD_NEW_ITEM;
	public static int ADD_OPERATIVES = R.string.ADD_OPERATIVES;
	public static int ADD_OPERATIVES_HINT = R.string.ADD_OPERATIVES_HINT;
	public static int addWaste = R.string.addWaste;
	/**
	 * Holds only the int id of the apiKey string; the text stays in the resource files.
	 */
	public static int apiKey = R.string.apiKey;
	public static int cancel_jobs = R.string.cancel_jobs;
	public static int clientPrimaryMissing = R.string.clientPrimaryMissing;
	public static int clientSecondaryMissing = R.string.clientSecondaryMissing;
	public static int CLOSE = R.string.CLOSE;
	public static int closeDrawer = R.string.closeDrawer;
	public static int complete_jobs = R.string.complete_jobs;
	/**
	 * COST_FORMAT, QUANTITY_FORMAT and the other *_FORMAT or *_format fields each read their own
	 * R.string entry. JOBS_COUNT_FORMAT and job_count_format are two separate entries, not one id
	 * under two names.
	 */
	public static int COST_FORMAT = R.string.COST_FORMAT;
	public static int costSummariesLabel = R.string.costSummariesLabel;
	public static int dateRange = R.string.dateRange;
	public static int directions_location_title = R.string.directions_location_title;
	public static int directions_message = R.string.directions_message;
	public static int directions_postcode_title = R.string.directions_postcode_title;
	public static int directions_unavailable_title = R.string.directions_unavailable_title;
	public static int durationMinutes = R.string.durationMinutes;
	public static int EDIT_ITEM = R.string.EDIT_ITEM;
	public static int emailBody = R.string.emailBody;
	public static int emailSubject = R.string.emailSubject;
	public static int FILTERED_TITLE = R.string.FILTERED_TITLE;
	/**
	 * incomplete_questions_multiple and incomplete_questions_single are two separate ids; nothing
	 * here chooses between them, so the caller must.
	 */
	public static int incomplete_questions_multiple = R.string.incomplete_questions_multiple;
	public static int incomplete_questions_single = R.string.incomplete_questions_single;
	public static int job_count_format = R.string.job_count_format;
	public static int jobAttributesLabel = R.string.jobAttributesLabel;
	public static int JOBS_COUNT_FORMAT = R.string.JOBS_COUNT_FORMAT;
	public static int jobsLabel = R.string.jobsLabel;
	public static int logOut = R.string.logOut;
	public static int maps_uri_format = R.string.maps_uri_format;
	public static int must_reselect_operatives = R.string.must_reselect_operatives;
	public static int name_required = R.string.name_required;
	public static int navigate = R.string.navigate;
	public static int NO_OPERATIVES_TO_REMOVE = R.string.NO_OPERATIVES_TO_REMOVE;
	public static int noAccessCommentsLabel = R.string.noAccessCommentsLabel;
	public static int noAccessLabel = R.string.noAccessLabel;
	public static int noAccessReasonLabel = R.string.noAccessReasonLabel;
	public static int non_compliant_operatives = R.string.non_compliant_operatives;
	public static int notes_format = R.string.notes_format;
	public static int noWasteRemoved = R.string.noWasteRemoved;
	public static int numberLabel = R.string.numberLabel;
	public static int ok = R.string.ok;
	public static int openDrawer = R.string.openDrawer;
	public static int operative_count_format = R.string.operative_count_format;
	/**
	 * photo_count and photo_count_format read two different entries, so they are not
	 * interchangeable.
	 */
	public static int photo_count = R.string.photo_count;
	public static int photo_count_format = R.string.photo_count_format;
	public static int photosLabel = R.string.photosLabel;
	public static int photoUnavailable = R.string.photoUnavailable;
	public static int photoUrl = R.string.photoUrl;
	public static int QUANTITY_FORMAT = R.string.QUANTITY_FORMAT;
	/**
	 * The four rate_app_* ids and the three rating_* ids that follow are independent entries; no
	 * ordering or grouping among them is enforced here.
	 */
	public static int rate_app_confirm = R.string.rate_app_confirm;
	public static int rate_app_later = R.string.rate_app_later;
	public static int rate_app_message = R.string.rate_app_message;
	public static int rate_app_title = R.string.rate_app_title;
	public static int rating_bad = R.string.rating_bad;
	public static int rating_great = R.string.rating_great;
	public static int rating_terrible = R.string.rating_terrible;
	public static int refreshConfiguration = R.string.refreshConfiguration;
	public static int refreshConfigurationSummary = R.string.refreshConfigurationSummary;
	/**
	 * REMOVE_OPERATIVES and REMOVE_SELECTED keep their upper-case names on the R side too, so
	 * R.string must contain those exact upper-case keys.
	 */
	public static int REMOVE_OPERATIVES = R.string.REMOVE_OPERATIVES;
	public static int REMOVE_SELECTED = R.string.REMOVE_SELECTED;
	public static int resetVisitData = R.string.resetVisitData;
	public static int resetVisitDataSummary = R.string.resetVisitDataSummary;
	public static int scannerMissing = R.string.scannerMissing;
	public static int scanPrompt = R.string.scanPrompt;
	public static int scheduled_label = R.string.scheduled_label;
	public static int selectReasonPrompt = R.string.selectReasonPrompt;
	public static int signature_required = R.string.signature_required;
	public static int siteIdLabel = R.string.siteIdLabel;
	public static int sitePrimaryMissing = R.string.sitePrimaryMissing;
	public static int siteSecondaryMissing = R.string.siteSecondaryMissing;
	public static int speech_not_supported = R.string.speech_not_supported;
	public static int speech_prompt = R.string.speech_prompt;
	public static int start_jobs = R.string.start_jobs;
	public static int started_label = R.string.started_label;
	public static int SUMMARY_FORMAT = R.string.SUMMARY_FORMAT;
	public static int suspend_jobs = R.string.suspend_jobs;
	public static int suspendCommentsLabel = R.string.suspendCommentsLabel;
	public static int suspendReasonLabel = R.string.suspendReasonLabel;
	/**
	 * TAB_0_TITLE to TAB_4_TITLE give five ids, one per index 0 to 4. This class offers no array
	 * over them, so code needing a title by index must map the index itself.
	 */
	public static int TAB_0_TITLE = R.string.TAB_0_TITLE;
	public static int TAB_1_TITLE = R.string.TAB_1_TITLE;
	public static int TAB_2_TITLE = R.string.TAB_2_TITLE;
	public static int TAB_3_TITLE = R.string.TAB_3_TITLE;
	public static int TAB_4_TITLE = R.string.TAB_4_TITLE;
	public static int timingLabel = R.string.timingLabel;
	public static int typeWithDuration = R.string.typeWithDuration;
	/**
	 * Unlike most fields, guideDownloadFailed differs from its R name, guide_download_failed;
	 * guideUrl, gestureSequenceComplete and guideFileName below follow the same
	 * camelCase-to-snake_case pattern.
	 */
	public static int guideDownloadFailed = R.string.guide_download_failed;
	public static int update = R.string.update;
	/**
	 * uploadPhotosOverMobileData and its Summary partner are two ids, as are the about,
	 * refreshConfiguration and resetVisitData pairs above.
	 */
	public static int uploadPhotosOverMobileData = R.string.uploadPhotosOverMobileData;
	public static int uploadPhotosOverMobileDataSummary = R.string.uploadPhotosOverMobileDataSummary;
	public static int guideUrl = R.string.guide_url;
	public static int VERSION_INFO = R.string.VERSION_INFO;
	/**
	 * The six visits*Label ids are separate entries; nothing here ties them to one another.
	 */
	public static int visitsAllLabel = R.string.visitsAllLabel;
	public static int visitsDueLabel = R.string.visitsDueLabel;
	public static int visitsFinishedLabel = R.string.visitsFinishedLabel;
	public static int visitsLabel = R.string.visitsLabel;
	public static int visitsOverdueLabel = R.string.visitsOverdueLabel;
	public static int visitsStartedLabel = R.string.visitsStartedLabel;
	/**
	 * gestureSequenceComplete reads R.string.gesture_sequence_complete, so searching the resources
	 * by the field name will not find it.
	 */
	public static int gestureSequenceComplete = R.string.gesture_sequence_complete;
	/**
	 * guideFileName likewise resolves to guide_file_name. Adding a string here means adding a
	 * matching R.string entry first, or this class stops compiling.
	 */
	public static int guideFileName = R.string.guide_file_name;
}
