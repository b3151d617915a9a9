/*
 * Maps names to fixed int values for strings, layouts, views, raw files, drawables, colors and
 * dimensions. Each category has its own nested class, and the classes hold only public static
 * final int fields and empty constructors. Callers read a value by qualified name, such as
 * ResourceIds.ViewIds.hpplay_listview, and pass the int on; nothing here computes, checks or looks
 * anything up. Every field is a static final int set from a literal, so Java treats it as a
 * constant variable and copies the value into each class that reads it. A changed value therefore
 * only reaches a caller after that caller is recompiled.
 */
package com.hpplay.resources;

/**
 * Holds no fields of its own, and its seven nested classes share no state, so each can be used on
 * its own. Their value ranges do not overlap: DrawableIds 2130837508 to 2130839711, LayoutIds
 * 2130903040 to 2130903992, RawIds 2131165186 to 2131165193, DimenIds 2131230724 to 2131231144,
 * StringIds 2131296256 to 2131301114, ColorIds 2131623936 to 2131624328 and ViewIds 2131689472 to
 * 2131692886. A value from one class therefore never equals a value from another. The class is
 * final and, with no declared constructor, gets Java's implicit public no-argument one.
 */
public final class ResourceIds {
    /**
     * Unlike the other nested classes, this one declares no constructor, so Java supplies a public
     * no-argument one; an instance carries nothing because every member is static. Fields are
     * listed by name, not by value. For example, the abc_font_family_* block (2131300746 to
     * 2131300757) sits between abc_capital_on (2131296265) and abc_search_hint (2131296266), so
     * sorting these fields by value would move that block out of place.
     */
    public static final class StringIds {
        /**
         * The abc_* entries outside the font family block, together with search_menu_title and
         * status_bar_notification_info_overflow, form one gap-free run from 2131296256 to
         * 2131296276, each value one above the previous one.
         */
        public static final int abc_action_bar_home_description = 2131296256;
        public static final int abc_action_bar_home_description_format = 2131296257;
        public static final int abc_action_bar_home_subtitle_description_format = 2131296258;
        public static final int abc_action_bar_up_description = 2131296259;
        public static final int abc_action_menu_overflow_description = 2131296260;
        public static final int abc_action_mode_done = 2131296261;
        public static final int abc_activity_chooser_view_see_all = 2131296262;
        public static final int abc_activitychooserview_choose_application = 2131296263;
        public static final int abc_capital_off = 2131296264;
        public static final int abc_capital_on = 2131296265;
        /**
         * Twelve consecutive values, 2131300746 through 2131300757, in declaration order. They lie
         * far above the neighbouring abc_* strings, so code must not assume that adjacent names
         * have adjacent values.
         */
        public static final int abc_font_family_body_1_material = 2131300746;
        public static final int abc_font_family_body_2_material = 2131300747;
        public static final int abc_font_family_button_material = 2131300748;
        public static final int abc_font_family_caption_material = 2131300749;
        public static final int abc_font_family_display_1_material = 2131300750;
        public static final int abc_font_family_display_2_material = 2131300751;
        public static final int abc_font_family_display_3_material = 2131300752;
        public static final int abc_font_family_display_4_material = 2131300753;
        public static final int abc_font_family_headline_material = 2131300754;
        public static final int abc_font_family_menu_material = 2131300755;
        public static final int abc_font_family_subhead_material = 2131300756;
        public static final int abc_font_family_title_material = 2131300757;
        /**
         * Resumes the low run where abc_capital_on left it: 2131296265 plus one gives 2131296266
         * here, and the values keep stepping by one down to abc_toolbar_collapse_description at
         * 2131296274.
         */
        public static final int abc_search_hint = 2131296266;
        public static final int abc_searchview_description_clear = 2131296267;
        public static final int abc_searchview_description_query = 2131296268;
        public static final int abc_searchview_description_search = 2131296269;
        public static final int abc_searchview_description_submit = 2131296270;
        public static final int abc_searchview_description_voice = 2131296271;
        public static final int abc_shareactionprovider_share_with = 2131296272;
        public static final int abc_shareactionprovider_share_with_application = 2131296273;
        public static final int abc_toolbar_collapse_description = 2131296274;
        /**
         * From here on, every name falls between 2131300832 and 2131301114 except
         * search_menu_title and status_bar_notification_info_overflow, which return to the low
         * run. This range has gaps: connecting_device is 2131300834, while the next field,
         * device_choose_dialog, is 2131300846.
         */
        public static final int connect_device_error = 2131300832;
        public static final int connect_device_succeed = 2131300833;
        public static final int connecting_device = 2131300834;
        public static final int device_choose_dialog = 2131300846;
        public static final int device_choose_dwon = 2131300847;
        public static final int device_choose_title = 2131300848;
        public static final int down_device_error = 2131300851;
        public static final int down_seccuse_happly_tv = 2131300852;
        public static final int downing_happly_tv = 2131300853;
        /**
         * happly_title through hpplay_video_push_title are eleven consecutive values, 2131300993
         * to 2131301003, in declaration order.
         */
        public static final int happly_title = 2131300993;
        public static final int hpplay_button_cal = 2131300994;
        public static final int hpplay_button_ok = 2131300995;
        public static final int hpplay_install_apk = 2131300996;
        public static final int hpplay_mirror_push = 2131300997;
        public static final int hpplay_mirror_push_title = 2131300998;
        public static final int hpplay_scan_text = 2131300999;
        public static final int hpplay_scan_title = 2131301000;
        public static final int hpplay_version_tx = 2131301001;
        public static final int hpplay_video_push = 2131301002;
        public static final int hpplay_video_push_title = 2131301003;
        public static final int no_net_connect = 2131301036;
        public static final int search_device_happly_tv = 2131301072;
        /**
         * Their place in the name order puts these two among the higher names, but their values,
         * 2131296275 and 2131296276, continue the low abc_* run that ends at
         * abc_toolbar_collapse_description.
         */
        public static final int search_menu_title = 2131296275;
        public static final int status_bar_notification_info_overflow = 2131296276;
        public static final int tv_telecontrol_tx = 2131301111;
        public static final int wait_down_apk = 2131301114;
    }

