/*
 * Copies the view ids of the imported R class into public static final int fields, one field per
 * id, each named exactly like the R.id entry it copies. Code in this package can use ResourceIds.X
 * wherever it would use R.id.X, for example as the argument to findViewById, and gets the same
 * int. Nothing is computed: every field is a single assignment, so the class holds no state beyond
 * these constants and needs no call order. Every initializer names its R.id entry directly, so
 * removing or renaming an id in the resources stops this class from compiling until the matching
 * field is changed too.
 */
package com.mx.welvilor;

import com.next.innovation.takatak.lite.R;

/**
 * View id constants.
 */
public final class ResourceIds {

    /**
     * The fields are sorted by the character codes of their names, so names that start with a
     * capital come first. 'A' is 65 and 'a' is 97, so ALT through TOP_START sort ahead of
     * about_tv.
     */
    public static final int ALT = R.id.ALT;
    /**
     * After the shared prefix BOTTOM_, 'E' (69) is lower than 'S' (83), so BOTTOM_END sorts before
     * BOTTOM_START. TOP_END and TOP_START further down follow the same rule.
     */
    public static final int BOTTOM_END = R.id.BOTTOM_END;
    /**
     * If R.id.CTRL is a compile-time constant, Java treats this field as one too and copies its
     * value into the code that reads it. If it is not, reading the field first initializes
     * ResourceIds, which assigns all the fields in this list at once.
     */
    public static final int BOTTOM_START = R.id.BOTTOM_START;
    public static final int CTRL = R.id.CTRL;
    /**
     * These are plain ints, so the compiler accepts any of them wherever an int is expected.
     * Passing the wrong id to a view lookup is not caught at compile time and shows up only when
     * the app runs.
     */
    public static final int FUNCTION = R.id.FUNCTION;
    public static final int META = R.id.META;
    public static final int SHIFT = R.id.SHIFT;
    /**
     * SYM sorts after SHIFT because the second letters compare as 'Y' (89) against 'H' (72).
     */
    public static final int SYM = R.id.SYM;
    public static final int TOP_END = R.id.TOP_END;
    public static final int TOP_START = R.id.TOP_START;
    /**
     * This is the first lower-case name. Everything below it also sorts by character code, and '_'
     * (95) sorts between the capitals and the lower-case letters.
     */
    public static final int about_tv = R.id.about_tv;
    /**
     * To add an id, insert it where its name falls in this order. A name that is already here will
     * not compile, because Java rejects two fields with the same name in one class.
     */
    public static final int accept_tv = R.id.accept_tv;
    /**
     * accessibility_action_clickable_span sorts before the accessibility_custom_action_ series
     * because 'a' is lower than 'c' at the first letter after accessibility_.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * There are 32 numbered fields in this series, suffixes 0 through 31. Each is a separate
     * constant and no array collects them, so code that walks the series has to name every field.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    /**
     * The numbers sort as text, not as values. "_1" is a prefix of "_10", so _1 comes first and
     * _10 through _19 follow before _2.
     */
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    /**
     * _2 follows _19 because the first digit after the prefix decides the order, and '2' (50) is
     * higher than '1' (49), whatever comes after it.
     */
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    /**
     * _30 and _31 are placed after _3 and before _4 by the same text ordering; the next field is
     * _4 because '4' (52) is higher than '3' (51).
     */
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * action0 sorts before action_bar because the digit '0' (48) is lower than '_' (95) at the
     * seventh character.
     */
    public static final int action0 = R.id.action0;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_delete = R.id.action_delete;
    public static final int action_divider = R.id.action_divider;
    public static final int action_edit = R.id.action_edit;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    /**
     * actions comes after every action_ name because, at the seventh character, '_' (95) is lower
     * than 's' (115).
     */
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int ad_clicked_shadow = R.id.ad_clicked_shadow;
    public static final int ad_container = R.id.ad_container;
    public static final int ad_divider = R.id.ad_divider;
    public static final int ad_tag_view = R.id.ad_tag_view;
    public static final int ad_top_view = R.id.ad_top_view;
    /**
     * add comes after the ad_ names: at the third character '_' (95) is lower than 'd' (100).
     */
    public static final int add = R.id.add;
    public static final int add_friend_iv = R.id.add_friend_iv;
    public static final int add_friend_red_dot = R.id.add_friend_red_dot;
    public static final int adid_label = R.id.adid_label;
    public static final int adid_value = R.id.adid_value;
    public static final int adjust_height = R.id.adjust_height;
    public static final int adjust_width = R.id.adjust_width;
    public static final int alertTitle = R.id.alertTitle;
    public static final int all = R.id.all;
    public static final int allow_download_label = R.id.allow_download_label;
    public static final int allow_download_switch = R.id.allow_download_switch;
    public static final int allow_tv = R.id.allow_tv;
    public static final int always = R.id.always;
    public static final int androidid_label = R.id.androidid_label;
    public static final int androidid_value = R.id.androidid_value;
    public static final int app_bar_layout = R.id.app_bar_layout;
    public static final int app_icon = R.id.app_icon;
    public static final int app_log = R.id.app_log;
    public static final int app_name = R.id.app_name;
    public static final int arrow = R.id.arrow;
    public static final int ask_question_tv = R.id.ask_question_tv;
    public static final int async = R.id.async;
    public static final int auto = R.id.auto;
    public static final int automatic = R.id.automatic;
    public static final int avatar_iv = R.id.avatar_iv;
    public static final int back_btn = R.id.back_btn;
    public static final int back_iv = R.id.back_iv;
    public static final int back_to_top = R.id.back_to_top;
    /**
     * backgroundImage sorts before background_layout because the capital 'I' (73) is lower than
     * '_' (95).
     */
    public static final int backgroundImage = R.id.backgroundImage;
    public static final int background_layout = R.id.background_layout;
    public static final int banner_view_pager = R.id.banner_view_pager;
    public static final int barrier = R.id.barrier;
    public static final int beginning = R.id.beginning;
    public static final int bg = R.id.bg;
    /**
     * bg_iv follows bg because a name that is a prefix of another sorts first. divide_line and
     * divide_line1 further down follow the same rule.
     */
    public static final int bg_iv = R.id.bg_iv;
    public static final int big_image = R.id.big_image;
    public static final int birthday_edit_container = R.id.birthday_edit_container;
    public static final int block_btn = R.id.block_btn;
    public static final int blocked_account_layout = R.id.blocked_account_layout;
    public static final int blocked_accounts = R.id.blocked_accounts;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int bottom_bar_layout = R.id.bottom_bar_layout;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int bottom_line = R.id.bottom_line;
    public static final int box_count = R.id.box_count;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    /**
     * btnCancel and btnSubmit come before btn_back because capitals (67 and 83) are lower than '_'
     * (95).
     */
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnSubmit = R.id.btnSubmit;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_cash_out = R.id.btn_cash_out;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_edit = R.id.btn_edit;
    public static final int btn_reload = R.id.btn_reload;
    public static final int btn_relogin = R.id.btn_relogin;
    public static final int btn_remove = R.id.btn_remove;
    /**
     * button sorts after the btn names because the second letters compare 't' (116) against 'u'
     * (117).
     */
    public static final int button = R.id.button;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int buy_price = R.id.buy_price;
    public static final int cancel = R.id.cancel;
    public static final int cancel_action = R.id.cancel_action;
    public static final int cancel_btn = R.id.cancel_btn;
    public static final int cancel_button = R.id.cancel_button;
    /**
     * Java identifiers are case-sensitive, so this field has to be written as card_View, exactly
     * as it appears in R.id.
     */
    public static final int card_View = R.id.card_View;
    public static final int carousel_image = R.id.carousel_image;
    public static final int carousel_relative_layout = R.id.carousel_relative_layout;
    public static final int cash_center_actionbar = R.id.cash_center_actionbar;
    public static final int cash_center_bottom_layout = R.id.cash_center_bottom_layout;
    public static final int cash_center_coin_all = R.id.cash_center_coin_all;
    public static final int cash_center_container = R.id.cash_center_container;
    public static final int cash_center_error = R.id.cash_center_error;
    public static final int cash_center_offline = R.id.cash_center_offline;
    public static final int cash_center_redeemable = R.id.cash_center_redeemable;
    public static final int cash_center_switchTextView = R.id.cash_center_switchTextView;
    public static final int cash_center_title_back = R.id.cash_center_title_back;
    public static final int cash_center_title_cash = R.id.cash_center_title_cash;
    public static final int cash_center_title_txt = R.id.cash_center_title_txt;
    public static final int cash_center_trouble_layout = R.id.cash_center_trouble_layout;
    public static final int cash_change_cancel = R.id.cash_change_cancel;
    public static final int cash_change_content = R.id.cash_change_content;
    public static final int cash_change_head = R.id.cash_change_head;
    public static final int cash_change_head_text = R.id.cash_change_head_text;
    public static final int cash_change_proceed = R.id.cash_change_proceed;
    public static final int cash_complete_content = R.id.cash_complete_content;
    public static final int cash_complete_done = R.id.cash_complete_done;
    public static final int cash_complete_head = R.id.cash_complete_head;
    public static final int cash_complete_status = R.id.cash_complete_status;
    public static final int cash_history_date_title = R.id.cash_history_date_title;
    public static final int cash_history_empty_view_btn = R.id.cash_history_empty_view_btn;
    public static final int cash_history_recycler_view = R.id.cash_history_recycler_view;
    public static final int cash_info_layout = R.id.cash_info_layout;
    public static final int cash_invite_banner = R.id.cash_invite_banner;
    public static final int cash_out_amount = R.id.cash_out_amount;
    public static final int cash_out_amount_list = R.id.cash_out_amount_list;
    public static final int cash_out_button = R.id.cash_out_button;
    public static final int cash_out_close = R.id.cash_out_close;
    public static final int cash_out_first = R.id.cash_out_first;
    public static final int cash_out_header = R.id.cash_out_header;
    public static final int cash_out_info = R.id.cash_out_info;
    public static final int cash_out_limit_today = R.id.cash_out_limit_today;
    public static final int cash_out_number = R.id.cash_out_number;
    public static final int cash_out_price = R.id.cash_out_price;
    public static final int cash_update_content = R.id.cash_update_content;
    public static final int cash_update_done = R.id.cash_update_done;
    public static final int cash_update_head = R.id.cash_update_head;
    public static final int cash_update_head_text = R.id.cash_update_head_text;
    /**
     * cbLoopViewPager follows the cash_ names because 'a' is lower than 'b'. It precedes
     * cb_item_tag because 'L' (76) is lower than '_' (95).
     */
    public static final int cbLoopViewPager = R.id.cbLoopViewPager;
    public static final int cb_item_tag = R.id.cb_item_tag;
    public static final int center = R.id.center;
    public static final int center_horizontal = R.id.center_horizontal;
    public static final int center_line = R.id.center_line;
    public static final int center_vertical = R.id.center_vertical;
    public static final int chains = R.id.chains;
    public static final int check_update_tv = R.id.check_update_tv;
    public static final int checkbox = R.id.checkbox;
    public static final int checked = R.id.checked;
    public static final int chip = R.id.chip;
    public static final int chip_group = R.id.chip_group;
    public static final int chronometer = R.id.chronometer;
    public static final int circular_bubble = R.id.circular_bubble;
    public static final int city_recycler_view = R.id.city_recycler_view;
    public static final int cl_downloading = R.id.cl_downloading;
    public static final int cl_root = R.id.cl_root;
    public static final int cl_update = R.id.cl_update;
    public static final int cl_update_skip = R.id.cl_update_skip;
    public static final int clamp = R.id.clamp;
    public static final int clear_text = R.id.clear_text;
    public static final int clear_user_history = R.id.clear_user_history;
    public static final int clever_tap_id = R.id.clever_tap_id;
    public static final int clever_tap_label = R.id.clever_tap_label;
    public static final int clip_horizontal = R.id.clip_horizontal;
    public static final int clip_vertical = R.id.clip_vertical;
    public static final int close = R.id.close;
    public static final int close_btn = R.id.close_btn;
    public static final int close_iv = R.id.close_iv;
    public static final int collapseActionView = R.id.collapseActionView;
    /**
     * The fields starting with com_ all sort ahead of comment_count_tv, because at the fourth
     * character '_' (95) is lower than 'm' (109).
     */
    public static final int com_accountkit_accountkit_check_sms_box = R.id.com_accountkit_accountkit_check_sms_box;
    public static final int com_accountkit_accountkit_verify_number = R.id.com_accountkit_accountkit_verify_number;
    public static final int com_accountkit_background = R.id.com_accountkit_background;
    /**
     * confirmation_code_1 through _4 are four separate constants. The one-digit suffixes keep them
     * in numeric order here.
     */
    public static final int com_accountkit_confirmation_code_1 = R.id.com_accountkit_confirmation_code_1;
    public static final int com_accountkit_confirmation_code_2 = R.id.com_accountkit_confirmation_code_2;
    public static final int com_accountkit_confirmation_code_3 = R.id.com_accountkit_confirmation_code_3;
    public static final int com_accountkit_confirmation_code_4 = R.id.com_accountkit_confirmation_code_4;
    public static final int com_accountkit_confirmation_code_agreement = R.id.com_accountkit_confirmation_code_agreement;
    public static final int com_accountkit_content_bottom_fragment = R.id.com_accountkit_content_bottom_fragment;
    public static final int com_accountkit_content_bottom_keyboard_fragment = R.id.com_accountkit_content_bottom_keyboard_fragment;
    public static final int com_accountkit_content_bottom_text_fragment = R.id.com_accountkit_content_bottom_text_fragment;
    public static final int com_accountkit_content_center_fragment = R.id.com_accountkit_content_center_fragment;
    public static final int com_accountkit_content_top_fragment = R.id.com_accountkit_content_top_fragment;
    public static final int com_accountkit_content_top_text_fragment = R.id.com_accountkit_content_top_text_fragment;
    public static final int com_accountkit_content_view = R.id.com_accountkit_content_view;
    public static final int com_accountkit_country_code = R.id.com_accountkit_country_code;
    public static final int com_accountkit_footer_fragment = R.id.com_accountkit_footer_fragment;
    public static final int com_accountkit_header_fragment = R.id.com_accountkit_header_fragment;
    public static final int com_accountkit_icon_view = R.id.com_accountkit_icon_view;
    public static final int com_accountkit_next_button = R.id.com_accountkit_next_button;
    public static final int com_accountkit_other_ways_textview = R.id.com_accountkit_other_ways_textview;
    public static final int com_accountkit_phone_number = R.id.com_accountkit_phone_number;
    public static final int com_accountkit_resend_button = R.id.com_accountkit_resend_button;
    public static final int com_accountkit_retry_button = R.id.com_accountkit_retry_button;
    public static final int com_accountkit_scroll_view = R.id.com_accountkit_scroll_view;
    public static final int com_accountkit_send_in_phone_call = R.id.com_accountkit_send_in_phone_call;
    public static final int com_accountkit_space = R.id.com_accountkit_space;
    public static final int com_accountkit_start_over_button = R.id.com_accountkit_start_over_button;
    public static final int com_accountkit_text = R.id.com_accountkit_text;
    public static final int com_accountkit_title = R.id.com_accountkit_title;
    public static final int com_facebook_body_frame = R.id.com_facebook_body_frame;
    public static final int com_facebook_button_xout = R.id.com_facebook_button_xout;
    public static final int com_facebook_device_auth_instructions = R.id.com_facebook_device_auth_instructions;
    public static final int com_facebook_fragment_container = R.id.com_facebook_fragment_container;
    public static final int com_facebook_login_fragment_progress_bar = R.id.com_facebook_login_fragment_progress_bar;
    public static final int com_facebook_smart_instructions_0 = R.id.com_facebook_smart_instructions_0;
    public static final int com_facebook_smart_instructions_or = R.id.com_facebook_smart_instructions_or;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = R.id.com_facebook_tooltip_bubble_view_bottom_pointer;
    public static final int com_facebook_tooltip_bubble_view_text_body = R.id.com_facebook_tooltip_bubble_view_text_body;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = R.id.com_facebook_tooltip_bubble_view_top_pointer;
    public static final int comment_count_tv = R.id.comment_count_tv;
    public static final int comment_layout = R.id.comment_layout;
    public static final int comment_top = R.id.comment_top;
    public static final int comment_tv = R.id.comment_tv;
    public static final int confirm = R.id.confirm;
    public static final int confirm_button = R.id.confirm_button;
    public static final int confirmation_code = R.id.confirmation_code;
    public static final int connect_contacts_layout = R.id.connect_contacts_layout;
    public static final int connect_recycler_view = R.id.connect_recycler_view;
    public static final int contact_recycler_view = R.id.contact_recycler_view;
    public static final int contact_sidebar = R.id.contact_sidebar;
    public static final int contacts_layout = R.id.contacts_layout;
    public static final int container = R.id.container;
    public static final int container_layout = R.id.container_layout;
    public static final int content = R.id.content;
    /**
     * contentPanel sits between content and content_container: content is a prefix of both, and
     * 'P' (80) is lower than '_' (95).
     */
    public static final int contentPanel = R.id.contentPanel;
    public static final int content_container = R.id.content_container;
    public static final int content_desc = R.id.content_desc;
    public static final int content_tv = R.id.content_tv;
    public static final int content_view = R.id.content_view;
    public static final int content_view_big = R.id.content_view_big;
    public static final int content_view_small = R.id.content_view_small;
    public static final int coordinator = R.id.coordinator;
    public static final int copy_issue = R.id.copy_issue;
    public static final int copyright = R.id.copyright;
    public static final int country_code = R.id.country_code;
    public static final int cover_image = R.id.cover_image;
    public static final int cover_iv = R.id.cover_iv;
    public static final int cover_relative_layout = R.id.cover_relative_layout;
    public static final int creator_plan_tv = R.id.creator_plan_tv;
    public static final int creator_tv = R.id.creator_tv;
    /**
     * cta1 through cta5 are five independent fields. They sort ahead of cta_btn because every
     * digit is lower than '_' (95).
     */
    public static final int cta1 = R.id.cta1;
    public static final int cta2 = R.id.cta2;
    public static final int cta3 = R.id.cta3;
    public static final int cta4 = R.id.cta4;
    public static final int cta5 = R.id.cta5;
    public static final int cta_btn = R.id.cta_btn;
    public static final int current_tv = R.id.current_tv;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int cut = R.id.cut;
    public static final int dark = R.id.dark;
    public static final int data_saver_desc = R.id.data_saver_desc;
    public static final int data_saver_label = R.id.data_saver_label;
    public static final int data_saver_switch = R.id.data_saver_switch;
    public static final int date = R.id.date;
    public static final int date_picker = R.id.date_picker;
    public static final int date_picker_actions = R.id.date_picker_actions;
    public static final int day = R.id.day;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int delete = R.id.delete;
    public static final int desc = R.id.desc;
    public static final int desc_tv = R.id.desc_tv;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int detail_back = R.id.detail_back;
    public static final int detail_comment = R.id.detail_comment;
    public static final int detail_comment_count = R.id.detail_comment_count;
    public static final int detail_desc = R.id.detail_desc;
    public static final int detail_guide = R.id.detail_guide;
    public static final int detail_guide_get_btn = R.id.detail_guide_get_btn;
    public static final int detail_guide_tips = R.id.detail_guide_tips;
    public static final int detail_id = R.id.detail_id;
    public static final int detail_like = R.id.detail_like;
    public static final int detail_like_count = R.id.detail_like_count;
    public static final int detail_owner = R.id.detail_owner;
    public static final int detail_player = R.id.detail_player;
    public static final int detail_share = R.id.detail_share;
    public static final int detail_share_count = R.id.detail_share_count;
    public static final int detail_slide_up = R.id.detail_slide_up;
    public static final int dev_layout = R.id.dev_layout;
    public static final int dev_menu_nav_graph = R.id.dev_menu_nav_graph;
    public static final int device_button = R.id.device_button;
    public static final int device_fragment = R.id.device_fragment;
    public static final int device_info_text = R.id.device_info_text;
    public static final int dfn_progress_fragment = R.id.dfn_progress_fragment;
    public static final int dialog_allow = R.id.dialog_allow;
    public static final int dialog_button = R.id.dialog_button;
    public static final int dialog_cancel = R.id.dialog_cancel;
    public static final int dialog_container = R.id.dialog_container;
    public static final int dialog_desc = R.id.dialog_desc;
    public static final int dialog_pic = R.id.dialog_pic;
    public static final int dialog_title = R.id.dialog_title;
    public static final int dimensions = R.id.dimensions;
    public static final int direct = R.id.direct;
    public static final int disableHome = R.id.disableHome;
    public static final int display_always = R.id.display_always;
    public static final int divide_line = R.id.divide_line;
    /**
     * divide_line1 is placed after divide_line and before divider. At the seventh character '_'
     * (95) is lower than 'r' (114), so every divide_ name comes first.
     */
    public static final int divide_line1 = R.id.divide_line1;
    public static final int divider = R.id.divider;
    public static final int divider_view = R.id.divider_view;
    public static final int divider_view_2 = R.id.divider_view_2;
    public static final int dot = R.id.dot;
    public static final int download_btn = R.id.download_btn;
    public static final int download_cancel_btn = R.id.download_cancel_btn;
    public static final int download_count_tv = R.id.download_count_tv;
    public static final int download_iv = R.id.download_iv;
    public static final int download_layout = R.id.download_layout;
    public static final int download_progress = R.id.download_progress;
    public static final int download_progress_bar = R.id.download_progress_bar;
    public static final int download_progress_text = R.id.download_progress_text;
    public static final int download_retry = R.id.download_retry;
    public static final int download_view = R.id.download_view;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int drop_down_layout = R.id.drop_down_layout;
    public static final int dropdown_menu = R.id.dropdown_menu;
    public static final int duet = R.id.duet;
    /**
     * earn_btn1 and earn_btn2 are separate ints with nothing shared between them beyond the name
     * pattern.
     */
    public static final int earn_btn1 = R.id.earn_btn1;
    public static final int earn_btn2 = R.id.earn_btn2;
    public static final int edit_input = R.id.edit_input;
    public static final int edit_layout = R.id.edit_layout;
    public static final int edit_query = R.id.edit_query;
    public static final int edit_text = R.id.edit_text;
    public static final int empty_layout = R.id.empty_layout;
    public static final int empty_tv = R.id.empty_tv;
    public static final int empty_view = R.id.empty_view;
    public static final int end = R.id.end;
    /**
     * endGuideline falls between end and end_padder: the capital 'G' (71) sorts before '_' (95).
     */
    public static final int endGuideline = R.id.endGuideline;
    public static final int end_padder = R.id.end_padder;
    public static final int enterAlways = R.id.enterAlways;
    public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
    public static final int env_button = R.id.env_button;
    public static final int env_info_text = R.id.env_info_text;
    public static final int environment_fragment = R.id.environment_fragment;
    public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;
    /**
     * The exo_ names form one block only because they share a prefix. The sort is by name alone,
     * so the block does not group these fields by meaning.
     */
    public static final int exo_ad_overlay = R.id.exo_ad_overlay;
    public static final int exo_artwork = R.id.exo_artwork;
    public static final int exo_buffering = R.id.exo_buffering;
    public static final int exo_content_frame = R.id.exo_content_frame;
    public static final int exo_controller = R.id.exo_controller;
    public static final int exo_controller_placeholder = R.id.exo_controller_placeholder;
    public static final int exo_duration = R.id.exo_duration;
    public static final int exo_error_message = R.id.exo_error_message;
    public static final int exo_ffwd = R.id.exo_ffwd;
    public static final int exo_next = R.id.exo_next;
    public static final int exo_overlay = R.id.exo_overlay;
    public static final int exo_pause = R.id.exo_pause;
    public static final int exo_play = R.id.exo_play;
    public static final int exo_position = R.id.exo_position;
    public static final int exo_prev = R.id.exo_prev;
    public static final int exo_progress = R.id.exo_progress;
    public static final int exo_progress_placeholder = R.id.exo_progress_placeholder;
    public static final int exo_repeat_toggle = R.id.exo_repeat_toggle;
    public static final int exo_rew = R.id.exo_rew;
    public static final int exo_shuffle = R.id.exo_shuffle;
    public static final int exo_shutter = R.id.exo_shutter;
    public static final int exo_subtitles = R.id.exo_subtitles;
    public static final int exo_track_selection_view = R.id.exo_track_selection_view;
    public static final int exo_vr = R.id.exo_vr;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expand_reply_iv = R.id.expand_reply_iv;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int extra_layout = R.id.extra_layout;
    public static final int fade = R.id.fade;
    public static final int fake_message_edt = R.id.fake_message_edt;
    public static final int fake_progress_bar = R.id.fake_progress_bar;
    public static final int fake_send_tv = R.id.fake_send_tv;
    public static final int favourite_tv = R.id.favourite_tv;
    public static final int feedback_content = R.id.feedback_content;
    public static final int feedback_title = R.id.feedback_title;
    public static final int file_issue = R.id.file_issue;
    public static final int file_issue_button = R.id.file_issue_button;
    public static final int file_issue_fragment = R.id.file_issue_fragment;
    public static final int file_issue_warning = R.id.file_issue_warning;
    public static final int fill = R.id.fill;
    public static final int fill_horizontal = R.id.fill_horizontal;
    public static final int fill_vertical = R.id.fill_vertical;
    public static final int filled = R.id.filled;
    public static final int filter_chip = R.id.filter_chip;
    public static final int fimg = R.id.fimg;
    public static final int fit = R.id.fit;
    public static final int fitToContents = R.id.fitToContents;
    public static final int fixed = R.id.fixed;
    public static final int fixed_height = R.id.fixed_height;
    public static final int fixed_width = R.id.fixed_width;
    public static final int flag = R.id.flag;
    public static final int follow_button = R.id.follow_button;
    public static final int follow_contacts_button = R.id.follow_contacts_button;
    public static final int follow_layout = R.id.follow_layout;
    public static final int follower_count = R.id.follower_count;
    public static final int follower_layout = R.id.follower_layout;
    public static final int follower_text = R.id.follower_text;
    public static final int following_count = R.id.following_count;
    public static final int following_layout = R.id.following_layout;
    public static final int following_text = R.id.following_text;
    public static final int forever = R.id.forever;
    public static final int fragment_container = R.id.fragment_container;
    public static final int fragment_container_view_tag = R.id.fragment_container_view_tag;
    public static final int fragment_layout = R.id.fragment_layout;
    public static final int friends_iv = R.id.friends_iv;
    public static final int game_iv = R.id.game_iv;
    public static final int generate_btn = R.id.generate_btn;
    public static final int ghost_view = R.id.ghost_view;
    /**
     * ghost_view_holder follows ghost_view because a shorter name that is a prefix of a longer one
     * sorts first.
     */
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    public static final int gifImage = R.id.gifImage;
    public static final int gif_preview = R.id.gif_preview;
    /**
     * The gl_ names come before glide_custom_view_target_tag because '_' (95) is lower than 'i'
     * (105) at the third character.
     */
    public static final int gl_above_btn = R.id.gl_above_btn;
    public static final int gl_above_next = R.id.gl_above_next;
    public static final int gl_below_birthday_hide_switch = R.id.gl_below_birthday_hide_switch;
    public static final int gl_below_birthday_now_select = R.id.gl_below_birthday_now_select;
    public static final int gl_below_btn = R.id.gl_below_btn;
    public static final int gl_below_title = R.id.gl_below_title;
    public static final int gl_below_title_tips = R.id.gl_below_title_tips;
    public static final int gl_bg_iv_bottom = R.id.gl_bg_iv_bottom;
    public static final int glide_custom_view_target_tag = R.id.glide_custom_view_target_tag;
    public static final int gone = R.id.gone;
    public static final int gradient_view = R.id.gradient_view;
    public static final int group_divider = R.id.group_divider;
    public static final int group_female = R.id.group_female;
    public static final int group_male = R.id.group_male;
    public static final int group_other = R.id.group_other;
    public static final int groups = R.id.groups;
    public static final int guideline_end = R.id.guideline_end;
    public static final int guideline_start = R.id.guideline_start;
    public static final int guideline_tv = R.id.guideline_tv;
    /**
     * guileLine follows guideline_tv because the fourth character decides the order: 'd' (100) is
     * lower than 'l' (108). The name is kept exactly as R.id spells it.
     */
    public static final int guileLine = R.id.guileLine;
    public static final int gview = R.id.gview;
    /**
     * The half_interstitial_ fields and the interstitial_ fields further down are separate
     * constants. Sorting places them far apart because 'h' and 'i' differ at the first letter.
     */
    public static final int half_interstitial_button1 = R.id.half_interstitial_button1;
    public static final int half_interstitial_button2 = R.id.half_interstitial_button2;
    public static final int half_interstitial_image = R.id.half_interstitial_image;
    public static final int half_interstitial_image_relative_layout = R.id.half_interstitial_image_relative_layout;
    public static final int half_interstitial_linear_layout = R.id.half_interstitial_linear_layout;
    public static final int half_interstitial_message = R.id.half_interstitial_message;
    public static final int half_interstitial_relative_layout = R.id.half_interstitial_relative_layout;
    public static final int half_interstitial_title = R.id.half_interstitial_title;
    /**
     * hashTag and the hashtag_ fields are different identifiers because case counts. 'T' (84) is
     * lower than 't' (116), so hashTag sorts first.
     */
    public static final int hashTag = R.id.hashTag;
    public static final int hashtag_avatar_iv = R.id.hashtag_avatar_iv;
    public static final int hashtag_desc_tv = R.id.hashtag_desc_tv;
    public static final int hashtag_name_tv = R.id.hashtag_name_tv;
    public static final int hashtag_tv = R.id.hashtag_tv;
    public static final int hashtag_view_count_tv = R.id.hashtag_view_count_tv;
    public static final int header_container = R.id.header_container;
    public static final int header_layout = R.id.header_layout;
    public static final int hideable = R.id.hideable;
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int horizontal_recycler_view = R.id.horizontal_recycler_view;
    public static final int hour = R.id.hour;
    public static final int icon = R.id.icon;
    public static final int icon_container = R.id.icon_container;
    public static final int icon_group = R.id.icon_group;
    public static final int icon_only = R.id.icon_only;
    /**
     * id_mxad_native_ad_tag follows icon_only because, at the second character, 'c' (99) is lower
     * than 'd' (100).
     */
    public static final int id_mxad_native_ad_tag = R.id.id_mxad_native_ad_tag;
    public static final int id_mxad_native_btn_container = R.id.id_mxad_native_btn_container;
    public static final int id_view_visibility_state = R.id.id_view_visibility_state;
    public static final int ifRoom = R.id.ifRoom;
    public static final int ignore_region = R.id.ignore_region;
    public static final int image = R.id.image;
    /**
     * imageView sits between image and image_view_container: 'V' (86) is lower than '_' (95).
     */
    public static final int imageView = R.id.imageView;
    public static final int image_view_container = R.id.image_view_container;
    /**
     * img comes after every image name because the third character compares 'a' (97) against 'g'
     * (103).
     */
    public static final int img = R.id.img;
    public static final int inapp_half_interstitial_frame_layout = R.id.inapp_half_interstitial_frame_layout;
    public static final int inapp_half_interstitial_image_frame_layout = R.id.inapp_half_interstitial_image_frame_layout;
    public static final int inapp_interstitial_frame_layout = R.id.inapp_interstitial_frame_layout;
    public static final int inapp_interstitial_image_frame_layout = R.id.inapp_interstitial_image_frame_layout;
    public static final int indicator_container = R.id.indicator_container;
    public static final int info = R.id.info;
    public static final int inline = R.id.inline;
    public static final int input_bg = R.id.input_bg;
    public static final int installation_progress = R.id.installation_progress;
    public static final int interstitial_button1 = R.id.interstitial_button1;
    public static final int interstitial_button2 = R.id.interstitial_button2;
    public static final int interstitial_image = R.id.interstitial_image;
    public static final int interstitial_image_relative_layout = R.id.interstitial_image_relative_layout;
    public static final int interstitial_linear_layout = R.id.interstitial_linear_layout;
    public static final int interstitial_message = R.id.interstitial_message;
    public static final int interstitial_relative_layout = R.id.interstitial_relative_layout;
    public static final int interstitial_title = R.id.interstitial_title;
    public static final int invisible = R.id.invisible;
    public static final int invite_avatar = R.id.invite_avatar;
    public static final int invite_contacts_button = R.id.invite_contacts_button;
    public static final int invite_guide_desc = R.id.invite_guide_desc;
    public static final int invite_info_layout = R.id.invite_info_layout;
    public static final int invite_iv = R.id.invite_iv;
    public static final int invite_name = R.id.invite_name;
    public static final int isb_progress = R.id.isb_progress;
    public static final int issue_buttons = R.id.issue_buttons;
    public static final int issue_description = R.id.issue_description;
    public static final int italic = R.id.italic;
    public static final int item_location_iv = R.id.item_location_iv;
    public static final int item_location_tv = R.id.item_location_tv;
    public static final int item_owner_avatar_iv = R.id.item_owner_avatar_iv;
    public static final int item_pic = R.id.item_pic;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int item_verified_iv = R.id.item_verified_iv;
    /**
     * ivDiscover through ivRefresh sort ahead of the long iv_ run because capitals (68 to 82) are
     * lower than '_' (95).
     */
    public static final int ivDiscover = R.id.ivDiscover;
    public static final int ivHome = R.id.ivHome;
    public static final int ivMe = R.id.ivMe;
    public static final int ivNotifications = R.id.ivNotifications;
    public static final int ivRefresh = R.id.ivRefresh;
    public static final int iv_app_icon = R.id.iv_app_icon;
    public static final int iv_avatar = R.id.iv_avatar;
    public static final int iv_avatar_cover = R.id.iv_avatar_cover;
    public static final int iv_avatar_decoration = R.id.iv_avatar_decoration;
    public static final int iv_avatar_preview = R.id.iv_avatar_preview;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_background = R.id.iv_background;
    public static final int iv_background_mask = R.id.iv_background_mask;
    public static final int iv_background_shadow = R.id.iv_background_shadow;
    public static final int iv_banner = R.id.iv_banner;
    public static final int iv_camera = R.id.iv_camera;
    public static final int iv_cash_center_cash = R.id.iv_cash_center_cash;
    public static final int iv_cash_edit_account = R.id.iv_cash_edit_account;
    public static final int iv_cash_history_icon = R.id.iv_cash_history_icon;
    public static final int iv_cash_paytm = R.id.iv_cash_paytm;
    public static final int iv_clear = R.id.iv_clear;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_close_downloading = R.id.iv_close_downloading;
    public static final int iv_close_skip = R.id.iv_close_skip;
    public static final int iv_comment = R.id.iv_comment;
    public static final int iv_connect_button = R.id.iv_connect_button;
    public static final int iv_connect_icon = R.id.iv_connect_icon;
    public static final int iv_contacts_avatar = R.id.iv_contacts_avatar;
    public static final int iv_contacts_verified = R.id.iv_contacts_verified;
    public static final int iv_cover = R.id.iv_cover;
    public static final int iv_crop = R.id.iv_crop;
    public static final int iv_downloaded = R.id.iv_downloaded;
    public static final int iv_downloaded_fail = R.id.iv_downloaded_fail;
    public static final int iv_drawer_download = R.id.iv_drawer_download;
    public static final int iv_drawer_game = R.id.iv_drawer_game;
    public static final int iv_drawer_invite = R.id.iv_drawer_invite;
    public static final int iv_drawer_language = R.id.iv_drawer_language;
    public static final int iv_drawer_status = R.id.iv_drawer_status;
    public static final int iv_error = R.id.iv_error;
    public static final int iv_events_banner = R.id.iv_events_banner;
    public static final int iv_female = R.id.iv_female;
    public static final int iv_female_container = R.id.iv_female_container;
    public static final int iv_follow = R.id.iv_follow;
    public static final int iv_gender = R.id.iv_gender;
    public static final int iv_guide = R.id.iv_guide;
    public static final int iv_history = R.id.iv_history;
    public static final int iv_icon = R.id.iv_icon;
    public static final int iv_large_play = R.id.iv_large_play;
    public static final int iv_like = R.id.iv_like;
    public static final int iv_live_streaming = R.id.iv_live_streaming;
    public static final int iv_lock = R.id.iv_lock;
    public static final int iv_male = R.id.iv_male;
    public static final int iv_male_container = R.id.iv_male_container;
    public static final int iv_no_internet = R.id.iv_no_internet;
    public static final int iv_note_1 = R.id.iv_note_1;
    public static final int iv_note_2 = R.id.iv_note_2;
    public static final int iv_oops = R.id.iv_oops;
    public static final int iv_other = R.id.iv_other;
    public static final int iv_other_container = R.id.iv_other_container;
    public static final int iv_pass = R.id.iv_pass;
    public static final int iv_pause = R.id.iv_pause;
    public static final int iv_photo_preview = R.id.iv_photo_preview;
    public static final int iv_plus = R.id.iv_plus;
    public static final int iv_redirect = R.id.iv_redirect;
    public static final int iv_remove = R.id.iv_remove;
    public static final int iv_right_arrow = R.id.iv_right_arrow;
    public static final int iv_search = R.id.iv_search;
    public static final int iv_select = R.id.iv_select;
    public static final int iv_selected = R.id.iv_selected;
    public static final int iv_settings = R.id.iv_settings;
    public static final int iv_share = R.id.iv_share;
    public static final int iv_title_background = R.id.iv_title_background;
    public static final int iv_unselect = R.id.iv_unselect;
    public static final int iv_unselected = R.id.iv_unselected;
    public static final int iv_verified = R.id.iv_verified;
    public static final int iv_video = R.id.iv_video;
    public static final int join_tv = R.id.join_tv;
    public static final int label = R.id.label;
    public static final int labeled = R.id.labeled;
    public static final int lan_bengali = R.id.lan_bengali;
    /**
     * lan_done_btn, lan_layout, lan_subtitle and lan_title are mixed in with the other lan_
     * fields. The order follows the letters after lan_ and does not group fields by role.
     */
    public static final int lan_done_btn = R.id.lan_done_btn;
    public static final int lan_english = R.id.lan_english;
    public static final int lan_gujarati = R.id.lan_gujarati;
    public static final int lan_hindi = R.id.lan_hindi;
    public static final int lan_kannada = R.id.lan_kannada;
    public static final int lan_layout = R.id.lan_layout;
    public static final int lan_malayalam = R.id.lan_malayalam;
    public static final int lan_marathi = R.id.lan_marathi;
    public static final int lan_punjabi = R.id.lan_punjabi;
    public static final int lan_subtitle = R.id.lan_subtitle;
    public static final int lan_tamil = R.id.lan_tamil;
    public static final int lan_telugu = R.id.lan_telugu;
    public static final int lan_title = R.id.lan_title;
    public static final int large = R.id.large;
    /**
     * largeLabel falls between large and large_icon: 'L' (76) sorts below '_' (95).
     */
    public static final int largeLabel = R.id.largeLabel;
    public static final int large_icon = R.id.large_icon;
    public static final int layout_birthday_hide_switch = R.id.layout_birthday_hide_switch;
    public static final int layout_ll = R.id.layout_ll;
    public static final int left = R.id.left;
    /**
     * leftArrowPos0, and rightArrowPos0 further down, keep their trailing digit as part of the
     * name. Each is a single field, not the first of a series.
     */
    public static final int leftArrowPos0 = R.id.leftArrowPos0;
    public static final int light = R.id.light;
    public static final int like_area = R.id.like_area;
    public static final int like_count_tv = R.id.like_count_tv;
    public static final int like_iv = R.id.like_iv;
    public static final int like_layout = R.id.like_layout;
    public static final int like_retry = R.id.like_retry;
    public static final int like_view = R.id.like_view;
    public static final int likes_count = R.id.likes_count;
    public static final int likes_layout = R.id.likes_layout;
    public static final int likes_text = R.id.likes_text;
    public static final int line = R.id.line;
    public static final int line1 = R.id.line1;
    public static final int line2 = R.id.line2;
    public static final int line3 = R.id.line3;
    public static final int linearLayout2 = R.id.linearLayout2;
    public static final int linearLayout3 = R.id.linearLayout3;
    public static final int link_edit = R.id.link_edit;
    public static final int link_submit = R.id.link_submit;
    public static final int linkage_layout = R.id.linkage_layout;
    public static final int list = R.id.list;
    /**
     * listMode precedes list_item because 'M' (77) is lower than '_' (95). list itself is a prefix
     * of both and sorts first.
     */
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int list_layout = R.id.list_layout;
    public static final int ll_birthday = R.id.ll_birthday;
    public static final int ll_comment = R.id.ll_comment;
    public static final int ll_container = R.id.ll_container;
    public static final int ll_desc = R.id.ll_desc;
    public static final int ll_gender = R.id.ll_gender;
    public static final int ll_like = R.id.ll_like;
    public static final int ll_name = R.id.ll_name;
    public static final int ll_region = R.id.ll_region;
    public static final int ll_share = R.id.ll_share;
    public static final int ll_taka_id = R.id.ll_taka_id;
    public static final int ll_update_container = R.id.ll_update_container;
    public static final int ll_user_id = R.id.ll_user_id;
    /**
     * loPageTurningPoint sorts before loadRetry because the third character compares 'P' (80)
     * against 'a' (97).
     */
    public static final int loPageTurningPoint = R.id.loPageTurningPoint;
    public static final int loadRetry = R.id.loadRetry;
    public static final int loading_layout = R.id.loading_layout;
    public static final int loading_progress = R.id.loading_progress;
    public static final int loading_progress_view = R.id.loading_progress_view;
    public static final int loading_tv = R.id.loading_tv;
    public static final int loading_view = R.id.loading_view;
    public static final int location_change_tv = R.id.location_change_tv;
    public static final int location_cl = R.id.location_cl;
    public static final int location_default_tv = R.id.location_default_tv;
    public static final int location_iv = R.id.location_iv;
    public static final int location_tv = R.id.location_tv;
    public static final int login_close = R.id.login_close;
    public static final int login_fb = R.id.login_fb;
    public static final int login_google = R.id.login_google;
    public static final int login_layout = R.id.login_layout;
    public static final int login_phone = R.id.login_phone;
    public static final int login_privacy_terms = R.id.login_privacy_terms;
    public static final int login_setting = R.id.login_setting;
    public static final int login_to_title = R.id.login_to_title;
    public static final int logout_tv = R.id.logout_tv;
    public static final int logs_button = R.id.logs_button;
    public static final int logs_fragment = R.id.logs_fragment;
    public static final int logs_text = R.id.logs_text;
    /**
     * mCollapsingToolbarLayout is the first m name because the capital 'C' (67) is lower than any
     * lower-case second letter.
     */
    public static final int mCollapsingToolbarLayout = R.id.mCollapsingToolbarLayout;
    public static final int magic_indicator = R.id.magic_indicator;
    public static final int main_fragment = R.id.main_fragment;
    public static final int masked = R.id.masked;
    public static final int mcc_label = R.id.mcc_label;
    public static final int mcc_value = R.id.mcc_value;
    public static final int media_actions = R.id.media_actions;
    public static final int mention = R.id.mention;
    public static final int message = R.id.message;
    public static final int message_edt = R.id.message_edt;
    public static final int metadata = R.id.metadata;
    public static final int middle = R.id.middle;
    public static final int min = R.id.min;
    public static final int mini = R.id.mini;
    public static final int mirror = R.id.mirror;
    public static final int monospace = R.id.monospace;
    public static final int month = R.id.month;
    public static final int month_grid = R.id.month_grid;
    public static final int month_navigation_bar = R.id.month_navigation_bar;
    public static final int month_navigation_fragment_toggle = R.id.month_navigation_fragment_toggle;
    public static final int month_navigation_next = R.id.month_navigation_next;
    public static final int month_navigation_previous = R.id.month_navigation_previous;
    public static final int month_title = R.id.month_title;
    public static final int more = R.id.more;
    public static final int more_layout = R.id.more_layout;
    public static final int msg = R.id.msg;
    public static final int msg_abstract_title = R.id.msg_abstract_title;
    public static final int msg_abstract_title_guideline = R.id.msg_abstract_title_guideline;
    public static final int msg_abstract_title_time = R.id.msg_abstract_title_time;
    public static final int msg_arrow = R.id.msg_arrow;
    public static final int msg_count = R.id.msg_count;
    public static final int msg_merge_avatar = R.id.msg_merge_avatar;
    public static final int msg_merge_name = R.id.msg_merge_name;
    public static final int msg_red_dot = R.id.msg_red_dot;
    public static final int msg_summary = R.id.msg_summary;
    public static final int msg_tag = R.id.msg_tag;
    public static final int msg_tv1 = R.id.msg_tv1;
    public static final int msg_tv2 = R.id.msg_tv2;
    public static final int mtrl_calendar_day_selector_frame = R.id.mtrl_calendar_day_selector_frame;
    public static final int mtrl_calendar_days_of_week = R.id.mtrl_calendar_days_of_week;
    public static final int mtrl_calendar_frame = R.id.mtrl_calendar_frame;
    public static final int mtrl_calendar_main_pane = R.id.mtrl_calendar_main_pane;
    public static final int mtrl_calendar_months = R.id.mtrl_calendar_months;
    public static final int mtrl_calendar_selection_frame = R.id.mtrl_calendar_selection_frame;
    public static final int mtrl_calendar_text_input_frame = R.id.mtrl_calendar_text_input_frame;
    public static final int mtrl_calendar_year_selector_frame = R.id.mtrl_calendar_year_selector_frame;
    public static final int mtrl_card_checked_layer_id = R.id.mtrl_card_checked_layer_id;
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int mtrl_picker_fullscreen = R.id.mtrl_picker_fullscreen;
    public static final int mtrl_picker_header = R.id.mtrl_picker_header;
    public static final int mtrl_picker_header_selection_text = R.id.mtrl_picker_header_selection_text;
    public static final int mtrl_picker_header_title_and_selection = R.id.mtrl_picker_header_title_and_selection;
    public static final int mtrl_picker_header_toggle = R.id.mtrl_picker_header_toggle;
    public static final int mtrl_picker_text_input_date = R.id.mtrl_picker_text_input_date;
    public static final int mtrl_picker_text_input_range_end = R.id.mtrl_picker_text_input_range_end;
    public static final int mtrl_picker_text_input_range_start = R.id.mtrl_picker_text_input_range_start;
    public static final int mtrl_picker_title_text = R.id.mtrl_picker_title_text;
    public static final int multiply = R.id.multiply;
    public static final int music_avatar_iv = R.id.music_avatar_iv;
    public static final int music_desc = R.id.music_desc;
    public static final int music_disc_background = R.id.music_disc_background;
    public static final int music_disc_image = R.id.music_disc_image;
    public static final int music_icon = R.id.music_icon;
    public static final int music_name_tv = R.id.music_name_tv;
    public static final int music_note_view = R.id.music_note_view;
    public static final int music_video_count_tv = R.id.music_video_count_tv;
    public static final int mxad_btn_cta = R.id.mxad_btn_cta;
    public static final int my_download_layout = R.id.my_download_layout;
    public static final int name_layout = R.id.name_layout;
    public static final int name_tv = R.id.name_tv;
    public static final int native_ad_action_button = R.id.native_ad_action_button;
    public static final int native_ad_advertiser = R.id.native_ad_advertiser;
    public static final int native_ad_advertiser_store = R.id.native_ad_advertiser_store;
    public static final int native_ad_bottom = R.id.native_ad_bottom;
    public static final int native_ad_choice_container = R.id.native_ad_choice_container;
    public static final int native_ad_close_button = R.id.native_ad_close_button;
    public static final int native_ad_cover_image = R.id.native_ad_cover_image;
    public static final int native_ad_icon = R.id.native_ad_icon;
    public static final int native_ad_icon_container = R.id.native_ad_icon_container;
    public static final int native_ad_icon_text_layout = R.id.native_ad_icon_text_layout;
    public static final int native_ad_image = R.id.native_ad_image;
    public static final int native_ad_image_bottom_mask = R.id.native_ad_image_bottom_mask;
    public static final int native_ad_image_container = R.id.native_ad_image_container;
    public static final int native_ad_image_layout = R.id.native_ad_image_layout;
    public static final int native_ad_interstitial_image = R.id.native_ad_interstitial_image;
    public static final int native_ad_store = R.id.native_ad_store;
    public static final int native_ad_sub_title = R.id.native_ad_sub_title;
    public static final int native_ad_suppress_click = R.id.native_ad_suppress_click;
    public static final int native_ad_title = R.id.native_ad_title;
    public static final int native_ad_title_tag = R.id.native_ad_title_tag;
    /**
     * navDiscover through navPublish come before nav_controller_view_tag because capitals sort
     * below '_' (95).
     */
    public static final int navDiscover = R.id.navDiscover;
    public static final int navHome = R.id.navHome;
    public static final int navMe = R.id.navMe;
    public static final int navNotifications = R.id.navNotifications;
    public static final int navPublish = R.id.navPublish;
    public static final int nav_controller_view_tag = R.id.nav_controller_view_tag;
    public static final int nav_host_fragment = R.id.nav_host_fragment;
    public static final int nav_host_fragment_container = R.id.nav_host_fragment_container;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int navigation_view = R.id.navigation_view;
    public static final int nearby_recycler_view = R.id.nearby_recycler_view;
    public static final int net_log = R.id.net_log;
    public static final int never = R.id.never;
    public static final int never_display = R.id.never_display;
    /**
     * noScroll falls after never_display ('e' 101 is lower than 'o' 111) and before no_data_desc
     * ('S' 83 is lower than '_' 95).
     */
    public static final int noScroll = R.id.noScroll;
    public static final int no_data_desc = R.id.no_data_desc;
    public static final int no_data_layout = R.id.no_data_layout;
    public static final int no_data_subtitle = R.id.no_data_subtitle;
    public static final int no_data_title = R.id.no_data_title;
    public static final int no_district_layout = R.id.no_district_layout;
    public static final int no_network_layout = R.id.no_network_layout;
    /**
     * none follows every no_ name because, at the third character, '_' (95) is lower than 'n'
     * (110).
     */
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int not_like_tv = R.id.not_like_tv;
    public static final int not_now_btn = R.id.not_now_btn;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_info = R.id.notification_info;
    public static final int notification_main = R.id.notification_main;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int off = R.id.off;
    public static final int on = R.id.on;
    public static final int one = R.id.one;
    public static final int online_debug_label = R.id.online_debug_label;
    public static final int online_debug_switch = R.id.online_debug_switch;
    /**
     * op_report is a prefix of the ten op_report_ names that follow, so it sorts first.
     */
    public static final int op_report = R.id.op_report;
    public static final int op_report_audio_issue = R.id.op_report_audio_issue;
    public static final int op_report_bad_desc = R.id.op_report_bad_desc;
    public static final int op_report_bad_hashtag = R.id.op_report_bad_hashtag;
    public static final int op_report_foreign_lang = R.id.op_report_foreign_lang;
    public static final int op_report_has_watermark = R.id.op_report_has_watermark;
    public static final int op_report_inappropriate = R.id.op_report_inappropriate;
    public static final int op_report_low_definition = R.id.op_report_low_definition;
    public static final int op_report_others = R.id.op_report_others;
    public static final int op_report_too_short = R.id.op_report_too_short;
    public static final int op_report_uninteresting = R.id.op_report_uninteresting;
    public static final int open_graph = R.id.open_graph;
    public static final int operate_iv = R.id.operate_iv;
    public static final int operate_tv = R.id.operate_tv;
    /**
     * options1 through options3 precede optionspicker because the digits '1' to '3' (49 to 51) are
     * lower than 'p' (112).
     */
    public static final int options1 = R.id.options1;
    public static final int options2 = R.id.options2;
    public static final int options3 = R.id.options3;
    public static final int optionspicker = R.id.optionspicker;
    public static final int other_reason = R.id.other_reason;
    public static final int outline = R.id.outline;
    public static final int outmost_container = R.id.outmost_container;
    public static final int oval = R.id.oval;
    public static final int owner_avatar_iv = R.id.owner_avatar_iv;
    public static final int owner_desc_tv = R.id.owner_desc_tv;
    public static final int owner_layout = R.id.owner_layout;
    public static final int owner_name_tv = R.id.owner_name_tv;
    public static final int packed = R.id.packed;
    public static final int page = R.id.page;
    public static final int parallax = R.id.parallax;
    public static final int parent = R.id.parent;
    /**
     * parentPanel sits between parent and parent_layout: 'P' (80) is lower than '_' (95).
     */
    public static final int parentPanel = R.id.parentPanel;
    public static final int parent_layout = R.id.parent_layout;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int partial_trans_view = R.id.partial_trans_view;
    public static final int password_toggle = R.id.password_toggle;
    public static final int pb_downloading = R.id.pb_downloading;
    public static final int peekHeight = R.id.peekHeight;
    public static final int percent = R.id.percent;
    public static final int permission_layout = R.id.permission_layout;
    public static final int permission_tv = R.id.permission_tv;
    public static final int picture_iv = R.id.picture_iv;
    public static final int pin = R.id.pin;
    public static final int pinned_tag = R.id.pinned_tag;
    public static final int play_iv = R.id.play_iv;
    public static final int player_view = R.id.player_view;
    public static final int poster = R.id.poster;
    public static final int privacy_settings_tv = R.id.privacy_settings_tv;
    public static final int privacy_tv = R.id.privacy_tv;
    public static final int private_account_desc = R.id.private_account_desc;
    public static final int private_account_label = R.id.private_account_label;
    public static final int private_account_layout = R.id.private_account_layout;
    public static final int private_account_switch = R.id.private_account_switch;
    public static final int private_like_list_layout = R.id.private_like_list_layout;
    public static final int processing_tv = R.id.processing_tv;
    public static final int product_action = R.id.product_action;
    public static final int product_description = R.id.product_description;
    public static final int product_name = R.id.product_name;
    public static final int product_price = R.id.product_price;
    public static final int profile_detail_container = R.id.profile_detail_container;
    public static final int profile_edit_btn = R.id.profile_edit_btn;
    public static final int profile_share_iv = R.id.profile_share_iv;
    public static final int progress_action = R.id.progress_action;
    public static final int progress_auto_close_timer = R.id.progress_auto_close_timer;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int progress_icon = R.id.progress_icon;
    public static final int progress_loading = R.id.progress_loading;
    public static final int progress_text = R.id.progress_text;
    public static final int progress_title = R.id.progress_title;
    public static final int promotion_close = R.id.promotion_close;
    public static final int promotion_iv = R.id.promotion_iv;
    public static final int pt_open_app_btn = R.id.pt_open_app_btn;
    public static final int pt_video_close = R.id.pt_video_close;
    public static final int pt_video_fullscreen_btn = R.id.pt_video_fullscreen_btn;
    public static final int pt_video_fullscreen_icon = R.id.pt_video_fullscreen_icon;
    public static final int publisher_address = R.id.publisher_address;
    public static final int publisher_age_tv = R.id.publisher_age_tv;
    public static final int publisher_avatar_iv = R.id.publisher_avatar_iv;
    public static final int publisher_badge_tv = R.id.publisher_badge_tv;
    public static final int publisher_desc_tv = R.id.publisher_desc_tv;
    public static final int publisher_gender_iv = R.id.publisher_gender_iv;
    public static final int publisher_gender_layout = R.id.publisher_gender_layout;
    public static final int publisher_id_tv = R.id.publisher_id_tv;
    public static final int publisher_name_tv = R.id.publisher_name_tv;
    public static final int publisher_tags_layout = R.id.publisher_tags_layout;
    public static final int push_label = R.id.push_label;
    public static final int push_token = R.id.push_token;
    public static final int radio = R.id.radio;
    public static final int rating_lyt = R.id.rating_lyt;
    public static final int recommend_recycler_view = R.id.recommend_recycler_view;
    public static final int rectangle = R.id.rectangle;
    public static final int recycler_view = R.id.recycler_view;
    public static final int recycler_view_primary = R.id.recycler_view_primary;
    public static final int recycler_view_secondary = R.id.recycler_view_secondary;
    public static final int red_dot_num = R.id.red_dot_num;
    public static final int redirect_label_layout = R.id.redirect_label_layout;
    public static final int refresh_iv = R.id.refresh_iv;
    public static final int refuse_tv = R.id.refuse_tv;
    public static final int reject_tv = R.id.reject_tv;
    public static final int rel_lyt = R.id.rel_lyt;
    public static final int reload_layout = R.id.reload_layout;
    public static final int remove_layout = R.id.remove_layout;
    public static final int repeat = R.id.repeat;
    /**
     * The repet_ fields follow repeat because the fifth character compares 'a' (97) against 't'
     * (116). Each name must be written exactly as R.id spells it.
     */
    public static final int repet_continuous = R.id.repet_continuous;
    public static final int repet_interval = R.id.repet_interval;
    public static final int repet_oncetime = R.id.repet_oncetime;
    public static final int reply_layout = R.id.reply_layout;
    public static final int reply_loading_layout = R.id.reply_loading_layout;
    public static final int reply_recycler_view = R.id.reply_recycler_view;
    public static final int report_abuse = R.id.report_abuse;
    public static final int report_captions = R.id.report_captions;
    public static final int report_close = R.id.report_close;
    public static final int report_group = R.id.report_group;
    public static final int report_harmful = R.id.report_harmful;
    public static final int report_hateful = R.id.report_hateful;
    public static final int report_inappropriate = R.id.report_inappropriate;
    public static final int report_infringes = R.id.report_infringes;
    public static final int report_misleading = R.id.report_misleading;
    public static final int report_other = R.id.report_other;
    public static final int report_pretending = R.id.report_pretending;
    public static final int report_profile = R.id.report_profile;
    public static final int report_reason = R.id.report_reason;
    public static final int report_sexual = R.id.report_sexual;
    public static final int report_submit = R.id.report_submit;
    public static final int report_terrorism = R.id.report_terrorism;
    public static final int report_tv = R.id.report_tv;
    public static final int report_violent = R.id.report_violent;
    public static final int right = R.id.right;
    /**
     * rightArrowPos0 sits between right and right_icon: the capital 'A' (65) sorts below '_' (95).
     */
    public static final int rightArrowPos0 = R.id.rightArrowPos0;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int rl_cash_account = R.id.rl_cash_account;
    public static final int rl_shoot = R.id.rl_shoot;
    public static final int root_cl = R.id.root_cl;
    public static final int root_layout = R.id.root_layout;
    public static final int root_main_cl = R.id.root_main_cl;
    public static final int root_refresh_layout = R.id.root_refresh_layout;
    public static final int root_search = R.id.root_search;
    public static final int root_view = R.id.root_view;
    public static final int rounded = R.id.rounded;
    public static final int rounded_rectangle = R.id.rounded_rectangle;
    public static final int rv_suggest = R.id.rv_suggest;
    public static final int rv_topbar = R.id.rv_topbar;
    public static final int sans = R.id.sans;
    public static final int save_btn = R.id.save_btn;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_overlay_view = R.id.save_overlay_view;
    public static final int save_tv = R.id.save_tv;
    public static final int sc_birthday_switch = R.id.sc_birthday_switch;
    public static final int sc_enable = R.id.sc_enable;
    public static final int scale = R.id.scale;
    public static final int screen = R.id.screen;
    public static final int screen_label = R.id.screen_label;
    public static final int screen_value = R.id.screen_value;
    public static final int scroll = R.id.scroll;
    /**
     * The scroll names run scrollIndicatorDown, scrollIndicatorUp, scrollView, scroll_view, then
     * scrollable, because 'I' (73) and 'V' (86) are lower than '_' (95), which is lower than 'a'
     * (97).
     */
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scroll_view = R.id.scroll_view;
    public static final int scrollable = R.id.scrollable;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_et = R.id.search_et;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_img = R.id.search_img;
    public static final int search_layout = R.id.search_layout;
    public static final int search_logs_field = R.id.search_logs_field;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_recycler_view = R.id.search_recycler_view;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_tv_cancel = R.id.search_tv_cancel;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int second = R.id.second;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int select_layout = R.id.select_layout;
    public static final int selected = R.id.selected;
    public static final int selected_mask = R.id.selected_mask;
    public static final int send_comment_layout = R.id.send_comment_layout;
    public static final int send_msg_layout = R.id.send_msg_layout;
    public static final int send_tv = R.id.send_tv;
    public static final int sep = R.id.sep;
    public static final int sep_subtitle = R.id.sep_subtitle;
    public static final int serif = R.id.serif;
    public static final int server_label = R.id.server_label;
    public static final int server_value = R.id.server_value;
    public static final int setting_tv = R.id.setting_tv;
    public static final int share_btn = R.id.share_btn;
    public static final int share_count_tv = R.id.share_count_tv;
    public static final int share_iv = R.id.share_iv;
    public static final int share_layout = R.id.share_layout;
    public static final int share_view = R.id.share_view;
    public static final int shortcut = R.id.shortcut;
    /**
     * showCustom, showHome and showTitle sort ahead of the show_ names because capitals are lower
     * than '_' (95).
     */
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int show_device_info = R.id.show_device_info;
    public static final int show_dynamic_cover = R.id.show_dynamic_cover;
    public static final int show_dynamic_cover_switch = R.id.show_dynamic_cover_switch;
    public static final int show_env_info = R.id.show_env_info;
    public static final int show_file_issue = R.id.show_file_issue;
    public static final int show_like_list_switch = R.id.show_like_list_switch;
    public static final int show_logs = R.id.show_logs;
    public static final int show_my_like_label = R.id.show_my_like_label;
    public static final int sidebar = R.id.sidebar;
    public static final int skipCollapsed = R.id.skipCollapsed;
    public static final int slide = R.id.slide;
    public static final int small = R.id.small;
    public static final int smallLabel = R.id.smallLabel;
    public static final int small_icon = R.id.small_icon;
    /**
     * Each small_imageN is followed by its small_imageN_collapsed partner before the next number,
     * because a name that is a prefix of another sorts first.
     */
    public static final int small_image1 = R.id.small_image1;
    public static final int small_image1_collapsed = R.id.small_image1_collapsed;
    public static final int small_image2 = R.id.small_image2;
    public static final int small_image2_collapsed = R.id.small_image2_collapsed;
    public static final int small_image3 = R.id.small_image3;
    public static final int small_image3_collapsed = R.id.small_image3_collapsed;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int snap = R.id.snap;
    public static final int snapMargins = R.id.snapMargins;
    public static final int spacer = R.id.spacer;
    public static final int spherical_gl_surface_view = R.id.spherical_gl_surface_view;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int square = R.id.square;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    /**
     * star1 through star5 are five separate constants with no shared array. star1 is the first
     * field whose name starts with 'star', since start and startGuideline follow them ('1' to '5'
     * are lower than 't').
     */
    public static final int star1 = R.id.star1;
    public static final int star2 = R.id.star2;
    public static final int star3 = R.id.star3;
    public static final int star4 = R.id.star4;
    public static final int star5 = R.id.star5;
    public static final int start = R.id.start;
    public static final int startGuideline = R.id.startGuideline;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int status_iv = R.id.status_iv;
    public static final int status_name_tv = R.id.status_name_tv;
    public static final int status_view_count_tv = R.id.status_view_count_tv;
    public static final int stretch = R.id.stretch;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit = R.id.submit;
    public static final int submit_area = R.id.submit_area;
    public static final int subtitle = R.id.subtitle;
    public static final int suggest_layout = R.id.suggest_layout;
    public static final int suggest_player_view = R.id.suggest_player_view;
    public static final int suggest_recycler_view = R.id.suggest_recycler_view;
    public static final int suggest_slide_up = R.id.suggest_slide_up;
    public static final int suggest_view_pager = R.id.suggest_view_pager;
    public static final int support_email = R.id.support_email;
    public static final int support_email_copy = R.id.support_email_copy;
    public static final int support_email_layout = R.id.support_email_layout;
    public static final int support_email_text = R.id.support_email_text;
    public static final int surface_view = R.id.surface_view;
    public static final int swipe = R.id.swipe;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int switch_view_left_checked = R.id.switch_view_left_checked;
    public static final int switch_view_right_checked = R.id.switch_view_right_checked;
    public static final int switch_view_slider = R.id.switch_view_slider;
    /**
     * tabMode precedes tab_magic_indicator because 'M' (77) is lower than '_' (95).
     */
    public static final int tabMode = R.id.tabMode;
    public static final int tab_magic_indicator = R.id.tab_magic_indicator;
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_layout = R.id.tag_layout;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int terms_privacy = R.id.terms_privacy;
    public static final int terms_tv = R.id.terms_tv;
    public static final int test_checkbox_android_button_tint = R.id.test_checkbox_android_button_tint;
    public static final int test_checkbox_app_button_tint = R.id.test_checkbox_app_button_tint;
    public static final int tester = R.id.tester;
    public static final int text = R.id.text;
    /**
     * text2 comes before textEnd because the digit '2' (50) is lower than the capital 'E' (69).
     */
    public static final int text2 = R.id.text2;
    public static final int textEnd = R.id.textEnd;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textStart = R.id.textStart;
    public static final int textView = R.id.textView;
    public static final int text_input_end_icon = R.id.text_input_end_icon;
    public static final int text_input_start_icon = R.id.text_input_start_icon;
    public static final int text_loading = R.id.text_loading;
    public static final int text_view = R.id.text_view;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int texture_view = R.id.texture_view;
    public static final int time = R.id.time;
    public static final int time_desc = R.id.time_desc;
    public static final int time_picker = R.id.time_picker;
    public static final int time_picker_container = R.id.time_picker_container;
    public static final int timeline_view = R.id.timeline_view;
    public static final int timepicker = R.id.timepicker;
    public static final int timestamp = R.id.timestamp;
    public static final int title = R.id.title;
    /**
     * titleDividerNoCustom precedes every title_ name because 'D' (68) is lower than '_' (95).
     */
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_bar = R.id.title_bar;
    public static final int title_bar_layout = R.id.title_bar_layout;
    public static final int title_container = R.id.title_container;
    public static final int title_follow_button = R.id.title_follow_button;
    public static final int title_hashtag_tv = R.id.title_hashtag_tv;
    public static final int title_layout = R.id.title_layout;
    public static final int title_publisher_name_tv = R.id.title_publisher_name_tv;
    public static final int title_template = R.id.title_template;
    public static final int title_tv = R.id.title_tv;
    /**
     * tool_bar sorts before toolbar because, at the fifth character, '_' (95) is lower than 'b'
     * (98). The two names are unrelated fields.
     */
    public static final int tool_bar = R.id.tool_bar;
    public static final int tool_bar_line = R.id.tool_bar_line;
    public static final int toolbar = R.id.toolbar;
    /**
     * toolbarView follows toolbar because toolbar is a prefix of it.
     */
    public static final int toolbarView = R.id.toolbarView;
    public static final int tools_iv = R.id.tools_iv;
    public static final int top = R.id.top;
    /**
     * topGradient and topPanel come before top_bar because capitals sort below '_' (95). top
     * itself is a prefix and comes first.
     */
    public static final int topGradient = R.id.topGradient;
    public static final int topPanel = R.id.topPanel;
    public static final int top_bar = R.id.top_bar;
    public static final int touch_outside = R.id.touch_outside;
    public static final int track_log = R.id.track_log;
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    /**
     * turnInternet follows the transition_ names because the second character compares 'r' (114)
     * against 'u' (117).
     */
    public static final int turnInternet = R.id.turnInternet;
    /**
     * tvDiscover through tvTitle come before the long tv_ run because capitals (68 to 84) are
     * lower than '_' (95).
     */
    public static final int tvDiscover = R.id.tvDiscover;
    public static final int tvGuideSubTitle = R.id.tvGuideSubTitle;
    public static final int tvGuideTitle = R.id.tvGuideTitle;
    public static final int tvHandle = R.id.tvHandle;
    public static final int tvHome = R.id.tvHome;
    public static final int tvMe = R.id.tvMe;
    public static final int tvNotifications = R.id.tvNotifications;
    public static final int tvSkip = R.id.tvSkip;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tv_accessibility = R.id.tv_accessibility;
    public static final int tv_ad_body = R.id.tv_ad_body;
    public static final int tv_birthday = R.id.tv_birthday;
    public static final int tv_birthday_now_select = R.id.tv_birthday_now_select;
    public static final int tv_birthday_select = R.id.tv_birthday_select;
    public static final int tv_birthday_select_picker = R.id.tv_birthday_select_picker;
    public static final int tv_birthday_select_tips = R.id.tv_birthday_select_tips;
    public static final int tv_birthday_switch = R.id.tv_birthday_switch;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_cash = R.id.tv_cash;
    public static final int tv_cash_account = R.id.tv_cash_account;
    public static final int tv_cash_history_cash = R.id.tv_cash_history_cash;
    public static final int tv_cash_history_date = R.id.tv_cash_history_date;
    public static final int tv_cash_history_name = R.id.tv_cash_history_name;
    public static final int tv_cash_history_status = R.id.tv_cash_history_status;
    public static final int tv_cash_notes = R.id.tv_cash_notes;
    public static final int tv_cash_out_terms_privacy = R.id.tv_cash_out_terms_privacy;
    public static final int tv_change_photo = R.id.tv_change_photo;
    public static final int tv_clear_history = R.id.tv_clear_history;
    public static final int tv_comment_count = R.id.tv_comment_count;
    public static final int tv_connect_content = R.id.tv_connect_content;
    public static final int tv_connect_title = R.id.tv_connect_title;
    public static final int tv_contacts_name = R.id.tv_contacts_name;
    public static final int tv_contacts_takatak_id = R.id.tv_contacts_takatak_id;
    public static final int tv_contacts_takatak_source = R.id.tv_contacts_takatak_source;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_crop = R.id.tv_crop;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_downloaded_content = R.id.tv_downloaded_content;
    public static final int tv_downloaded_title = R.id.tv_downloaded_title;
    public static final int tv_drawer_download = R.id.tv_drawer_download;
    public static final int tv_drawer_game = R.id.tv_drawer_game;
    public static final int tv_drawer_invite = R.id.tv_drawer_invite;
    public static final int tv_drawer_language = R.id.tv_drawer_language;
    public static final int tv_drawer_status = R.id.tv_drawer_status;
    public static final int tv_error = R.id.tv_error;
    public static final int tv_feedback = R.id.tv_feedback;
    public static final int tv_female = R.id.tv_female;
    public static final int tv_follow = R.id.tv_follow;
    public static final int tv_followers = R.id.tv_followers;
    public static final int tv_gender = R.id.tv_gender;
    public static final int tv_gender_select = R.id.tv_gender_select;
    public static final int tv_gender_select_tips = R.id.tv_gender_select_tips;
    public static final int tv_got_it = R.id.tv_got_it;
    public static final int tv_hash_tag = R.id.tv_hash_tag;
    public static final int tv_hint_account = R.id.tv_hint_account;
    public static final int tv_hint_general = R.id.tv_hint_general;
    public static final int tv_hint_help = R.id.tv_hint_help;
    public static final int tv_icon_follow = R.id.tv_icon_follow;
    public static final int tv_id = R.id.tv_id;
    public static final int tv_introduction = R.id.tv_introduction;
    public static final int tv_label = R.id.tv_label;
    public static final int tv_letter_name = R.id.tv_letter_name;
    public static final int tv_like_count = R.id.tv_like_count;
    public static final int tv_link_result = R.id.tv_link_result;
    public static final int tv_live_streaming = R.id.tv_live_streaming;
    public static final int tv_male = R.id.tv_male;
    public static final int tv_mention = R.id.tv_mention;
    public static final int tv_msg = R.id.tv_msg;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_next = R.id.tv_next;
    public static final int tv_no_icon_follow = R.id.tv_no_icon_follow;
    public static final int tv_no_network = R.id.tv_no_network;
    public static final int tv_ok = R.id.tv_ok;
    public static final int tv_oops = R.id.tv_oops;
    public static final int tv_other = R.id.tv_other;
    public static final int tv_progress_detail = R.id.tv_progress_detail;
    public static final int tv_progress_duration = R.id.tv_progress_duration;
    public static final int tv_progress_pending = R.id.tv_progress_pending;
    public static final int tv_progress_percent = R.id.tv_progress_percent;
    public static final int tv_publisher_verified = R.id.tv_publisher_verified;
    public static final int tv_push_notifications = R.id.tv_push_notifications;
    public static final int tv_rate = R.id.tv_rate;
    public static final int tv_redirect = R.id.tv_redirect;
    public static final int tv_region = R.id.tv_region;
    public static final int tv_save = R.id.tv_save;
    public static final int tv_search = R.id.tv_search;
    public static final int tv_see_more = R.id.tv_see_more;
    public static final int tv_select = R.id.tv_select;
    public static final int tv_share = R.id.tv_share;
    public static final int tv_share_count = R.id.tv_share_count;
    /**
     * tv_skip_no sorts before tv_skip_yes because 'n' (110) is lower than 'y' (121).
     */
    public static final int tv_skip_no = R.id.tv_skip_no;
    public static final int tv_skip_yes = R.id.tv_skip_yes;
    public static final int tv_subtitle = R.id.tv_subtitle;
    public static final int tv_suggest_subtitle = R.id.tv_suggest_subtitle;
    public static final int tv_suggest_title = R.id.tv_suggest_title;
    public static final int tv_taka_id = R.id.tv_taka_id;
    public static final int tv_takatak_id = R.id.tv_takatak_id;
    public static final int tv_text = R.id.tv_text;
    public static final int tv_time = R.id.tv_time;
    public static final int tv_tip_subtitle = R.id.tv_tip_subtitle;
    public static final int tv_tip_title = R.id.tv_tip_title;
    public static final int tv_tips = R.id.tv_tips;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_total_like = R.id.tv_total_like;
    public static final int tv_try_again = R.id.tv_try_again;
    public static final int tv_turn_internet = R.id.tv_turn_internet;
    public static final int tv_turn_on = R.id.tv_turn_on;
    public static final int tv_user_id = R.id.tv_user_id;
    public static final int tv_user_name = R.id.tv_user_name;
    public static final int tv_video_privacy = R.id.tv_video_privacy;
    public static final int tv_view_count = R.id.tv_view_count;
    public static final int tv_words_limit = R.id.tv_words_limit;
    /**
     * txtWebAddress follows every tv name because the second character compares 'v' (118) against
     * 'x' (120).
     */
    public static final int txtWebAddress = R.id.txtWebAddress;
    public static final int unchecked = R.id.unchecked;
    public static final int uniform = R.id.uniform;
    public static final int unknown = R.id.unknown;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int upload_close_iv = R.id.upload_close_iv;
    public static final int upload_failed_iv = R.id.upload_failed_iv;
    public static final int upload_failed_rl = R.id.upload_failed_rl;
    public static final int upload_iv = R.id.upload_iv;
    public static final int upload_retry_tv = R.id.upload_retry_tv;
    public static final int upload_rl = R.id.upload_rl;
    public static final int upload_success_iv = R.id.upload_success_iv;
    public static final int upload_success_rl = R.id.upload_success_rl;
    public static final int upload_tv = R.id.upload_tv;
    /**
     * useLogo falls after upload_tv ('p' 112 is lower than 's' 115) and before user_avatar (the
     * capital 'L' 76 is lower than 'r' 114).
     */
    public static final int useLogo = R.id.useLogo;
    public static final int user_avatar = R.id.user_avatar;
    /**
     * user_avatar1 through user_avatar3 follow user_avatar because it is a prefix of each. They
     * are three independent fields.
     */
    public static final int user_avatar1 = R.id.user_avatar1;
    public static final int user_avatar2 = R.id.user_avatar2;
    public static final int user_avatar3 = R.id.user_avatar3;
    public static final int user_info_layout = R.id.user_info_layout;
    public static final int user_layout = R.id.user_layout;
    public static final int user_name = R.id.user_name;
    public static final int user_title_layout = R.id.user_title_layout;
    public static final int userid_label = R.id.userid_label;
    public static final int userid_value = R.id.userid_value;
    public static final int uuid_label = R.id.uuid_label;
    public static final int uuid_value = R.id.uuid_value;
    public static final int v_black_mask = R.id.v_black_mask;
    public static final int v_cash_divide = R.id.v_cash_divide;
    public static final int v_line = R.id.v_line;
    public static final int version_tv = R.id.version_tv;
    public static final int video_decoder_gl_surface_view = R.id.video_decoder_gl_surface_view;
    public static final int video_frame = R.id.video_frame;
    public static final int video_image = R.id.video_image;
    public static final int video_iv = R.id.video_iv;
    public static final int video_layout = R.id.video_layout;
    public static final int video_play_icon = R.id.video_play_icon;
    public static final int video_view = R.id.video_view;
    public static final int view = R.id.view;
    /**
     * view2 follows view because view is a prefix of it, and precedes view_count_tv because '2'
     * (50) is lower than '_' (95).
     */
    public static final int view2 = R.id.view2;
    public static final int view_count_tv = R.id.view_count_tv;
    public static final int view_details_tv = R.id.view_details_tv;
    public static final int view_divider = R.id.view_divider;
    public static final int view_flipper = R.id.view_flipper;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int view_pager = R.id.view_pager;
    public static final int view_reply_layout = R.id.view_reply_layout;
    public static final int view_reply_tv = R.id.view_reply_tv;
    public static final int view_status_bar = R.id.view_status_bar;
    public static final int visible = R.id.visible;
    public static final int visible_removing_fragment_view_tag = R.id.visible_removing_fragment_view_tag;
    public static final int warn_iv = R.id.warn_iv;
    public static final int web_container = R.id.web_container;
    public static final int web_view = R.id.web_view;
    public static final int when_playing = R.id.when_playing;
    public static final int wide = R.id.wide;
    public static final int wideid_label = R.id.wideid_label;
    public static final int wideid_value = R.id.wideid_value;
    /**
     * withText comes after the wide names because the third character compares 'd' (100) against
     * 't' (116).
     */
    public static final int withText = R.id.withText;
    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;
    public static final int year = R.id.year;
    /**
     * zoom is last because 'z' (122) is the highest lower-case letter. A new field whose name
     * starts with z followed by letters after 'o' would go below it.
     */
    public static final int zoom = R.id.zoom;
}
