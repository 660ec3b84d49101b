/*
 * Holds a fixed table of named int ids as public static final fields; nothing here computes or
 * looks anything up, so callers simply read the fields and share no mutable state. Nineteen fields
 * are blank finals declared first and assigned by the static block at the end, while every other
 * field takes its literal at its declaration. The split matters to the language: the inline fields
 * are constant variables that other classes compile in by value and can use as switch case labels.
 * The blank finals are read at run time, trigger this class's initialization on first read, and
 * cannot be case labels.
 */
package app.resources;

/**
 * Being final, the class can't be subclassed. Every member is static, so callers reach them as
 * ViewIds.name and never need an instance.
 */
public final class ViewIds {
  /**
   * This first run of nineteen fields, cancel_btn through view_divider, has no initializer. Java
   * requires each one to be assigned exactly once in a static initializer, which the block at the
   * end does. Adding a field to this group without an assignment there, or assigning one twice, is
   * a compile error. Since these are not constant expressions, a read from another class goes
   * through the field at run time, and a switch cannot use them as case labels.
   */
  public static final int cancel_btn;
  /**
   * The blank finals are not numerically apart from the inline ones. invite_avatar gets 2131362317
   * in the static block, just after the inline invisible at 2131362316, so both kinds draw on one
   * shared number sequence.
   */
  public static final int invite_avatar;
  public static final int invite_info_layout;
  public static final int invite_name;
  public static final int iv_icon;
  public static final int loading_tv;
  public static final int login_close;
  /**
   * login_close, login_fb and login_google get 2131362480 to 2131362482 in the static block. The
   * inline login_layout then sits at 2131362483, and login_phone resumes at 2131362484. So the
   * blank versus inline split cuts through one numeric run and says nothing about ranges.
   */
  public static final int login_fb;
  public static final int login_google;
  public static final int login_phone;
  public static final int login_privacy_terms;
  public static final int login_setting;
  public static final int login_to_title;
  public static final int progress_bar;
  /**
   * The two recycler_view_ suffixed fields take 2131362711 and 2131362712, directly after the
   * inline recycler_view at 2131362710. Renumbering any one of the three could collide with the
   * other two.
   */
  public static final int recycler_view_primary;
  public static final int recycler_view_secondary;
  public static final int title_tv;
  public static final int tv_text;
  public static final int view_divider;
  /**
   * From here to the end, each field is a final int with a literal initializer, which makes it a
   * constant variable. Other classes that read it get the number copied in at compile time.
   * Changing a value here therefore does not reach callers that are already compiled until they
   * are rebuilt, and such reads never trigger this class's initialization.
   */
  public static final int BOTTOM_END = 2131361793;
  /**
   * The four uppercase names come first and hold the smallest values, because uppercase letters
   * precede lowercase ones in character-code order. The list then runs in that order with the
   * numbers rising, as from TOP_START at 2131361801 to accessibility_action_clickable_span at
   * 2131361804.
   */
  public static final int BOTTOM_START = 2131361794;
  public static final int TOP_END = 2131361800;
  public static final int TOP_START = 2131361801;
  public static final int accessibility_action_clickable_span = 2131361804;
  /**
   * These 32 fields, suffixes 0 to 31, are ordered by string comparison, not by suffix value. So
   * _1 is 2131361806 but _10 is 2131361807, and _2 only comes at 2131361817. Code that turns an
   * index k into one of these fields must use an explicit array or switch; base + k would give the
   * wrong field for every k from 2 to 31.
   */
  public static final int accessibility_custom_action_0 = 2131361805;
  public static final int accessibility_custom_action_1 = 2131361806;
  public static final int accessibility_custom_action_10 = 2131361807;
  public static final int accessibility_custom_action_11 = 2131361808;
  public static final int accessibility_custom_action_12 = 2131361809;
  public static final int accessibility_custom_action_13 = 2131361810;
  public static final int accessibility_custom_action_14 = 2131361811;
  public static final int accessibility_custom_action_15 = 2131361812;
  public static final int accessibility_custom_action_16 = 2131361813;
  public static final int accessibility_custom_action_17 = 2131361814;
  public static final int accessibility_custom_action_18 = 2131361815;
  public static final int accessibility_custom_action_19 = 2131361816;
  /**
   * _2 follows _19 directly, as 2131361817 after 2131361816, because "2" compares greater than
   * "19" character by character.
   */
  public static final int accessibility_custom_action_2 = 2131361817;
  public static final int accessibility_custom_action_20 = 2131361818;
  public static final int accessibility_custom_action_21 = 2131361819;
  public static final int accessibility_custom_action_22 = 2131361820;
  public static final int accessibility_custom_action_23 = 2131361821;
  public static final int accessibility_custom_action_24 = 2131361822;
  public static final int accessibility_custom_action_25 = 2131361823;
  public static final int accessibility_custom_action_26 = 2131361824;
  public static final int accessibility_custom_action_27 = 2131361825;
  public static final int accessibility_custom_action_28 = 2131361826;
  public static final int accessibility_custom_action_29 = 2131361827;
  public static final int accessibility_custom_action_3 = 2131361828;
  public static final int accessibility_custom_action_30 = 2131361829;
  /**
   * _31 at 2131361830 is the highest suffix, yet _4 through _9 follow it at 2131361831 to
   * 2131361836. The largest suffix therefore does not hold the largest number in this group.
   */
  public static final int accessibility_custom_action_31 = 2131361830;
  public static final int accessibility_custom_action_4 = 2131361831;
  public static final int accessibility_custom_action_5 = 2131361832;
  public static final int accessibility_custom_action_6 = 2131361833;
  public static final int accessibility_custom_action_7 = 2131361834;
  public static final int accessibility_custom_action_8 = 2131361835;
  public static final int accessibility_custom_action_9 = 2131361836;
  public static final int action0 = 2131361837;
  public static final int action_bar = 2131361838;
  public static final int action_bar_activity_content = 2131361839;
  public static final int action_bar_container = 2131361840;
  public static final int action_bar_root = 2131361841;
  public static final int action_bar_spinner = 2131361842;
  public static final int action_bar_subtitle = 2131361843;
  public static final int action_bar_title = 2131361844;
  public static final int action_container = 2131361845;
  public static final int action_context_bar = 2131361846;
  /**
   * 2131361847 is skipped between action_context_bar at 2131361846 and action_divider at
   * 2131361848. The numbers have gaps, so code must not assume that adjacent names are exactly one
   * apart, or that every number between the lowest and highest names a field here.
   */
  public static final int action_divider = 2131361848;
  public static final int action_edit = 2131361849;
  public static final int action_image = 2131361850;
  public static final int action_menu_divider = 2131361851;
  public static final int action_menu_presenter = 2131361852;
  public static final int action_mode_bar = 2131361853;
  public static final int action_mode_bar_stub = 2131361854;
  public static final int action_mode_close_button = 2131361855;
  public static final int action_text = 2131361856;
  public static final int actions = 2131361857;
  public static final int activity_chooser_view_content = 2131361858;
  /**
   * add jumps to 2131361864 from activity_chooser_view_content at 2131361858. Five numbers in
   * between belong to no field in this class, so a reverse lookup from number to name must
   * tolerate misses.
   */
  public static final int add = 2131361864;
  public static final int adjust_height = 2131361869;
  public static final int adjust_width = 2131361870;
  public static final int alertTitle = 2131361871;
  public static final int all = 2131361872;
  public static final int allow_tv = 2131361875;
  public static final int always = 2131361876;
  public static final int app_name = 2131361882;
  public static final int async = 2131361885;
  public static final int auto = 2131361886;
  public static final int automatic = 2131361887;
  public static final int backgroundImage = 2131361892;
  public static final int beginning = 2131361896;
  public static final int big_image = 2131361899;
  public static final int blocking = 2131361904;
  public static final int bottom = 2131361905;
  public static final int box_count = 2131361909;
  public static final int browser_actions_header_text = 2131361910;
  public static final int browser_actions_menu_item_icon = 2131361911;
  public static final int browser_actions_menu_item_text = 2131361912;
  public static final int browser_actions_menu_items = 2131361913;
  public static final int browser_actions_menu_view = 2131361914;
  public static final int btn_edit = 2131361920;
  public static final int btn_relogin = 2131361922;
  public static final int button = 2131361924;
  public static final int buttonPanel = 2131361925;
  public static final int buy_price = 2131361926;
  public static final int cancel = 2131361927;
  /**
   * cancel_action at 2131361928 and cancel_button at 2131361930 leave 2131361929 open here. That
   * number is the blank final cancel_btn assigned in the static block, so the four cancel names
   * hold four distinct, consecutive values.
   */
  public static final int cancel_action = 2131361928;
  public static final int cancel_button = 2131361930;
  public static final int carousel_image = 2131361932;
  public static final int carousel_relative_layout = 2131361933;
  public static final int cbLoopViewPager = 2131361974;
  public static final int cb_item_tag = 2131361975;
  public static final int center = 2131361976;
  public static final int center_horizontal = 2131361977;
  public static final int center_vertical = 2131361979;
  public static final int checkbox = 2131361982;
  public static final int checked = 2131361983;
  public static final int chip = 2131361984;
  public static final int chip_group = 2131361985;
  public static final int chronometer = 2131361986;
  public static final int circular_bubble = 2131361987;
  public static final int clamp = 2131361993;
  public static final int clear_text = 2131361994;
  public static final int clip_horizontal = 2131361998;
  public static final int clip_vertical = 2131361999;
  public static final int close = 2131362000;
  public static final int collapseActionView = 2131362003;
  public static final int com_accountkit_accountkit_check_sms_box = 2131362004;
  public static final int com_accountkit_accountkit_verify_number = 2131362005;
  public static final int com_accountkit_background = 2131362006;
  /**
   * The four confirmation_code fields sit at 2131362007 to 2131362010 in suffix order, because
   * single-digit suffixes compare the same as strings and as numbers. Deriving _k as _1 + (k − 1)
   * matches these literals today, but nothing enforces it, and renumbering one field would
   * silently break such arithmetic.
   */
  public static final int com_accountkit_confirmation_code_1 = 2131362007;
  public static final int com_accountkit_confirmation_code_2 = 2131362008;
  public static final int com_accountkit_confirmation_code_3 = 2131362009;
  public static final int com_accountkit_confirmation_code_4 = 2131362010;
  public static final int com_accountkit_confirmation_code_agreement = 2131362011;
  public static final int com_accountkit_content_bottom_fragment = 2131362012;
  public static final int com_accountkit_content_bottom_keyboard_fragment = 2131362013;
  public static final int com_accountkit_content_bottom_text_fragment = 2131362014;
  public static final int com_accountkit_content_center_fragment = 2131362015;
  public static final int com_accountkit_content_top_fragment = 2131362016;
  public static final int com_accountkit_content_top_text_fragment = 2131362017;
  public static final int com_accountkit_content_view = 2131362018;
  public static final int com_accountkit_country_code = 2131362019;
  public static final int com_accountkit_footer_fragment = 2131362020;
  public static final int com_accountkit_header_fragment = 2131362021;
  public static final int com_accountkit_icon_view = 2131362022;
  public static final int com_accountkit_next_button = 2131362023;
  public static final int com_accountkit_other_ways_textview = 2131362024;
  public static final int com_accountkit_phone_number = 2131362025;
  public static final int com_accountkit_resend_button = 2131362026;
  public static final int com_accountkit_retry_button = 2131362027;
  public static final int com_accountkit_scroll_view = 2131362028;
  public static final int com_accountkit_send_in_phone_call = 2131362029;
  public static final int com_accountkit_space = 2131362030;
  public static final int com_accountkit_start_over_button = 2131362031;
  public static final int com_accountkit_text = 2131362032;
  public static final int com_accountkit_title = 2131362033;
  public static final int com_facebook_body_frame = 2131362034;
  public static final int com_facebook_button_xout = 2131362035;
  public static final int com_facebook_device_auth_instructions = 2131362036;
  public static final int com_facebook_fragment_container = 2131362037;
  public static final int com_facebook_login_fragment_progress_bar = 2131362038;
  public static final int com_facebook_smart_instructions_0 = 2131362039;
  public static final int com_facebook_smart_instructions_or = 2131362040;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362041;
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131362042;
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362043;
  public static final int comment_top = 2131362046;
  public static final int confirm = 2131362048;
  public static final int confirm_button = 2131362049;
  public static final int confirmation_code = 2131362050;
  public static final int container = 2131362056;
  public static final int content = 2131362058;
  public static final int contentPanel = 2131362059;
  public static final int content_tv = 2131362062;
  public static final int content_view = 2131362063;
  public static final int content_view_big = 2131362064;
  public static final int content_view_small = 2131362065;
  public static final int coordinator = 2131362066;
  public static final int copy_issue = 2131362067;
  public static final int country_code = 2131362069;
  /**
   * cta1 to cta5 are consecutive, 2131362075 to 2131362079. A test such as id >= cta1 && id <=
   * cta5 selects exactly these five only while that stays true. custom at 2131362082 is the next
   * field above them.
   */
  public static final int cta1 = 2131362075;
  public static final int cta2 = 2131362076;
  public static final int cta3 = 2131362077;
  public static final int cta4 = 2131362078;
  public static final int cta5 = 2131362079;
  public static final int custom = 2131362082;
  public static final int customPanel = 2131362083;
  public static final int cut = 2131362084;
  public static final int dark = 2131362085;
  public static final int date_picker_actions = 2131362091;
  public static final int decor_content_parent = 2131362093;
  public static final int default_activity_button = 2131362094;
  public static final int design_bottom_sheet = 2131362098;
  public static final int design_menu_item_action_area = 2131362099;
  public static final int design_menu_item_action_area_stub = 2131362100;
  public static final int design_menu_item_text = 2131362101;
  public static final int design_navigation_view = 2131362102;
  public static final int dev_layout = 2131362118;
  public static final int dev_menu_nav_graph = 2131362119;
  public static final int device_button = 2131362120;
  public static final int device_fragment = 2131362121;
  public static final int device_info_text = 2131362122;
  public static final int dfn_progress_fragment = 2131362123;
  public static final int dialog_button = 2131362125;
  public static final int disableHome = 2131362133;
  public static final int display_always = 2131362134;
  public static final int divider = 2131362137;
  public static final int dropdown_menu = 2131362153;
  public static final int edit_query = 2131362159;
  public static final int end = 2131362164;
  public static final int end_padder = 2131362166;
  public static final int env_button = 2131362169;
  public static final int env_info_text = 2131362170;
  public static final int environment_fragment = 2131362171;
  /**
   * The 24 exo_ fields, from exo_ad_overlay to exo_vr, take 2131362173 through 2131362196 with no
   * gap. One shared prefix here also maps to one unbroken number range, unlike most groups in this
   * class.
   */
  public static final int exo_ad_overlay = 2131362173;
  public static final int exo_artwork = 2131362174;
  public static final int exo_buffering = 2131362175;
  public static final int exo_content_frame = 2131362176;
  public static final int exo_controller = 2131362177;
  public static final int exo_controller_placeholder = 2131362178;
  public static final int exo_duration = 2131362179;
  public static final int exo_error_message = 2131362180;
  public static final int exo_ffwd = 2131362181;
  public static final int exo_next = 2131362182;
  public static final int exo_overlay = 2131362183;
  public static final int exo_pause = 2131362184;
  public static final int exo_play = 2131362185;
  public static final int exo_position = 2131362186;
  public static final int exo_prev = 2131362187;
  public static final int exo_progress = 2131362188;
  public static final int exo_progress_placeholder = 2131362189;
  public static final int exo_repeat_toggle = 2131362190;
  public static final int exo_rew = 2131362191;
  public static final int exo_shuffle = 2131362192;
  public static final int exo_shutter = 2131362193;
  public static final int exo_subtitles = 2131362194;
  public static final int exo_track_selection_view = 2131362195;
  public static final int exo_vr = 2131362196;
  public static final int expand_activities_button = 2131362197;
  public static final int expanded_menu = 2131362199;
  public static final int fade = 2131362201;
  public static final int file_issue = 2131362208;
  public static final int file_issue_button = 2131362209;
  public static final int file_issue_fragment = 2131362210;
  public static final int file_issue_warning = 2131362211;
  public static final int fill = 2131362212;
  public static final int fill_horizontal = 2131362213;
  public static final int fill_vertical = 2131362214;
  public static final int filled = 2131362215;
  public static final int filter_chip = 2131362216;
  public static final int fimg = 2131362217;
  public static final int fit = 2131362218;
  public static final int fixed = 2131362220;
  public static final int fixed_height = 2131362221;
  public static final int fixed_width = 2131362222;
  public static final int flag = 2131362223;
  public static final int forever = 2131362233;
  public static final int fragment_container_view_tag = 2131362235;
  public static final int ghost_view = 2131362240;
  public static final int ghost_view_holder = 2131362241;
  public static final int gifImage = 2131362242;
  public static final int glide_custom_view_target_tag = 2131362252;
  public static final int gone = 2131362253;
  public static final int group_divider = 2131362255;
  /**
   * The eight half_interstitial_ fields take 2131362265 to 2131362272 consecutively. Further down,
   * the eight interstitial_ fields take 2131362308 to 2131362315. The two groups do not touch,
   * because the inapp_ and other names sort between them.
   */
  public static final int half_interstitial_button1 = 2131362265;
  public static final int half_interstitial_button2 = 2131362266;
  public static final int half_interstitial_image = 2131362267;
  public static final int half_interstitial_image_relative_layout = 2131362268;
  public static final int half_interstitial_linear_layout = 2131362269;
  public static final int half_interstitial_message = 2131362270;
  public static final int half_interstitial_relative_layout = 2131362271;
  public static final int half_interstitial_title = 2131362272;
  public static final int header_container = 2131362279;
  public static final int home = 2131362282;
  public static final int homeAsUp = 2131362283;
  public static final int icon = 2131362286;
  public static final int icon_container = 2131362287;
  public static final int icon_group = 2131362288;
  public static final int icon_only = 2131362289;
  public static final int ifRoom = 2131362293;
  public static final int image = 2131362295;
  public static final int inapp_half_interstitial_frame_layout = 2131362299;
  public static final int inapp_half_interstitial_image_frame_layout = 2131362300;
  public static final int inapp_interstitial_frame_layout = 2131362301;
  public static final int inapp_interstitial_image_frame_layout = 2131362302;
  public static final int indicator_container = 2131362303;
  public static final int info = 2131362304;
  public static final int inline = 2131362305;
  public static final int installation_progress = 2131362307;
  public static final int interstitial_button1 = 2131362308;
  public static final int interstitial_button2 = 2131362309;
  public static final int interstitial_image = 2131362310;
  public static final int interstitial_image_relative_layout = 2131362311;
  public static final int interstitial_linear_layout = 2131362312;
  public static final int interstitial_message = 2131362313;
  public static final int interstitial_relative_layout = 2131362314;
  public static final int interstitial_title = 2131362315;
  public static final int invisible = 2131362316;
  public static final int isb_progress = 2131362323;
  public static final int issue_buttons = 2131362324;
  public static final int issue_description = 2131362325;
  public static final int italic = 2131362326;
  public static final int item_touch_helper_previous_elevation = 2131362331;
  public static final int iv_close = 2131362354;
  public static final int iv_no_internet = 2131362386;
  public static final int label = 2131362410;
  public static final int labeled = 2131362411;
  public static final int large = 2131362426;
  public static final int largeLabel = 2131362427;
  public static final int large_icon = 2131362428;
  public static final int left = 2131362431;
  public static final int leftArrowPos0 = 2131362432;
  public static final int light = 2131362433;
  public static final int line1 = 2131362444;
  /**
   * line1 is 2131362444 and line3 is 2131362446. No line2 field exists here, and 2131362445 is
   * left unassigned in this class.
   */
  public static final int line3 = 2131362446;
  public static final int linearLayout2 = 2131362447;
  public static final int linearLayout3 = 2131362448;
  public static final int linkage_layout = 2131362451;
  public static final int listMode = 2131362453;
  public static final int list_item = 2131362454;
  /**
   * loPageTurningPoint at 2131362468 precedes loading_progress at 2131362471. Uppercase P has a
   * lower character code than lowercase a, so an uppercase letter inside a name moves it ahead of
   * lowercase neighbours.
   */
  public static final int loPageTurningPoint = 2131362468;
  public static final int loading_progress = 2131362471;
  public static final int login_layout = 2131362483;
  public static final int logs_button = 2131362489;
  public static final int logs_fragment = 2131362490;
  public static final int logs_text = 2131362491;
  public static final int main_fragment = 2131362494;
  public static final int masked = 2131362495;
  public static final int media_actions = 2131362498;
  public static final int message = 2131362500;
  public static final int metadata = 2131362502;
  public static final int middle = 2131362503;
  public static final int mini = 2131362505;
  public static final int mirror = 2131362506;
  public static final int monospace = 2131362507;
  public static final int month_grid = 2131362509;
  public static final int month_navigation_bar = 2131362510;
  public static final int month_navigation_fragment_toggle = 2131362511;
  public static final int month_navigation_next = 2131362512;
  public static final int month_navigation_previous = 2131362513;
  public static final int month_title = 2131362514;
  public static final int msg = 2131362517;
  public static final int msg_summary = 2131362526;
  public static final int mtrl_calendar_day_selector_frame = 2131362530;
  public static final int mtrl_calendar_days_of_week = 2131362531;
  public static final int mtrl_calendar_frame = 2131362532;
  public static final int mtrl_calendar_main_pane = 2131362533;
  public static final int mtrl_calendar_months = 2131362534;
  public static final int mtrl_calendar_selection_frame = 2131362535;
  public static final int mtrl_calendar_text_input_frame = 2131362536;
  public static final int mtrl_calendar_year_selector_frame = 2131362537;
  public static final int mtrl_card_checked_layer_id = 2131362538;
  public static final int mtrl_child_content_container = 2131362539;
  public static final int mtrl_internal_children_alpha_tag = 2131362540;
  public static final int mtrl_picker_fullscreen = 2131362541;
  public static final int mtrl_picker_header = 2131362542;
  public static final int mtrl_picker_header_selection_text = 2131362543;
  public static final int mtrl_picker_header_title_and_selection = 2131362544;
  public static final int mtrl_picker_header_toggle = 2131362545;
  public static final int mtrl_picker_text_input_date = 2131362546;
  public static final int mtrl_picker_text_input_range_end = 2131362547;
  public static final int mtrl_picker_text_input_range_start = 2131362548;
  public static final int mtrl_picker_title_text = 2131362549;
  public static final int multiply = 2131362550;
  public static final int nav_controller_view_tag = 2131362588;
  public static final int nav_host_fragment = 2131362589;
  public static final int nav_host_fragment_container = 2131362590;
  public static final int navigation_header_container = 2131362591;
  public static final int never = 2131362595;
  public static final int never_display = 2131362596;
  public static final int none = 2131362604;
  public static final int normal = 2131362605;
  public static final int notification_background = 2131362608;
  public static final int notification_info = 2131362609;
  public static final int notification_main = 2131362610;
  public static final int notification_main_column = 2131362611;
  public static final int notification_main_column_container = 2131362612;
  public static final int off = 2131362613;
  /**
   * off at 2131362613 and on at 2131362614 are adjacent. Any code pairing them by value would
   * still have to compare against both constants, since no other relation between them is defined
   * here.
   */
  public static final int on = 2131362614;
  public static final int open_graph = 2131362629;
  public static final int outline = 2131362637;
  public static final int oval = 2131362639;
  public static final int packed = 2131362644;
  public static final int page = 2131362645;
  public static final int parallax = 2131362646;
  public static final int parent = 2131362647;
  public static final int parentPanel = 2131362648;
  public static final int parent_matrix = 2131362650;
  public static final int password_toggle = 2131362652;
  public static final int percent = 2131362655;
  public static final int pin = 2131362659;
  public static final int product_action = 2131362672;
  public static final int product_description = 2131362673;
  public static final int product_name = 2131362674;
  public static final int product_price = 2131362675;
  public static final int progress_action = 2131362679;
  public static final int progress_circular = 2131362682;
  public static final int progress_horizontal = 2131362683;
  public static final int progress_icon = 2131362684;
  public static final int progress_loading = 2131362685;
  public static final int progress_title = 2131362687;
  public static final int pt_open_app_btn = 2131362690;
  public static final int pt_video_close = 2131362691;
  public static final int pt_video_fullscreen_btn = 2131362692;
  public static final int pt_video_fullscreen_icon = 2131362693;
  public static final int radio = 2131362706;
  public static final int rating_lyt = 2131362707;
  public static final int rectangle = 2131362709;
  public static final int recycler_view = 2131362710;
  public static final int refuse_tv = 2131362716;
  public static final int rel_lyt = 2131362718;
  public static final int repeat = 2131362721;
  public static final int report_abuse = 2131362728;
  public static final int report_captions = 2131362729;
  public static final int report_close = 2131362730;
  /**
   * report_group at 2131362731 falls between report_close at 2131362730 and report_harmful at
   * 2131362732. The report_ fields are not one contiguous range: 2131362734, 2131362737 to
   * 2131362740 and 2131362744 belong to no field here.
   */
  public static final int report_group = 2131362731;
  public static final int report_harmful = 2131362732;
  public static final int report_hateful = 2131362733;
  public static final int report_infringes = 2131362735;
  public static final int report_misleading = 2131362736;
  public static final int report_sexual = 2131362741;
  public static final int report_submit = 2131362742;
  public static final int report_terrorism = 2131362743;
  public static final int report_violent = 2131362745;
  public static final int right = 2131362746;
  public static final int rightArrowPos0 = 2131362747;
  public static final int right_icon = 2131362748;
  public static final int right_side = 2131362749;
  public static final int root_view = 2131362757;
  public static final int rounded = 2131362758;
  public static final int rounded_rectangle = 2131362759;
  public static final int sans = 2131362762;
  public static final int save_non_transition_alpha = 2131362764;
  public static final int save_overlay_view = 2131362765;
  public static final int scale = 2131362769;
  public static final int screen = 2131362770;
  public static final int scrollIndicatorDown = 2131362774;
  public static final int scrollIndicatorUp = 2131362775;
  public static final int scrollView = 2131362776;
  public static final int scroll_view = 2131362777;
  public static final int scrollable = 2131362778;
  public static final int search_badge = 2131362779;
  public static final int search_bar = 2131362780;
  public static final int search_button = 2131362781;
  public static final int search_close_btn = 2131362782;
  public static final int search_edit_frame = 2131362783;
  public static final int search_go_btn = 2131362785;
  public static final int search_logs_field = 2131362788;
  public static final int search_mag_icon = 2131362789;
  public static final int search_plate = 2131362790;
  public static final int search_src_text = 2131362792;
  public static final int search_voice_btn = 2131362794;
  public static final int select_dialog_listview = 2131362796;
  public static final int selected = 2131362798;
  public static final int sep = 2131362803;
  public static final int sep_subtitle = 2131362804;
  public static final int serif = 2131362805;
  public static final int shortcut = 2131362814;
  public static final int showCustom = 2131362815;
  public static final int showHome = 2131362816;
  public static final int showTitle = 2131362817;
  public static final int show_device_info = 2131362818;
  public static final int show_env_info = 2131362821;
  public static final int show_file_issue = 2131362822;
  public static final int show_logs = 2131362824;
  public static final int slide = 2131362828;
  public static final int small = 2131362829;
  public static final int smallLabel = 2131362830;
  public static final int small_icon = 2131362831;
  /**
   * small_image1, small_image2 and small_image3 are 2131362832, 2131362834 and 2131362836. Each
   * _collapsed variant takes the number in between, so stepping from one small_imageN to the next
   * adds 2, not 1.
   */
  public static final int small_image1 = 2131362832;
  public static final int small_image1_collapsed = 2131362833;
  public static final int small_image2 = 2131362834;
  public static final int small_image2_collapsed = 2131362835;
  public static final int small_image3 = 2131362836;
  public static final int small_image3_collapsed = 2131362837;
  public static final int snackbar_action = 2131362838;
  public static final int snackbar_text = 2131362839;
  public static final int spacer = 2131362842;
  public static final int spherical_gl_surface_view = 2131362843;
  public static final int split_action_bar = 2131362844;
  public static final int spread = 2131362845;
  public static final int spread_inside = 2131362846;
  public static final int square = 2131362847;
  public static final int src_atop = 2131362848;
  public static final int src_in = 2131362849;
  public static final int src_over = 2131362850;
  public static final int standard = 2131362851;
  /**
   * star1 to star5 hold 2131362852 to 2131362856 consecutively, and start follows at 2131362857.
   * An inclusive test from star1 to star5 picks exactly the five stars, while an upper bound one
   * higher would also catch start.
   */
  public static final int star1 = 2131362852;
  public static final int star2 = 2131362853;
  public static final int star3 = 2131362854;
  public static final int star4 = 2131362855;
  public static final int star5 = 2131362856;
  public static final int start = 2131362857;
  public static final int status_bar_latest_event_content = 2131362859;
  public static final int stretch = 2131362863;
  public static final int submenuarrow = 2131362864;
  public static final int submit_area = 2131362866;
  public static final int subtitle = 2131362867;
  public static final int surface_view = 2131362877;
  public static final int tabMode = 2131362883;
  public static final int tag_accessibility_actions = 2131362885;
  public static final int tag_accessibility_clickable_spans = 2131362886;
  public static final int tag_accessibility_heading = 2131362887;
  public static final int tag_accessibility_pane_title = 2131362888;
  public static final int tag_screen_reader_focusable = 2131362890;
  public static final int tag_transition_group = 2131362891;
  public static final int tag_unhandled_key_event_manager = 2131362892;
  public static final int tag_unhandled_key_listeners = 2131362893;
  public static final int terms_privacy = 2131362894;
  public static final int test_checkbox_android_button_tint = 2131362896;
  public static final int test_checkbox_app_button_tint = 2131362897;
  public static final int tester = 2131362898;
  public static final int text = 2131362899;
  public static final int text2 = 2131362900;
  public static final int textSpacerNoButtons = 2131362902;
  public static final int textSpacerNoTitle = 2131362903;
  public static final int text_input_end_icon = 2131362906;
  public static final int text_input_start_icon = 2131362907;
  public static final int text_loading = 2131362908;
  public static final int textinput_counter = 2131362910;
  public static final int textinput_error = 2131362911;
  public static final int textinput_helper_text = 2131362912;
  public static final int texture_view = 2131362913;
  public static final int time = 2131362914;
  public static final int timestamp = 2131362920;
  public static final int title = 2131362921;
  public static final int titleDividerNoCustom = 2131362922;
  public static final int title_container = 2131362925;
  public static final int title_layout = 2131362928;
  public static final int title_template = 2131362930;
  public static final int toolbar = 2131362934;
  public static final int top = 2131362937;
  public static final int topPanel = 2131362939;
  public static final int touch_outside = 2131362941;
  public static final int transition_current_scene = 2131362943;
  public static final int transition_layout_save = 2131362944;
  public static final int transition_position = 2131362945;
  public static final int transition_scene_layoutid_cache = 2131362946;
  public static final int transition_transform = 2131362947;
  public static final int turnInternet = 2131362948;
  /**
   * tv_oops at 2131363022 and tv_tips at 2131363050 are 28 apart. Only tv_text at 2131363046, from
   * the static block, falls between them in this class.
   */
  public static final int tv_oops = 2131363022;
  public static final int tv_tips = 2131363050;
  public static final int tv_title = 2131363051;
  public static final int tv_turn_internet = 2131363054;
  /**
   * unchecked, uniform, unknown, unlabeled and up take 2131363062 to 2131363066 consecutively, an
   * unbroken run produced by adjacent names.
   */
  public static final int unchecked = 2131363062;
  public static final int uniform = 2131363063;
  public static final int unknown = 2131363064;
  public static final int unlabeled = 2131363065;
  public static final int up = 2131363066;
  public static final int useLogo = 2131363076;
  public static final int video_decoder_gl_surface_view = 2131363093;
  public static final int video_frame = 2131363094;
  public static final int video_layout = 2131363097;
  public static final int view_flipper = 2131363105;
  public static final int view_offset_helper = 2131363106;
  public static final int visible = 2131363111;
  public static final int visible_removing_fragment_view_tag = 2131363112;
  public static final int when_playing = 2131363116;
  public static final int wide = 2131363117;
  public static final int withText = 2131363120;
  public static final int wrap = 2131363121;
  public static final int wrap_content = 2131363122;
  /**
   * zoom at 2131363124 is the largest value in this class and BOTTOM_END at 2131361793 the
   * smallest. Integer.MAX_VALUE minus 2131363124 is 16120523, so adding more than that to zoom
   * overflows int to a negative number. Every value here is positive, so comparing 0 or −1 against
   * any field never matches.
   */
  public static final int zoom = 2131363124;