    /**
     * Values rise with declaration order throughout this class, from 2130903040 to 2130903992, but
     * not always by one. The abc_* block skips 2130903051, and larger jumps separate the abc_*,
     * hpplay_*, notification_* and select_dialog_* groups. The explicit empty public constructor
     * behaves like the implicit one, and nothing here depends on an instance.
     */
    public static final class LayoutIds {
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        /**
         * This value is 2130903052, two above abc_alert_dialog_material at 2130903050; no field in
         * this class uses 2130903051.
         */
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        /**
         * Seven consecutive values, 2130903674 to 2130903680, for the hpplay_* layouts, in
         * declaration order.
         */
        public static final int hpplay_capture_layout = 2130903674;
        public static final int hpplay_cuser_dialog_layout = 2130903675;
        public static final int hpplay_custom_dialog_layout = 2130903676;
        public static final int hpplay_deivce_list_layout = 2130903677;
        public static final int hpplay_dialog_full_layout = 2130903678;
        public static final int hpplay_link_main_layout = 2130903679;
        public static final int hpplay_list_item_layout = 2130903680;
        public static final int notification_action = 2130903865;
        public static final int notification_action_tombstone = 2130903866;
        public static final int notification_media_action = 2130903867;
        public static final int notification_media_cancel_action = 2130903868;
        /**
         * The notification_* block steps by one except between notification_media_cancel_action
         * (2130903868) and this field (2130903870); no field in this class is assigned 2130903869.
         */
        public static final int notification_template_big_media = 2130903870;
        public static final int notification_template_big_media_custom = 2130903871;
        public static final int notification_template_big_media_narrow = 2130903872;
        public static final int notification_template_big_media_narrow_custom = 2130903873;
        public static final int notification_template_custom_big = 2130903874;
        public static final int notification_template_icon_group = 2130903875;
        public static final int notification_template_lines_media = 2130903876;
        public static final int notification_template_media = 2130903877;
        public static final int notification_template_media_custom = 2130903878;
        public static final int notification_template_part_chronometer = 2130903879;
        public static final int notification_template_part_time = 2130903880;
        /**
         * The select_dialog_* values are consecutive (2130903944 to 2130903946), and
         * support_simple_spinner_dropdown_item stands alone at 2130903992.
         */
        public static final int select_dialog_item_material = 2130903944;
        public static final int select_dialog_multichoice_material = 2130903945;
        public static final int select_dialog_singlechoice_material = 2130903946;
        public static final int support_simple_spinner_dropdown_item = 2130903992;

        /**
         * Empty public constructor; an instance has no state of its own, and all values are
         * reached statically.
         */
        public LayoutIds() {
        }
    }

