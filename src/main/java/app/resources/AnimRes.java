/*
 * Holds integer ids for animation resources as public static final fields, one per animation name.
 * Most are compile-time constants, which Java copies into every class that reads them.
 * back_to_top_hide and back_to_top_show are declared without a value and assigned in the static
 * initializer at the end, so they are not constants in the language's sense.
 */
package app.resources;

/**
 * Animation resource ids.
 */
public final class AnimRes {
    /**
     * A field initialized with a literal is a constant variable, so classes that use it hold their
     * own copy of the value; changing a value here takes effect there only after those classes are
     * recompiled.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    /**
     * Blank finals are not constant variables. Other classes read them from this class when it is
     * initialized instead of copying the value in, and they cannot be used as case labels in a
     * switch.
     */
    public static final int back_to_top_hide;
    public static final int back_to_top_show;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010012;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010013;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010014;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010015;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010016;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010017;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010018;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010019;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001a;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001b;
    public static final int com_accountkit_bottom_dialog_in = 0x7f01001f;
    public static final int com_accountkit_bottom_dialog_out = 0x7f010020;
    public static final int com_accountkit_progress_complete_check_anim = 0x7f010021;
    public static final int com_accountkit_progress_complete_circle_anim = 0x7f010022;
    public static final int design_bottom_sheet_slide_in = 0x7f010023;
    public static final int design_bottom_sheet_slide_out = 0x7f010024;
    public static final int design_snackbar_in = 0x7f010025;
    public static final int design_snackbar_out = 0x7f010026;
    public static final int fragment_close_enter = 0x7f010027;
    public static final int fragment_close_exit = 0x7f010028;
    public static final int fragment_fade_enter = 0x7f010029;
    public static final int fragment_fade_exit = 0x7f01002a;
    public static final int fragment_fast_out_extra_slow_in = 0x7f01002b;
    public static final int fragment_open_enter = 0x7f01002c;
    public static final int fragment_open_exit = 0x7f01002d;
    public static final int in_alpha = 0x7f01002e;
    public static final int in_from_bottom = 0x7f01002f;
    public static final int in_from_center = 0x7f010030;
    public static final int in_from_left = 0x7f010031;
    public static final int in_from_right = 0x7f010032;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f010033;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010034;
    public static final int mtrl_card_lowers_interpolator = 0x7f010035;
    public static final int nav_default_enter_anim = 0x7f010036;
    public static final int nav_default_exit_anim = 0x7f010037;
    public static final int nav_default_pop_enter_anim = 0x7f010038;
    public static final int nav_default_pop_exit_anim = 0x7f010039;
    public static final int out_alpha = 0x7f01003a;
    public static final int out_to_bottom = 0x7f01003b;
    public static final int out_to_center = 0x7f01003c;
    public static final int out_to_left = 0x7f01003d;
    public static final int out_to_right = 0x7f01003e;
    public static final int slide_in_left = 0x7f010044;
    public static final int slide_in_right = 0x7f010045;
    public static final int slide_out_left = 0x7f010047;
    public static final int slide_out_right = 0x7f010048;

    static {
        // Java requires each blank static final to be assigned exactly once, here in the static
        // initializer that runs when AnimRes is first initialized; leaving out either assignment,
        // or adding a second, fails to compile.
        back_to_top_hide = 0x7f01000e;
        back_to_top_show = 0x7f01000f;
    }
}