  static {
    // This block runs once, when the class is initialized. That happens on the first read of any
    // of these nineteen fields, or on other active use, but not on reads of the inline constants,
    // which are compiled into callers. No statement reads another field, so the order of the
    // assignments does not affect the results.
    cancel_btn = 2131361929;
    invite_avatar = 2131362317;
    invite_info_layout = 2131362320;
    invite_name = 2131362322;
    iv_icon = 2131362379;
    loading_tv = 2131362473;
    login_close = 2131362480;
    login_fb = 2131362481;
    login_google = 2131362482;
    login_phone = 2131362484;
    login_privacy_terms = 2131362485;
    login_setting = 2131362486;
    login_to_title = 2131362487;
    // progress_bar gets 2131362681, one above the inline progress_action at 2131362679, with
    // 2131362680 naming no field here. progress_circular follows at 2131362682.
    progress_bar = 2131362681;
    recycler_view_primary = 2131362711;
    recycler_view_secondary = 2131362712;
    // title_tv gets 2131362931, directly after the inline title_template at 2131362930, and below
    // title_container's successors such as toolbar at 2131362934.
    title_tv = 2131362931;
    tv_text = 2131363046;
    // view_divider gets 2131363104, one below the inline view_flipper at 2131363105. The
    // static-block values keep to the same rising sequence as the inline ones.
    view_divider = 2131363104;
  }
}