    /**
     * The fields up to wrap_content are listed roughly by name. From withText onward they follow
     * neither name nor value order. A field's position therefore says nothing about its value, so
     * read the literal before comparing or sorting ids.
     */
    public static final class ViewIds {
        /**
         * action0 (2131692873) belongs to the run 2131692870 to 2131692886, where only 2131692875
         * has no field. Members of that run are scattered through the list, for example
         * action_container at 2131692870, cancel_action at 2131692874 and end_padder at
         * 2131692886.
         */
        public static final int action0 = 2131692873;
        /**
         * action_bar (2131689722) belongs to the run from action_bar_title (2131689688) to
         * select_dialog_listview (2131689736). In that run, only 2131689703 and 2131689711 have no
         * field.
         */
        public static final int action_bar = 2131689722;
        /**
         * This field (2131689472), action_bar_spinner (2131689473), action_menu_divider
         * (2131689474) and action_menu_presenter (2131689475) sit far below the 2131689688 run.
         * Ids that share a name prefix therefore need not share a value range.
         */
        public static final int action_bar_activity_content = 2131689472;
        public static final int action_bar_container = 2131689721;
        public static final int action_bar_root = 2131689717;
        public static final int action_bar_spinner = 2131689473;
        public static final int action_bar_subtitle = 2131689689;
        public static final int action_bar_title = 2131689688;
        public static final int action_container = 2131692870;
        public static final int action_context_bar = 2131689723;
        public static final int action_divider = 2131692878;
        public static final int action_image = 2131692871;
        public static final int action_menu_divider = 2131689474;
        public static final int action_menu_presenter = 2131689475;
        public static final int action_mode_bar = 2131689719;
        public static final int action_mode_bar_stub = 2131689718;
        public static final int action_mode_close_button = 2131689690;
        public static final int action_text = 2131692872;
        public static final int actions = 2131692884;
        public static final int activity_chooser_view_content = 2131689691;
        public static final int add = 2131689626;
        public static final int alertTitle = 2131689710;
        public static final int buttonPanel = 2131689697;
        public static final int cancel_action = 2131692874;
        public static final int checkbox = 2131689713;
        public static final int chronometer = 2131692882;
        /**
         * content (2131691184), info (2131691249), time (2131691320) and content_layout
         * (2131690552) are isolated values with no neighbours in this class.
         */
        public static final int content = 2131691184;
        public static final int contentPanel = 2131689700;
        public static final int custom = 2131689707;
        public static final int customPanel = 2131689706;
        public static final int decor_content_parent = 2131689720;
        public static final int default_activity_button = 2131689694;
        public static final int disableHome = 2131689604;
        public static final int edit_query = 2131689724;
        public static final int end_padder = 2131692886;
        public static final int expand_activities_button = 2131689692;
        public static final int expanded_menu = 2131689712;
        public static final int home = 2131689485;
        public static final int homeAsUp = 2131689605;
        /**
         * hpplay_listview (2131692291) and hpplay_progressBar (2131692294) belong to the gap-free
         * run that starts at capture_preview; most of that run is declared further down.
         */
        public static final int hpplay_listview = 2131692291;
        public static final int hpplay_progressBar = 2131692294;
        public static final int icon = 2131689696;
        public static final int icon_group = 2131692885;
        public static final int image = 2131689693;
        public static final int info = 2131691249;
        public static final int line1 = 2131689492;
        public static final int line3 = 2131689493;
        /**
         * listMode, normal, tabMode, disableHome, homeAsUp, showCustom, showHome, showTitle and
         * useLogo take the nine consecutive values 2131689601 to 2131689609, in that order.
         * Because they are declared by name, they are spread across the list.
         */
        public static final int listMode = 2131689601;
        public static final int list_item = 2131689695;
        public static final int media_actions = 2131692877;
        /**
         * message (2131692275) and positiveputton (2131692274) fall between hpplay_cusre_cal
         * (2131692273) and hpplay_fragment_listview (2131692276). They fill two places in the
         * capture_preview run even though they are declared here.
         */
        public static final int message = 2131692275;
        /**
         * multiply, screen, src_atop, src_in, src_over and add take the consecutive values
         * 2131689621 to 2131689626 in that order, which differs from the name order used for their
         * declarations.
         */
        public static final int multiply = 2131689621;
        public static final int none = 2131689558;
        public static final int normal = 2131689602;
        public static final int notification_background = 2131692883;
        public static final int notification_main_column = 2131692880;
        public static final int notification_main_column_container = 2131692879;
        public static final int parentPanel = 2131689699;
        public static final int positiveputton = 2131692274;
        public static final int progress_circular = 2131689502;
        public static final int progress_horizontal = 2131689503;
        public static final int radio = 2131689715;
        /**
         * right_icon (2131692195) has no neighbouring value; it is nowhere near right_side
         * (2131692881) or icon (2131689696).
         */
        public static final int right_icon = 2131692195;
        public static final int right_side = 2131692881;
        public static final int screen = 2131689622;
        public static final int scrollIndicatorDown = 2131689705;
        public static final int scrollIndicatorUp = 2131689701;
        public static final int scrollView = 2131689702;
        public static final int search_badge = 2131689726;
        public static final int search_bar = 2131689725;
        public static final int search_button = 2131689727;
        public static final int search_close_btn = 2131689732;
        public static final int search_edit_frame = 2131689728;
        public static final int search_go_btn = 2131689734;
        public static final int search_mag_icon = 2131689729;
        public static final int search_plate = 2131689730;
        public static final int search_src_text = 2131689731;
        public static final int search_voice_btn = 2131689735;
        public static final int select_dialog_listview = 2131689736;
        public static final int shortcut = 2131689714;
        public static final int showCustom = 2131689606;
        public static final int showHome = 2131689607;
        public static final int showTitle = 2131689608;
        public static final int spacer = 2131689698;
        public static final int split_action_bar = 2131689514;
        public static final int src_atop = 2131689623;
        public static final int src_in = 2131689624;
        public static final int src_over = 2131689625;
        public static final int status_bar_latest_event_content = 2131692876;
        public static final int submenuarrow = 2131689716;
        public static final int submit_area = 2131689733;
        public static final int tabMode = 2131689603;
        public static final int text = 2131689522;
        public static final int text2 = 2131689523;
        public static final int textSpacerNoButtons = 2131689704;
        public static final int time = 2131691320;
        public static final int title = 2131689526;
        public static final int title_template = 2131689709;
        public static final int topPanel = 2131689708;
        public static final int useLogo = 2131689609;
        /**
         * wrap_content is 2131689628; no field here uses 2131689627, the value between add and
         * this one.
         */
        public static final int wrap_content = 2131689628;
        /**
         * withText, never, ifRoom, collapseActionView and always use every value from 2131689672
         * to 2131689676, with always lowest and withText highest. They are declared in neither
         * value nor name order, interleaved with beginning, middle and end.
         */
        public static final int withText = 2131689676;
        public static final int never = 2131689675;
        /**
         * beginning and middle are consecutive (2131689659, 2131689660), while end, declared next,
         * is 2131689537. Names that read as a set need not have neighbouring values.
         */
        public static final int beginning = 2131689659;
        public static final int middle = 2131689660;
        public static final int end = 2131689537;
        public static final int ifRoom = 2131689674;
        public static final int collapseActionView = 2131689673;
        public static final int always = 2131689672;

        /**
         * up, bottom and top are 2131689533, 2131689536 and 2131689541. Together with end
         * (2131689537) they do not form one run, and no field here takes the values between them.
         */
        public static final int up = 2131689533;
        public static final int bottom = 2131689536;
        public static final int top = 2131689541;

        /**
         * capture_preview (2131692266) is the lowest value of a run that reaches 2131692301 with a
         * field for each of its 36 values. That run covers the fields from here through
         * item_imageview, plus hpplay_listview, hpplay_progressBar, positiveputton and message
         * declared earlier. Declaration order differs from value order within it:
         * capture_container comes first but holds 2131692267.
         */
        public static final int capture_container = 2131692267;
        public static final int capture_preview = 2131692266;
        public static final int capture_crop_view = 2131692268;
        public static final int capture_scan_line = 2131692269;

        /**
         * hp_capture_back_img and the three hpplay_cusre_* fields follow directly after
         * capture_scan_line, taking 2131692270 through 2131692273.
         */
        public static final int hp_capture_back_img = 2131692270;
        public static final int hpplay_cusre_view_back = 2131692271;
        public static final int hpplay_cusre_view = 2131692272;
        public static final int hpplay_cusre_cal = 2131692273;


        /**
         * hpplay_back_view (2131692279) and hpplay_positivebutton (2131692280) are declared before
         * hpplay_fragment_listview, which holds the lower value 2131692276.
         */
        public static final int hpplay_back_view = 2131692279;
        public static final int hpplay_positivebutton = 2131692280;
        public static final int hpplay_fragment_listview = 2131692276;

