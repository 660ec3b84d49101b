/*
 * Integer ids of the app's string resources, each meant for Context.getString to read the text;
 * GoogleLoginProvider reads google_server_client_id this way. Each field is a static final int.
 * All but google_server_client_id have a literal initialiser and are compile-time constants; that
 * one is set in the static block at the end.
 */
package app.res;

public final class StringRes {
    /**
     * Literal initialisers make these compile-time constants, so the compiler copies their values
     * into any class that uses them; changing one here requires rebuilding those classes too.
     */
    public static final int abc_action_bar_home_description = 2131951616;
    public static final int abc_action_bar_up_description = 2131951617;
    public static final int abc_action_menu_overflow_description = 2131951618;
    public static final int abc_action_mode_done = 2131951619;
    public static final int abc_activity_chooser_view_see_all = 2131951620;
    public static final int abc_activitychooserview_choose_application = 2131951621;
    public static final int abc_capital_off = 2131951622;
    public static final int abc_capital_on = 2131951623;
    public static final int abc_search_hint = 2131951634;
    public static final int abc_searchview_description_clear = 2131951635;
    public static final int abc_searchview_description_query = 2131951636;
    public static final int abc_searchview_description_search = 2131951637;
    public static final int abc_searchview_description_submit = 2131951638;
    public static final int abc_searchview_description_voice = 2131951639;
    public static final int abc_shareactionprovider_share_with = 2131951640;
    public static final int abc_shareactionprovider_share_with_application = 2131951641;
    public static final int abc_toolbar_collapse_description = 2131951642;
    /**
     * Each id must match the entry of the same name in the resource table packaged with the app.
     * Resources throws NotFoundException for an id it lacks, and a wrong but present id silently
     * returns another string.
     */
    public static final int account_kit_app_name = 2131951647;
    public static final int account_kit_client_token = 2131951648;
    public static final int app_name = 2131951662;
    public static final int appbar_scrolling_view_behavior = 2131951664;
    public static final int bottom_sheet_behavior = 2131951695;
    public static final int character_counter_pattern = 2131951740;

    /**
     * Values rise with the names in sorted order. For example, com_accountkit_bind_dlg_edit_number
     * is 2131951751, and the next name, com_accountkit_bind_dlg_or, is 2131951752. Keeping this
     * order makes a misplaced or repeated id easy to notice.
     */
    public static final int com_accountkit_bind_dlg_edit_number = 2131951751;
    public static final int com_accountkit_bind_dlg_or = 2131951752;
    public static final int com_accountkit_bind_dlg_relogin = 2131951753;
    public static final int com_accountkit_bind_dlg_subtitle = 2131951754;
    public static final int com_accountkit_bind_dlg_terms_privacy = 2131951755;
    public static final int com_accountkit_bind_dlg_title = 2131951756;
    public static final int com_accountkit_bind_exist_tips = 2131951757;
    public static final int com_accountkit_button_confirm = 2131951758;
    public static final int com_accountkit_button_continue = 2131951759;
    public static final int com_accountkit_button_log_in = 2131951760;
    public static final int com_accountkit_button_next = 2131951761;
    public static final int com_accountkit_button_ok = 2131951762;
    public static final int com_accountkit_button_resend_code_countdown = 2131951763;
    public static final int com_accountkit_button_resend_sms = 2131951764;
    public static final int com_accountkit_button_resend_sms_code = 2131951765;
    public static final int com_accountkit_button_send = 2131951766;
    public static final int com_accountkit_button_send_code_in_call = 2131951767;
    public static final int com_accountkit_button_send_code_in_call_details = 2131951768;
    public static final int com_accountkit_button_start = 2131951769;
    public static final int com_accountkit_button_start_over = 2131951770;
    public static final int com_accountkit_button_submit = 2131951771;
    public static final int com_accountkit_code_sent_to = 2131951772;
    public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_and_terms = 2131951773;
    public static final int com_accountkit_confirmation_code_text = 2131951774;
    public static final int com_accountkit_confirmation_code_title = 2131951775;
    public static final int com_accountkit_enter_code_sent_to = 2131951776;
    public static final int com_accountkit_error_code_title = 2131951777;
    public static final int com_accountkit_error_title = 2131951778;
    public static final int com_accountkit_logout_confirm = 2131951779;
    public static final int com_accountkit_logout_msg = 2131951780;
    public static final int com_accountkit_logout_title = 2131951781;
    public static final int com_accountkit_non_india_phone_numbers = 2131951782;
    public static final int com_accountkit_other_ways_to_get_code = 2131951783;
    public static final int com_accountkit_phone_error_title = 2131951784;
    public static final int com_accountkit_phone_loading_title = 2131951785;
    public static final int com_accountkit_phone_login_retry_title = 2131951786;
    public static final int com_accountkit_phone_login_text = 2131951787;
    public static final int com_accountkit_phone_login_title = 2131951788;
    public static final int com_accountkit_resend_check = 2131951789;
    public static final int com_accountkit_resend_title = 2131951790;
    public static final int com_accountkit_return_title = 2131951791;
    public static final int com_accountkit_sent_title = 2131951792;
    public static final int com_accountkit_success_title = 2131951793;
    public static final int com_accountkit_unsupported_phone_numbers = 2131951794;
    public static final int com_accountkit_verify_confirmation_code_title = 2131951795;
    public static final int com_accountkit_verify_confirmation_code_title_colon = 2131951796;
    public static final int com_accountkit_verify_title = 2131951797;
    public static final int com_accountkit_voice_call_code_entry_title = 2131951798;
    /**
     * No two fields in this class share a value; a duplicate would make two names read the same
     * string.
     */
    public static final int com_facebook_device_auth_instructions = 2131951799;
    public static final int com_facebook_image_download_unknown_error = 2131951800;
    public static final int com_facebook_internet_permission_error_message = 2131951801;
    public static final int com_facebook_internet_permission_error_title = 2131951802;
    public static final int com_facebook_like_button_liked = 2131951803;
    public static final int com_facebook_like_button_not_liked = 2131951804;
    public static final int com_facebook_loading = 2131951805;
    public static final int com_facebook_loginview_cancel_action = 2131951806;
    public static final int com_facebook_loginview_log_in_button = 2131951807;
    public static final int com_facebook_loginview_log_in_button_continue = 2131951808;
    public static final int com_facebook_loginview_log_in_button_long = 2131951809;
    public static final int com_facebook_loginview_log_out_action = 2131951810;
    public static final int com_facebook_loginview_log_out_button = 2131951811;
    public static final int com_facebook_loginview_logged_in_as = 2131951812;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131951813;
    public static final int com_facebook_send_button_text = 2131951815;
    public static final int com_facebook_share_button_text = 2131951816;
    public static final int com_facebook_smart_device_instructions = 2131951817;
    public static final int com_facebook_smart_device_instructions_or = 2131951818;
    public static final int com_facebook_smart_login_confirmation_cancel = 2131951819;
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131951820;
    public static final int com_facebook_smart_login_confirmation_title = 2131951821;
    public static final int com_facebook_tooltip_default = 2131951822;

