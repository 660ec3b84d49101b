/*
 * Holds a flat table of int ids as public static final compile-time constants, with no methods or
 * state; the class's own doc calls them resource ids. Code that reads a field gets the literal
 * value copied in at compile time, so a changed number here reaches callers only once they are
 * recompiled. The table falls into three runs: a long run whose names and values ascend together,
 * a run of accessibility action ids with lower values, and a short run of date and time ids whose
 * values are not in declaration order. No value appears twice across the three runs.
 */
package app.resource.ids;

/**
 * 资源 id
 */
public final class ViewIds {
    /**
     * Main run: names are in plain character-code order, where an underscore sorts after capitals
     * and before lower-case letters, so contentPanel precedes content_container. Values rise
     * strictly with the names, from 2131361838 here to 2131363122 at wrap_content, so a name's
     * place in the list also gives its place by value. Values are not contiguous:
     * action_context_bar is 2131361846 and action_divider is 2131361848.
     */
    public static final int action_bar = 2131361838;
    public static final int action_bar_activity_content = 2131361839;
    public static final int action_bar_container = 2131361840;
    public static final int action_bar_root = 2131361841;
    public static final int action_bar_spinner = 2131361842;
    public static final int action_bar_subtitle = 2131361843;
    public static final int action_bar_title = 2131361844;
    public static final int action_container = 2131361845;
    public static final int action_context_bar = 2131361846;
    public static final int action_divider = 2131361848;
    public static final int action_image = 2131361850;
    public static final int action_menu_divider = 2131361851;
    public static final int action_menu_presenter = 2131361852;
    public static final int action_mode_bar = 2131361853;
    public static final int action_mode_bar_stub = 2131361854;
    public static final int action_mode_close_button = 2131361855;
    public static final int action_text = 2131361856;
    public static final int actions = 2131361857;
    public static final int activity_chooser_view_content = 2131361858;
    public static final int add = 2131361864;
    public static final int alertTitle = 2131361871;
    public static final int async = 2131361885;
    public static final int blocking = 2131361904;
    public static final int btnCancel = 2131361915;
    public static final int btnSubmit = 2131361916;
    public static final int buttonPanel = 2131361925;
    public static final int center = 2131361976;
    public static final int checkbox = 2131361982;
    public static final int checked = 2131361983;
    public static final int chronometer = 2131361986;
    public static final int content = 2131362058;
    public static final int contentPanel = 2131362059;
    public static final int content_container = 2131362060;
    public static final int custom = 2131362082;
    public static final int customPanel = 2131362083;
    public static final int decor_content_parent = 2131362093;
    public static final int default_activity_button = 2131362094;
    public static final int dialog_button = 2131362125;
    public static final int edit_query = 2131362159;
    public static final int expand_activities_button = 2131362197;
    public static final int expanded_menu = 2131362199;
    public static final int forever = 2131362233;
    public static final int group_divider = 2131362255;
    public static final int home = 2131362282;
    public static final int icon = 2131362286;
    public static final int icon_group = 2131362288;
    public static final int image = 2131362295;
    public static final int info = 2131362304;
    public static final int italic = 2131362326;
    public static final int left = 2131362431;
    public static final int line1 = 2131362444;
    public static final int line3 = 2131362446;
    public static final int listMode = 2131362453;
    public static final int list_item = 2131362454;
    public static final int message = 2131362500;
    public static final int multiply = 2131362550;
    public static final int none = 2131362604;
    public static final int normal = 2131362605;
    public static final int notification_background = 2131362608;
    public static final int notification_main_column = 2131362611;
    public static final int notification_main_column_container = 2131362612;
    public static final int off = 2131362613;
    public static final int on = 2131362614;
    public static final int options1 = 2131362632;
    public static final int options2 = 2131362633;
    public static final int options3 = 2131362634;
    public static final int optionspicker = 2131362635;
    public static final int outmost_container = 2131362638;
    public static final int parentPanel = 2131362648;
    public static final int progress_circular = 2131362682;
    public static final int progress_horizontal = 2131362683;
    public static final int radio = 2131362706;
    public static final int right = 2131362746;
    public static final int right_icon = 2131362748;
    public static final int right_side = 2131362749;
    public static final int rv_topbar = 2131362761;
    public static final int screen = 2131362770;
    public static final int scrollIndicatorDown = 2131362774;
    public static final int scrollIndicatorUp = 2131362775;
    public static final int scrollView = 2131362776;
    public static final int search_badge = 2131362779;
    public static final int search_bar = 2131362780;
    public static final int search_button = 2131362781;
    public static final int search_close_btn = 2131362782;
    public static final int search_edit_frame = 2131362783;
    public static final int search_go_btn = 2131362785;
    public static final int search_mag_icon = 2131362789;
    public static final int search_plate = 2131362790;
    public static final int search_src_text = 2131362792;
    public static final int search_voice_btn = 2131362794;
    public static final int select_dialog_listview = 2131362796;
    public static final int shortcut = 2131362814;
    public static final int spacer = 2131362842;
    public static final int split_action_bar = 2131362844;
    public static final int src_atop = 2131362848;
    public static final int src_in = 2131362849;
    public static final int src_over = 2131362850;
    public static final int submenuarrow = 2131362864;
    public static final int submit_area = 2131362866;
    public static final int tabMode = 2131362883;
    public static final int tag_accessibility_actions = 2131362885;
    public static final int tag_accessibility_clickable_spans = 2131362886;
    public static final int tag_accessibility_heading = 2131362887;
    public static final int tag_accessibility_pane_title = 2131362888;
    public static final int tag_screen_reader_focusable = 2131362890;
    public static final int tag_transition_group = 2131362891;
    public static final int tag_unhandled_key_event_manager = 2131362892;
    public static final int tag_unhandled_key_listeners = 2131362893;
    public static final int text = 2131362899;
    public static final int text2 = 2131362900;
    public static final int textSpacerNoButtons = 2131362902;
    public static final int textSpacerNoTitle = 2131362903;
    public static final int time = 2131362914;
    public static final int title = 2131362921;
    public static final int titleDividerNoCustom = 2131362922;
    public static final int title_template = 2131362930;
    public static final int topPanel = 2131362939;
    public static final int tvTitle = 2131362957;
    /**
     * The step from tvTitle (2131362957) to unchecked is 105, so neighbouring names can lie far
     * apart in value, yet the run stays strictly ascending.
     */
    public static final int unchecked = 2131363062;
    public static final int uniform = 2131363063;
    public static final int up = 2131363066;
    public static final int wrap_content = 2131363122;
    /**
     * Second run: its values, 2131361804 to 2131361836, all lie below action_bar's 2131361838.
     * Each run is sorted by value, but the file as a whole is not. Here the values are contiguous,
     * one per name, 33 in all.
     */
    public static final int accessibility_action_clickable_span = 2131361804;
    /**
     * Numbered names follow text order, not numeric order: _0 is 2131361805 and _1 is 2131361806,
     * then _10 through _19 take 2131361807 to 2131361816, and _2 comes only at 2131361817. So the
     * id for action n is not the _0 value plus n; for n = 2 that sum gives 2131361807, which is
     * the _10 id.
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
    public static final int accessibility_custom_action_31 = 2131361830;
    /**
     * _4 is three above _3 (2131361828 to 2131361831) because _30 and _31 sit between them in text
     * order.
     */
    public static final int accessibility_custom_action_4 = 2131361831;
    public static final int accessibility_custom_action_5 = 2131361832;
    public static final int accessibility_custom_action_6 = 2131361833;
    public static final int accessibility_custom_action_7 = 2131361834;
    public static final int accessibility_custom_action_8 = 2131361835;
    public static final int accessibility_custom_action_9 = 2131361836;

    /**
     * Third run of date and time ids. Its values fall inside the range of the first run without
     * clashing: day, 2131362092, lies between customPanel at 2131362083 and decor_content_parent
     * at 2131362093.
     */
    public static final int day = 2131362092;
    public static final int hour = 2131362285;
    public static final int min = 2131362504;
    public static final int month = 2131362508;
    public static final int year = 2131363123;
    /**
     * year and second break the ascending order. year is 2131363123, one above wrap_content, while
     * second is 2131362795, which sits between search_voice_btn (2131362794) and
     * select_dialog_listview (2131362796).
     */
    public static final int second = 2131362795;
    public static final int timepicker = 2131362919;
}