        /**
         * These take 2131692281 and 2131692282, directly after hpplay_positivebutton.
         */
        public static final int hpplay_window_device_layout = 2131692281;
        public static final int hpplay_window_title_layout = 2131692282;

        /**
         * hpplay_install_layuot (2131692278) is declared before hpplay_dialog_bt_tx (2131692277).
         * With hpplay_fragment_listview (2131692276), they fill the values just below
         * hpplay_back_view.
         */
        public static final int hpplay_install_layuot = 2131692278;
        public static final int hpplay_dialog_bt_tx = 2131692277;
        public static final int hpplay_video_layout = 2131692283;
        public static final int hpplay_mirror_layout = 2131692286;

        /**
         * hpplay_video_layout, hpplay_video_img and hpplay_video_tx are 2131692283 to 2131692285,
         * and the three mirror fields are 2131692286 to 2131692288. In value order each layout is
         * followed directly by its img and tx, even though the file groups layouts, images and
         * texts separately.
         */
        public static final int hpplay_video_img = 2131692284;
        public static final int hpplay_mirror_img = 2131692287;

        public static final int hpplay_video_tx = 2131692285;
        public static final int hpplay_mirror_tx = 2131692288;

        /**
         * hpplay_window_title_line and hpplay_listview_viewpager take 2131692289 and 2131692290,
         * just before hpplay_listview at 2131692291.
         */
        public static final int hpplay_window_title_line = 2131692289;
        public static final int hpplay_listview_viewpager = 2131692290;

        /**
         * The three *_device_layout fields appear in the reverse of value order:
         * seaching_device_layout is 2131692292, seacher_device_layout 2131692293 and
         * not_seach_device_layout 2131692295. hpplay_progressBar holds 2131692294, between the
         * last two.
         */
        public static final int not_seach_device_layout = 2131692295;
        public static final int not_seach_device_tx = 2131692296;
        public static final int seacher_device_layout = 2131692293;
        public static final int seaching_device_layout = 2131692292;
        public static final int hpplay_push_cusre_bt = 2131692297;

        /**
         * These four are the last values of the capture_preview run, 2131692298 to 2131692301, in
         * declaration order; content_layout (2131690552), declared after them, is not part of it.
         */
        public static final int item_type_progresbar = 2131692298;
        public static final int item_textview = 2131692299;
        public static final int item_progresbar = 2131692300;
        public static final int item_imageview = 2131692301;
        public static final int content_layout = 2131690552;


        public ViewIds() {
        }
    }

    /**
     * Six values between 2131165186 and 2131165193. No field here uses 2131165187 or 2131165188,
     * so busybox is not adjacent to hpplayar_kk. The other five names step by one in declaration
     * order.
     */
    public static final class RawIds {
        public static final int busybox = 2131165186;
        public static final int hpplayar_kk = 2131165189;
        public static final int hpplayar_llp = 2131165190;
        public static final int hpplayar_llp51 = 2131165191;
        public static final int hpplayar_m = 2131165192;
        public static final int hpplaysc_kk = 2131165193;

        public RawIds() {
        }
    }