    /**
     * This group keeps the same rising order, from 2131951829 up to 2131951846.
     */
    public static final int common_google_play_services_enable_button = 2131951829;
    public static final int common_google_play_services_enable_text = 2131951830;
    public static final int common_google_play_services_enable_title = 2131951831;
    public static final int common_google_play_services_install_button = 2131951832;
    public static final int common_google_play_services_install_text = 2131951833;
    public static final int common_google_play_services_install_title = 2131951834;
    public static final int common_google_play_services_notification_channel_name = 2131951835;
    public static final int common_google_play_services_notification_ticker = 2131951836;
    public static final int common_google_play_services_unknown_issue = 2131951837;
    public static final int common_google_play_services_unsupported_text = 2131951838;
    public static final int common_google_play_services_update_button = 2131951839;
    public static final int common_google_play_services_update_text = 2131951840;
    public static final int common_google_play_services_update_title = 2131951841;
    public static final int common_google_play_services_updating_text = 2131951842;
    public static final int common_google_play_services_wear_update_text = 2131951843;
    public static final int common_open_on_phone = 2131951844;
    public static final int common_signin_button_text = 2131951845;
    public static final int common_signin_button_text_long = 2131951846;

    public static final int facebook_app_id = 2131951996;
    public static final int fb_login_protocol_scheme = 2131952006;
    /**
     * Blank final with no initialiser. Java requires the static block below to assign it exactly
     * once, so it is not a compile-time constant, and callers read it from this class at run time.
     * Unlike the other fields, it therefore cannot serve as a switch case label.
     */
    public static final int google_server_client_id;
    /**
     * Sorting places these after google_server_client_id, whose value, 2131952048, still lies
     * between fb_login_protocol_scheme and password_toggle_content_description.
     */
    public static final int password_toggle_content_description = 2131952314;
    public static final int path_password_eye = 2131952315;
    public static final int path_password_eye_mask_strike_through = 2131952316;
    public static final int path_password_eye_mask_visible = 2131952317;
    public static final int path_password_strike_through = 2131952318;
    public static final int search_menu_title = 2131952432;
    /**
     * Highest id in the class; a new entry inserted by name should keep the ascending order.
     */
    public static final int status_bar_notification_info_overflow = 2131952494;

    static {
        // Runs once, when StringRes is first initialised. That happens the first time
        // google_server_client_id is read, as in GoogleLoginProvider.buildClient; reading the
        // other fields, being constants, does not trigger it.
        google_server_client_id = 2131952048;
    }
}