    /**
     * The abc_* fields from abc_ab_share_pack_mtrl_alpha to abc_vector_test are 83 consecutive
     * values, 2130837508 to 2130837590, in declaration order. Each value is therefore 2130837508
     * plus the field's zero-based position in that block. For example, abc_btn_check_material, the
     * fourth field, is 2130837508 + 3 = 2130837511.
     */
    public static final class DrawableIds {
        public static final int abc_ab_share_pack_mtrl_alpha = 2130837508;
        public static final int abc_action_bar_item_background_material = 2130837509;
        public static final int abc_btn_borderless_material = 2130837510;
        public static final int abc_btn_check_material = 2130837511;
        public static final int abc_btn_check_to_on_mtrl_000 = 2130837512;
        public static final int abc_btn_check_to_on_mtrl_015 = 2130837513;
        public static final int abc_btn_colored_material = 2130837514;
        public static final int abc_btn_default_mtrl_shape = 2130837515;
        public static final int abc_btn_radio_material = 2130837516;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2130837517;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2130837518;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837519;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837520;
        public static final int abc_cab_background_internal_bg = 2130837521;
        public static final int abc_cab_background_top_material = 2130837522;
        public static final int abc_cab_background_top_mtrl_alpha = 2130837523;
        public static final int abc_control_background_material = 2130837524;
        public static final int abc_dialog_material_background = 2130837525;
        public static final int abc_edit_text_material = 2130837526;
        public static final int abc_ic_ab_back_material = 2130837527;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2130837528;
        public static final int abc_ic_clear_material = 2130837529;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837530;
        public static final int abc_ic_go_search_api_material = 2130837531;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837532;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2130837533;
        public static final int abc_ic_menu_overflow_material = 2130837534;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837535;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837536;
        public static final int abc_ic_menu_share_mtrl_alpha = 2130837537;
        public static final int abc_ic_search_api_material = 2130837538;
        public static final int abc_ic_star_black_16dp = 2130837539;
        public static final int abc_ic_star_black_36dp = 2130837540;
        public static final int abc_ic_star_black_48dp = 2130837541;
        public static final int abc_ic_star_half_black_16dp = 2130837542;
        public static final int abc_ic_star_half_black_36dp = 2130837543;
        public static final int abc_ic_star_half_black_48dp = 2130837544;
        public static final int abc_ic_voice_search_api_material = 2130837545;
        public static final int abc_item_background_holo_dark = 2130837546;
        public static final int abc_item_background_holo_light = 2130837547;
        public static final int abc_list_divider_mtrl_alpha = 2130837548;
        public static final int abc_list_focused_holo = 2130837549;
        public static final int abc_list_longpressed_holo = 2130837550;
        public static final int abc_list_pressed_holo_dark = 2130837551;
        public static final int abc_list_pressed_holo_light = 2130837552;
        public static final int abc_list_selector_background_transition_holo_dark = 2130837553;
        public static final int abc_list_selector_background_transition_holo_light = 2130837554;
        public static final int abc_list_selector_disabled_holo_dark = 2130837555;
        public static final int abc_list_selector_disabled_holo_light = 2130837556;
        public static final int abc_list_selector_holo_dark = 2130837557;
        public static final int abc_list_selector_holo_light = 2130837558;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837559;
        public static final int abc_popup_background_mtrl_mult = 2130837560;
        public static final int abc_ratingbar_indicator_material = 2130837561;
        public static final int abc_ratingbar_material = 2130837562;
        public static final int abc_ratingbar_small_material = 2130837563;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2130837564;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837565;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837566;
        public static final int abc_scrubber_primary_mtrl_alpha = 2130837567;
        public static final int abc_scrubber_track_mtrl_alpha = 2130837568;
        public static final int abc_seekbar_thumb_material = 2130837569;
        public static final int abc_seekbar_tick_mark_material = 2130837570;
        public static final int abc_seekbar_track_material = 2130837571;
        public static final int abc_spinner_mtrl_am_alpha = 2130837572;
        public static final int abc_spinner_textfield_background_material = 2130837573;
        public static final int abc_switch_thumb_material = 2130837574;
        public static final int abc_switch_track_mtrl_alpha = 2130837575;
        public static final int abc_tab_indicator_material = 2130837576;
        public static final int abc_tab_indicator_mtrl_alpha = 2130837577;
        public static final int abc_text_cursor_material = 2130837578;
        public static final int abc_text_select_handle_left_mtrl_dark = 2130837579;
        public static final int abc_text_select_handle_left_mtrl_light = 2130837580;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2130837581;
        public static final int abc_text_select_handle_middle_mtrl_light = 2130837582;
        public static final int abc_text_select_handle_right_mtrl_dark = 2130837583;
        public static final int abc_text_select_handle_right_mtrl_light = 2130837584;
        public static final int abc_textfield_activated_mtrl_alpha = 2130837585;
        public static final int abc_textfield_default_mtrl_alpha = 2130837586;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2130837587;
        public static final int abc_textfield_search_default_mtrl_alpha = 2130837588;
        public static final int abc_textfield_search_material = 2130837589;
        public static final int abc_vector_test = 2130837590;
        /**
         * The custom_* drawables are seven consecutive values, 2130838177 to 2130838183, in
         * declaration order.
         */
        public static final int custom_dialog_bg = 2130838177;
        public static final int custom_radius_button_selector = 2130838178;
        public static final int custom_radius_seekbar_end_shape = 2130838179;
        public static final int custom_radius_seekbar_shape = 2130838180;
        public static final int custom_radius_selector = 2130838181;
        public static final int custom_seekbar_horizontal = 2130838182;
        public static final int custom_top_raduis_bg = 2130838183;
        /**
         * The hpplay_* and hplpya_* drawables together fill 2130838434 to 2130838450 with no gaps,
         * 17 fields scattered over the rest of this class. hpplay_qr_code_line (2130838446) is
         * declared before hpplay_qr_code_bg (2130838445), so declaration order does not match
         * value order here.
         */
        public static final int hpplay_phone_icon = 2130838443;
        public static final int hpplay_progressbg = 2130838444;
        public static final int hpplay_qr_code_line = 2130838446;
        public static final int hpplay_qr_code_bg = 2130838445;
        public static final int hpplay_custom_dialog_bg = 2130838439;
        public static final int hpplay_custom_dialog_button_bg = 2130838440;

        public static final int hpplay_button_selector_bg = 2130838436;

        /**
         * notification_action_background through notify_panel_notification_icon_bg step by one
         * from 2130838963 to 2130838972. The exceptions are the two notification_template_*
         * fields, which jump to 2130839710 and 2130839711 and lie outside that run.
         */
        public static final int notification_action_background = 2130838963;
        public static final int notification_bg = 2130838964;
        public static final int notification_bg_low = 2130838965;
        public static final int notification_bg_low_normal = 2130838966;
        public static final int notification_bg_low_pressed = 2130838967;
        public static final int notification_bg_normal = 2130838968;
        public static final int notification_bg_normal_pressed = 2130838969;
        public static final int notification_icon_background = 2130838970;
        public static final int notification_template_icon_bg = 2130839710;
        public static final int notification_template_icon_low_bg = 2130839711;
        public static final int notification_tile_bg = 2130838971;
        public static final int notify_panel_notification_icon_bg = 2130838972;
        /**
         * hpplay_title_custom_lift_bg and hpplay_title_custom_right_bg (2130838447, 2130838448)
         * sit just after hpplay_qr_code_line, and hpplay_window_close_button (2130838450) closes
         * the hpplay range. The value between them, 2130838449, belongs to hpplay_video_selector,
         * declared further down.
         */
        public static final int hpplay_title_custom_lift_bg = 2130838447;
        public static final int hpplay_title_custom_right_bg = 2130838448;
        public static final int hpplay_window_close_button = 2130838450;

        /**
         * link_icon_mirror_dark is the lowest of these four at 2130838560 and link_icon_tv_light
         * the highest at 2130838563, so their declaration order is not value order.
         */
        public static final int link_icon_tv_dark = 2130838562;
        public static final int link_icon_tv_light = 2130838563;
        public static final int link_icon_mirror_light = 2130838561;
        public static final int link_icon_mirror_dark = 2130838560;
        public static final int hpplay_mirr_selector = 2130838442;
        public static final int hpplay_video_selector = 2130838449;

        /**
         * list_device_icon (2130838566) and loading_device (2130838610) have no neighbouring
         * values in this class.
         */
        public static final int list_device_icon = 2130838566;
        public static final int hplpya_cusre_right = 2130838435;
        public static final int hplpya_alert_right = 2130838434;
        public static final int hpplay_cusre_button_selector = 2130838437;
        public static final int hpplay_cusre_dialog_bg = 2130838438;
        public static final int loading_device = 2130838610;
        public static final int hpplay_item_state_selector = 2130838441;

        public DrawableIds() {
        }
    }

    /**
     * Values range from 2131623936 (notification_action_color_filter) to 2131624328
     * (switch_thumb_material_light). The fields are not listed in value order, and those after
     * aplha_back_50 are not listed by name either.
     */
    public static final class ColorIds {
        /**
         * The abc_* colors from here to abc_tint_switch_track step by one from 2131624280 to
         * 2131624299, skipping 2131624283. The exceptions are abc_input_method_navigation_guard
         * and the three abc_search_url_text_* variants, which sit at 2131623939 to 2131623942.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131624280;
        public static final int abc_background_cache_hint_selector_material_light = 2131624281;
        public static final int abc_btn_colored_borderless_text_material = 2131624282;
        public static final int abc_color_highlight_material = 2131624284;
        public static final int abc_hint_foreground_material_dark = 2131624285;
        public static final int abc_hint_foreground_material_light = 2131624286;
        public static final int abc_input_method_navigation_guard = 2131623939;
        public static final int abc_primary_text_disable_only_material_dark = 2131624287;
        public static final int abc_primary_text_disable_only_material_light = 2131624288;
        public static final int abc_primary_text_material_dark = 2131624289;
        public static final int abc_primary_text_material_light = 2131624290;
        public static final int abc_search_url_text = 2131624291;
        public static final int abc_search_url_text_normal = 2131623940;
        public static final int abc_search_url_text_pressed = 2131623941;
        public static final int abc_search_url_text_selected = 2131623942;
        public static final int abc_secondary_text_material_dark = 2131624292;
        public static final int abc_secondary_text_material_light = 2131624293;
        public static final int abc_tint_btn_checkable = 2131624294;
        public static final int abc_tint_default = 2131624295;
        public static final int abc_tint_edittext = 2131624296;
        public static final int abc_tint_seek_thumb = 2131624297;
        public static final int abc_tint_spinner = 2131624298;
        public static final int abc_tint_switch_track = 2131624299;
        public static final int accent_material_dark = 2131623943;
        public static final int accent_material_light = 2131623944;
        public static final int background_floating_material_dark = 2131623955;
        public static final int background_floating_material_light = 2131623956;
        public static final int background_material_dark = 2131623957;
        public static final int background_material_light = 2131623958;
        public static final int bright_foreground_disabled_material_dark = 2131623971;
        public static final int bright_foreground_disabled_material_light = 2131623972;
        public static final int bright_foreground_inverse_material_dark = 2131623973;
        public static final int bright_foreground_inverse_material_light = 2131623974;
        public static final int bright_foreground_material_dark = 2131623975;
        public static final int bright_foreground_material_light = 2131623976;
        public static final int button_material_dark = 2131623993;
        public static final int button_material_light = 2131623994;
        public static final int control_background = 2131624032;
        public static final int dim_foreground_disabled_material_dark = 2131624051;
        public static final int dim_foreground_disabled_material_light = 2131624052;
        public static final int dim_foreground_material_dark = 2131624053;
        public static final int dim_foreground_material_light = 2131624054;
        public static final int foreground_material_dark = 2131624119;
        public static final int foreground_material_light = 2131624120;
        public static final int highlighted_text_material_dark = 2131624128;
        public static final int highlighted_text_material_light = 2131624129;
        /**
         * hpplay_tx_title (2131624131) is declared before hpplay_transparent (2131624130). With
         * hpplay_windows_title_bg (2131624132) further down, the three hpplay_* colors are
         * consecutive.
         */
        public static final int hpplay_tx_title = 2131624131;
        public static final int hpplay_transparent = 2131624130;
        /**
         * The material_* fields run from 2131624164 to 2131624175 in declaration order.
         * material_grey_50 (2131624171) comes after material_grey_300, so value order follows the
         * names character by character, not the number in them.
         */
        public static final int material_blue_grey_800 = 2131624164;
        public static final int material_blue_grey_900 = 2131624165;
        public static final int material_blue_grey_950 = 2131624166;
        public static final int material_deep_teal_200 = 2131624167;
        public static final int material_deep_teal_500 = 2131624168;
        public static final int material_grey_100 = 2131624169;
        public static final int material_grey_300 = 2131624170;
        public static final int material_grey_50 = 2131624171;
        public static final int material_grey_600 = 2131624172;
        public static final int material_grey_800 = 2131624173;
        public static final int material_grey_850 = 2131624174;
        public static final int material_grey_900 = 2131624175;
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624186;
        public static final int notification_material_background_media_default_color = 2131624187;
        public static final int primary_dark_material_dark = 2131624199;
        public static final int primary_dark_material_light = 2131624200;
        public static final int primary_material_dark = 2131624202;
        public static final int primary_material_light = 2131624203;
        public static final int primary_text_default_material_dark = 2131624204;
        public static final int primary_text_default_material_light = 2131624205;
        public static final int primary_text_disabled_material_dark = 2131624206;
        public static final int primary_text_disabled_material_light = 2131624207;
        public static final int ripple_material_dark = 2131624211;
        public static final int ripple_material_light = 2131624212;
        public static final int secondary_text_default_material_dark = 2131624214;
        public static final int secondary_text_default_material_light = 2131624215;
        public static final int secondary_text_disabled_material_dark = 2131624216;
        public static final int secondary_text_disabled_material_light = 2131624217;
        public static final int switch_thumb_material_dark = 2131624327;
        public static final int switch_thumb_material_light = 2131624328;
        /**
         * aplha_back_50 (2131623945) sits in the low range, next to accent_material_light
         * (2131623944).
         */
        public static final int aplha_back_50 = 2131623945;

        /**
         * divider_bg, divider_button_bg and divider_seekbar_bg are consecutive (2131624055 to
         * 2131624057), directly after dim_foreground_material_light (2131624054).
         */
        public static final int divider_bg = 2131624055;
        public static final int title_bg_color = 2131624231;
        public static final int dialog_bg = 2131624048;
        public static final int divider_button_bg = 2131624056;
        public static final int divider_seekbar_bg = 2131624057;
        public static final int light_blue = 2131624146;
        public static final int glass_gall = 2131624123;
        public static final int result_view = 2131624210;
        /**
         * These three are declared in descending value order: viewfinder_mask 2131624262,
         * viewfinder_laser 2131624261, viewfinder_frame 2131624260.
         */
        public static final int viewfinder_mask = 2131624262;
        public static final int viewfinder_laser = 2131624261;
        public static final int possible_result_points = 2131624197;
        public static final int viewfinder_frame = 2131624260;
        public static final int hpplay_windows_title_bg = 2131624132;
        /**
         * The switch_thumb_normal_* pair (2131624225, 2131624226) is declared before the
         * switch_thumb_disabled_* pair (2131624223, 2131624224). All four lie far from
         * switch_thumb_material_* at 2131624327 and 2131624328.
         */
        public static final int switch_thumb_normal_material_dark = 2131624225;
        public static final int switch_thumb_normal_material_light = 2131624226;
        public static final int switch_thumb_disabled_material_dark = 2131624223;
        public static final int switch_thumb_disabled_material_light = 2131624224;

        public ColorIds() {
        }
    }

    /**
     * Values range from 2131230724 to 2131231144 and fall into separate blocks: the activity_* and
     * layout_title_* fields, the abc_* fields, a low notification group, the alpha fields and a
     * high notification group.
     */
    public static final class DimenIds {
        /**
         * The abc_* dimens do not form one run. They are 2131230773 for
         * abc_alert_dialog_button_bar_height, 2131230811 to 2131230814, 2131230821 to 2131230831,
         * 2131230841 for abc_switch_padding, and 2131230850 to 2131230906. In that last range,
         * 2131230869, 2131230870 and 2131230873 are unassigned.
         */
        public static final int abc_action_bar_content_inset_material = 2131230828;
        public static final int abc_action_bar_content_inset_with_nav = 2131230829;
        public static final int abc_action_bar_default_height_material = 2131230811;
        public static final int abc_action_bar_default_padding_end_material = 2131230830;
        public static final int abc_action_bar_default_padding_start_material = 2131230831;
        public static final int abc_action_bar_elevation_material = 2131230850;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131230851;
        public static final int abc_action_bar_overflow_padding_end_material = 2131230852;
        public static final int abc_action_bar_overflow_padding_start_material = 2131230853;
        public static final int abc_action_bar_progress_bar_size = 2131230812;
        public static final int abc_action_bar_stacked_max_height = 2131230854;
        public static final int abc_action_bar_stacked_tab_max_width = 2131230855;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131230856;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131230857;
        public static final int abc_action_button_min_height_material = 2131230858;
        public static final int abc_action_button_min_width_material = 2131230859;
        public static final int abc_action_button_min_width_overflow_material = 2131230860;
        public static final int abc_alert_dialog_button_bar_height = 2131230773;
        public static final int abc_button_inset_horizontal_material = 2131230861;
        public static final int abc_button_inset_vertical_material = 2131230862;
        public static final int abc_button_padding_horizontal_material = 2131230863;
        public static final int abc_button_padding_vertical_material = 2131230864;
        public static final int abc_cascading_menus_min_smallest_width = 2131230865;
        public static final int abc_config_prefDialogWidth = 2131230821;
        public static final int abc_control_corner_material = 2131230866;
        public static final int abc_control_inset_material = 2131230867;
        public static final int abc_control_padding_material = 2131230868;
        public static final int abc_dialog_fixed_height_major = 2131230822;
        public static final int abc_dialog_fixed_height_minor = 2131230823;
        public static final int abc_dialog_fixed_width_major = 2131230824;
        public static final int abc_dialog_fixed_width_minor = 2131230825;
        public static final int abc_dialog_min_width_major = 2131230826;
        public static final int abc_dialog_min_width_minor = 2131230827;
        public static final int abc_dialog_padding_material = 2131230871;
        public static final int abc_dialog_padding_top_material = 2131230872;
        public static final int abc_disabled_alpha_material_dark = 2131230874;
        public static final int abc_disabled_alpha_material_light = 2131230875;
        public static final int abc_dropdownitem_icon_width = 2131230876;
        public static final int abc_dropdownitem_text_padding_left = 2131230877;
        public static final int abc_dropdownitem_text_padding_right = 2131230878;
        public static final int abc_edit_text_inset_bottom_material = 2131230879;
        public static final int abc_edit_text_inset_horizontal_material = 2131230880;
        public static final int abc_edit_text_inset_top_material = 2131230881;
        public static final int abc_floating_window_z = 2131230882;
        public static final int abc_list_item_padding_horizontal_material = 2131230883;
        public static final int abc_panel_menu_list_width = 2131230884;
        public static final int abc_progress_bar_height_material = 2131230885;
        public static final int abc_search_view_preferred_height = 2131230886;
        public static final int abc_search_view_preferred_width = 2131230887;
        public static final int abc_seekbar_track_background_height_material = 2131230888;
        public static final int abc_seekbar_track_progress_height_material = 2131230889;
        public static final int abc_select_dialog_padding_start_material = 2131230890;
        public static final int abc_switch_padding = 2131230841;
        public static final int abc_text_size_body_1_material = 2131230891;
        public static final int abc_text_size_body_2_material = 2131230892;
        public static final int abc_text_size_button_material = 2131230893;
        public static final int abc_text_size_caption_material = 2131230894;
        public static final int abc_text_size_display_1_material = 2131230895;
        public static final int abc_text_size_display_2_material = 2131230896;
        public static final int abc_text_size_display_3_material = 2131230897;
        public static final int abc_text_size_display_4_material = 2131230898;
        public static final int abc_text_size_headline_material = 2131230899;
        public static final int abc_text_size_large_material = 2131230900;
        public static final int abc_text_size_medium_material = 2131230901;
        public static final int abc_text_size_menu_header_material = 2131230902;
        public static final int abc_text_size_menu_material = 2131230903;
        public static final int abc_text_size_small_material = 2131230904;
        public static final int abc_text_size_subhead_material = 2131230905;
        public static final int abc_text_size_subtitle_material_toolbar = 2131230813;
        public static final int abc_text_size_title_material = 2131230906;
        public static final int abc_text_size_title_material_toolbar = 2131230814;

        /**
         * The layout_title_* and activity_* fields fill 2131230724 to 2131230771 with no gaps (48
         * fields) but are declared in no evident order. Value order follows the names character by
         * character. For example, layout_title_height_10dp (2131230743) sits between
         * layout_title_height_102dp (2131230742) and layout_title_height_112dp (2131230744), so
         * comparing values says nothing about the numbers in the names.
         */
        public static final int layout_title_height_36dp = 2131230756;
        public static final int layout_title_margin = 2131230771;
        public static final int layout_title_height_76dp = 2131230768;
        public static final int layout_title_height_5dp = 2131230766;
        public static final int layout_title_height_200dp = 2131230749;
        public static final int layout_title_height_965dp = 2131230770;
        public static final int layout_title_height_83dp = 2131230769;
        public static final int layout_title_height_420dp = 2131230758;
        public static final int layout_title_height_196dp = 2131230747;
        public static final int layout_title_height_51dp = 2131230762;
        public static final int layout_title_height_10dp = 2131230743;
        public static final int layout_title_height_55dp = 2131230763;
        public static final int layout_title_height = 2131230740;
        public static final int layout_title_height_150dp = 2131230745;
        public static final int layout_title_height_225dp = 2131230751;
        public static final int layout_title_height_248dp = 2131230752;
        public static final int layout_title_height_46dp = 2131230759;
        public static final int layout_title_height_250dp = 2131230753;
        public static final int layout_title_height_33dp = 2131230754;
        public static final int activity_title_size_10sp = 2131230727;
        public static final int activity_title_width = 2131230735;
        public static final int activity_title_width_40dp = 2131230736;
        public static final int activity_title_size_20sp = 2131230733;
        public static final int layout_title_height_48dp = 2131230760;
        public static final int layout_title_height_50dp = 2131230761;
        public static final int layout_title_height_58dp = 2131230765;
        public static final int activity_title_size_13sp = 2131230729;
        public static final int layout_title_height_100dp = 2131230741;
        public static final int activity_title_height = 2131230726;
        public static final int activity_vertical_margin_20dp = 2131230738;
        public static final int layout_title_height_400dp = 2131230757;
        public static final int activity_horizontal_margin_0_5dp = 2131230725;
        public static final int layout_title_height_15dp = 2131230746;
        public static final int activity_title_size_15sp = 2131230731;
        public static final int activity_title_size_12sp = 2131230728;
        public static final int activity_vertical_margin_22dp = 2131230739;
        public static final int activity_title_size_16sp = 2131230732;
        public static final int layout_title_height_57dp = 2131230764;
        public static final int layout_title_height_112dp = 2131230744;
        public static final int layout_title_height_1dp = 2131230748;
        public static final int layout_title_height_62dp = 2131230767;

        /**
         * activity_horizontal_margin is the lowest of the 48 at 2131230724, one below
         * activity_horizontal_margin_0_5dp.
         */
        public static final int activity_horizontal_margin = 2131230724;
        public static final int layout_title_height_350dp = 2131230755;
        public static final int activity_vertical_margin = 2131230737;

        public static final int activity_title_size_14sp = 2131230730;
        public static final int layout_title_height_206dp = 2131230750;
        public static final int activity_title_size_24sp = 2131230734;
        public static final int layout_title_height_102dp = 2131230742;
        /**
         * Eleven of these notification_* dimens fill 2131231134 to 2131231144. The other four sit
         * in a low group beside abc_switch_padding (2131230841):
         * notification_right_side_padding_top 2131230840, notification_content_margin_start
         * 2131230842, notification_main_column_padding_top 2131230843 and
         * notification_media_narrow_margin 2131230844.
         */
        public static final int notification_large_icon_height = 2131231137;
        public static final int notification_big_circle_margin = 2131231136;
        public static final int notification_right_icon_size = 2131231139;
        public static final int notification_small_icon_background_padding = 2131231140;
        public static final int notification_small_icon_size_as_large = 2131231141;
        public static final int notification_subtext_size = 2131231142;
        public static final int notification_top_pad = 2131231143;
        public static final int notification_top_pad_large_text = 2131231144;
        public static final int notification_content_margin_start = 2131230842;
        public static final int notification_action_icon_size = 2131231134;
        public static final int notification_media_narrow_margin = 2131230844;
        public static final int notification_large_icon_width = 2131231138;
        public static final int notification_right_side_padding_top = 2131230840;
        public static final int notification_action_text_size = 2131231135;
        public static final int notification_main_column_padding_top = 2131230843;
        /**
         * The alpha fields use 2131231044 and 2131231045 for disabled_alpha_material_*, and
         * 2131231089 to 2131231095 for the highlight and hint fields. They are declared in mixed
         * order; for example, highlight_alpha_material_dark (2131231090) comes before
         * highlight_alpha_material_colored (2131231089).
         */
        public static final int highlight_alpha_material_dark = 2131231090;
        public static final int disabled_alpha_material_light = 2131231045;
        public static final int disabled_alpha_material_dark = 2131231044;
        public static final int highlight_alpha_material_colored = 2131231089;
        public static final int hint_pressed_alpha_material_dark = 2131231094;
        public static final int hint_alpha_material_dark = 2131231092;
        public static final int highlight_alpha_material_light = 2131231091;
        public static final int hint_pressed_alpha_material_light = 2131231095;
        public static final int hint_alpha_material_light = 2131231093;

        public DimenIds() {
        }
    }
}
