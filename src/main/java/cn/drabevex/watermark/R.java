package cn.drabevex.watermark;

public final class R {
    private R() {
    }

    public static final class color {
        public static int action_icon_color = 2131099675;
        public static int easy_action_color = 2131100848;
        public static int easy_action_pressed_color = 2131100849;
        public static int goods_list_item_coupon_background = 2131100905;
        public static int text_desc = 2131101605;
        public static int text_sub_title = 2131101606;
        public static int text_tips = 2131101607;
        public static int text_title = 2131101608;
        public static int titlebar_background = 2131101609;
        public static int titlebar_title_text = 2131101612;

        private color() {
        }
    }

    public static final class dimen {
        public static int titlebar_divider_line_height = 2131166447;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int banner1 = 2131230848;
        public static int banner2 = 2131230849;
        public static int bg_gradient_corners_blue = 2131230853;
        public static int bg_gradient_corners_red = 2131230854;
        public static int bg_gradient_corners_violet = 2131230855;
        public static int bg_gradient_corners_yellow = 2131230856;
        public static int btn_action_round_selector = 2131230858;
        public static int btn_action_round_selector_1 = 2131230859;
        public static int crop__ic_done = 2131230901;
        public static int file_directory = 2131231013;
        public static int file_music = 2131231014;
        public static int file_pic = 2131231015;
        public static int file_txt = 2131231016;
        public static int file_unknown = 2131231017;
        public static int file_video = 2131231018;
        public static int file_zip = 2131231019;
        public static int frame_image_item_shape = 2131231020;
        public static int handle_left = 2131231038;
        public static int home_item_shape = 2131231039;
        public static int icon_00001 = 2131231081;
        public static int icon_0002 = 2131231082;
        public static int icon_cjsp = 2131231083;
        public static int icon_kaishi = 2131231084;
        public static int icon_left = 2131231085;
        public static int icon_qspsy = 2131231086;
        public static int icon_right = 2131231087;
        public static int icon_upside_close = 2131231088;
        public static int icon_upside_edit = 2131231089;
        public static int icon_xz = 2131231091;
        public static int icon_xz1 = 2131231092;
        public static int icon_zanting = 2131231093;
        public static int img_vip = 2131231097;
        public static int input_edit_text_parse_video = 2131231098;
        public static int lf_ugc_publish_pos = 2131231099;
        public static int rotation_checkbox_checked = 2131231180;
        public static int rotation_checkbox_normal = 2131231181;
        public static int rotation_checkbox_selector = 2131231182;
        public static int rotation_radio_off = 2131231183;
        public static int rotation_radio_on = 2131231184;
        public static int rotation_radio_selector = 2131231185;
        public static int speed_radio_off = 2131231190;
        public static int speed_radio_on = 2131231191;
        public static int speed_radio_selector = 2131231192;
        public static int sticker_delete = 2131231194;
        public static int tab_0_normal = 2131231195;
        public static int tab_0_press = 2131231196;
        public static int tab_0_selector = 2131231197;
        public static int tab_1_normal = 2131231198;
        public static int tab_1_press = 2131231199;
        public static int tab_1_selector = 2131231200;
        public static int tab_2_normal = 2131231201;
        public static int tab_2_press = 2131231202;
        public static int tab_2_selector = 2131231203;
        public static int tab_3_normal = 2131231204;
        public static int tab_3_press = 2131231205;
        public static int tab_3_selector = 2131231206;
        public static int tab_4_normal = 2131231207;
        public static int tab_4_press = 2131231208;
        public static int tab_4_selector = 2131231209;
        public static int upload_overlay_black = 2131231312;
        public static int upload_overlay_trans = 2131231313;
        public static int user_my_file = 2131231358;
        public static int video_add = 2131231371;
        public static int video_play_check = 2131231372;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_add_first = 2131361945;
        public static int btn_add_second = 2131361946;
        public static int btn_clear_watermark = 2131361947;
        public static int btn_clear_watermark_online = 2131361948;
        public static int btn_crop = 2131361949;
        public static int btn_delete_first = 2131361950;
        public static int btn_delete_second = 2131361951;
        public static int btn_parse = 2131361952;
        public static int btn_photo = 2131361953;
        public static int btn_play = 2131361954;
        public static int btn_save = 2131361955;
        public static int btn_save_photo = 2131361956;
        public static int btn_upside = 2131361957;
        public static int btn_vip = 2131361958;
        public static int cutview = 2131362081;
        public static int doubleseekbar = 2131362126;
        public static int dragView = 2131362135;
        public static int easy_banner_item_img = 2131362144;
        public static int easy_banner_item_layout = 2131362145;
        public static int edit_parse_text = 2131362171;
        public static int file_choose_icon = 2131362249;
        public static int file_choose_path = 2131362251;
        public static int first_frame_image = 2131362256;
        public static int goods_video_play_layout = 2131362374;
        public static int home_magic_layout = 2131362388;
        public static int image_first = 2131362413;
        public static int image_second = 2131362414;
        public static int is_flip = 2131362434;
        public static int item_desc = 2131362437;
        public static int item_image = 2131362438;
        public static int item_layout = 2131362439;
        public static int item_select = 2131362440;
        public static int item_title = 2131362441;
        public static int layout_ad = 2131362447;
        public static int layout_banner = 2131362448;
        public static int layout_cut = 2131362449;
        public static int layout_first_frame_image = 2131362450;
        public static int layout_play_control = 2131362451;
        public static int layout_play_view = 2131362452;
        public static int layout_tool = 2131362453;
        public static int left_time = 2131362456;
        public static int loading_layout = 2131362469;
        public static int main_bottomnavbar = 2131362498;
        public static int main_viewpager = 2131362499;
        public static int progress_dialog_progressbar = 2131362663;
        public static int progress_dialog_rate = 2131362664;
        public static int progress_dialog_text = 2131362665;
        public static int radiogroup = 2131362668;
        public static int recyclerview = 2131362671;
        public static int refresh_layout = 2131362672;
        public static int right_time = 2131362679;
        public static int rotation_0 = 2131362680;
        public static int rotation_180 = 2131362681;
        public static int rotation_270 = 2131362682;
        public static int rotation_90 = 2131362683;
        public static int seekbar = 2131362706;
        public static int speed_025 = 2131362752;
        public static int speed_050 = 2131362753;
        public static int speed_100 = 2131362754;
        public static int speed_150 = 2131362755;
        public static int speed_200 = 2131362756;
        public static int text_play_time = 2131362816;
        public static int titlebar = 2131362834;
        public static int user_mine_ad_layout = 2131362907;
        public static int user_mine_avatar = 2131362908;
        public static int user_mine_banner_layout = 2131362909;
        public static int user_mine_code_content = 2131362910;
        public static int user_mine_code_copy = 2131362911;
        public static int user_mine_code_layout = 2131362912;
        public static int user_mine_daogou_partner_info_layout = 2131362914;
        public static int user_mine_feedback = 2131362916;
        public static int user_mine_haoping = 2131362917;
        public static int user_mine_join_partner = 2131362918;
        public static int user_mine_my_file = 2131362919;
        public static int user_mine_nick_name = 2131362920;
        public static int user_mine_nick_name_layout = 2131362921;
        public static int user_mine_notification = 2131362922;
        public static int user_mine_partner_type = 2131362923;
        public static int user_mine_setting = 2131362924;
        public static int user_mine_user_info = 2131362925;
        public static int user_mine_user_type = 2131362926;
        public static int user_mine_vip_get_tip = 2131362927;
        public static int video_view = 2131362980;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_clear_watermark = 2131558429;
        public static int activity_clip = 2131558430;
        public static int activity_crop = 2131558431;
        public static int activity_edit_cover_actiivty = 2131558432;
        public static int activity_file_choose = 2131558433;
        public static int activity_main = 2131558434;
        public static int activity_merge = 2131558435;
        public static int activity_parse_video = 2131558436;
        public static int activity_rotation = 2131558437;
        public static int activity_save = 2131558438;
        public static int activity_speed = 2131558439;
        public static int activity_upside_down = 2131558440;
        public static int activity_video_common = 2131558441;
        public static int easy_banner_item = 2131558496;
        public static int file_choose_item = 2131558524;
        public static int fragment_home_page = 2131558525;
        public static int fragment_home_page_footer = 2131558526;
        public static int fragment_home_page_header = 2131558527;
        public static int fragment_home_page_item = 2131558528;
        public static int progress_dialog_layout = 2131558646;
        public static int user_mine_fragment = 2131558663;
        public static int video_frame_item = 2131558669;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_text_complete = 2131886117;
        public static int action_text_parse = 2131886118;
        public static int action_text_photo = 2131886119;
        public static int action_text_save_to_photo = 2131886120;
        public static int ad_plus_ad_percent = 2131886121;
        public static int ad_plus_app_id_admob = 2131886123;
        public static int ad_plus_app_id_csj = 2131886124;
        public static int ad_plus_app_id_gdt = 2131886125;
        public static int ad_plus_app_id_huawei = 2131886126;
        public static int ad_plus_app_id_pangle = 2131886127;
        public static int ad_plus_app_name = 2131886128;
        public static int ad_plus_banner_id_admob = 2131886129;
        public static int ad_plus_banner_id_csj = 2131886130;
        public static int ad_plus_banner_id_gdt = 2131886131;
        public static int ad_plus_banner_id_huawei = 2131886132;
        public static int ad_plus_banner_id_pangle = 2131886133;
        public static int ad_plus_banner_width_height = 2131886134;
        public static int ad_plus_interstitial_full_id_admob = 2131886135;
        public static int ad_plus_interstitial_full_id_csj = 2131886136;
        public static int ad_plus_interstitial_full_id_gdt = 2131886137;
        public static int ad_plus_interstitial_full_id_huawei = 2131886138;
        public static int ad_plus_interstitial_full_id_pangle = 2131886139;
        public static int ad_plus_interstitial_id_admob = 2131886140;
        public static int ad_plus_interstitial_id_csj = 2131886141;
        public static int ad_plus_interstitial_id_gdt = 2131886142;
        public static int ad_plus_interstitial_id_huawei = 2131886143;
        public static int ad_plus_interstitial_id_pangle = 2131886144;
        public static int ad_plus_native_id_admob = 2131886145;
        public static int ad_plus_native_id_csj = 2131886146;
        public static int ad_plus_native_id_gdt = 2131886147;
        public static int ad_plus_native_id_huawei = 2131886148;
        public static int ad_plus_native_id_pangle = 2131886149;
        public static int ad_plus_native_width_height = 2131886150;
        public static int ad_plus_reward_id_admob = 2131886151;
        public static int ad_plus_reward_id_csj = 2131886152;
        public static int ad_plus_reward_id_gdt = 2131886153;
        public static int ad_plus_reward_id_huawei = 2131886154;
        public static int ad_plus_reward_id_pangle = 2131886155;
        public static int ad_plus_show_free_dialog = 2131886156;
        public static int ad_plus_splash_id_admob = 2131886157;
        public static int ad_plus_splash_id_csj = 2131886158;
        public static int ad_plus_splash_id_gdt = 2131886159;
        public static int ad_plus_splash_id_huawei = 2131886160;
        public static int ad_plus_splash_id_pangle = 2131886161;
        public static int ad_plus_test_device_hashed_id = 2131886162;
        public static int ali_mama_pid = 2131886213;
        public static int app_name = 2131886229;
        public static int error_meesage_select_pic = 2131886372;
        public static int error_meesage_upside_down = 2131886373;
        public static int error_message_download_video = 2131886374;
        public static int error_message_merge_video = 2131886375;
        public static int error_message_no_change = 2131886376;
        public static int error_message_parse_video = 2131886377;
        public static int error_message_play_video = 2131886378;
        public static int error_message_video_not_exsit = 2131886379;
        public static int navigation_bar_color_enable = 2131886668;
        public static int setting_push_switch_layout_visible = 2131886766;
        public static int statusbar_light_mode = 2131886815;
        public static int text_home_lable_func_desc_1 = 2131886821;
        public static int text_home_lable_func_desc_2 = 2131886822;
        public static int text_home_lable_func_desc_3 = 2131886823;
        public static int text_home_lable_func_title_1 = 2131886824;
        public static int text_home_lable_func_title_2 = 2131886825;
        public static int text_home_lable_func_title_3 = 2131886826;
        public static int text_home_normal_func_desc_1 = 2131886827;
        public static int text_home_normal_func_desc_2 = 2131886828;
        public static int text_home_normal_func_desc_3 = 2131886829;
        public static int text_home_normal_func_desc_4 = 2131886830;
        public static int text_home_normal_func_desc_5 = 2131886831;
        public static int text_home_normal_func_desc_6 = 2131886832;
        public static int text_home_normal_func_desc_7 = 2131886833;
        public static int text_home_normal_func_desc_8 = 2131886834;
        public static int text_home_normal_func_title_1 = 2131886835;
        public static int text_home_normal_func_title_2 = 2131886836;
        public static int text_home_normal_func_title_3 = 2131886837;
        public static int text_home_normal_func_title_4 = 2131886838;
        public static int text_home_normal_func_title_5 = 2131886839;
        public static int text_home_normal_func_title_6 = 2131886840;
        public static int text_home_normal_func_title_7 = 2131886841;
        public static int text_home_normal_func_title_8 = 2131886842;
        public static int text_main_home = 2131886843;
        public static int text_main_user = 2131886844;
        public static int text_tips_choose_first_video = 2131886845;
        public static int text_tips_choose_next_video = 2131886846;
        public static int text_tips_clear_watermark = 2131886847;
        public static int text_tips_clip_video = 2131886848;
        public static int text_tips_crop_video = 2131886849;
        public static int text_tips_edit_cover = 2131886850;
        public static int text_tips_exec_faild = 2131886851;
        public static int text_tips_exec_success = 2131886852;
        public static int text_tips_execute_video = 2131886853;
        public static int text_tips_no_permission_read_external_storage = 2131886854;
        public static int text_tips_no_vip_times_1 = 2131886855;
        public static int text_tips_no_vip_times_2 = 2131886856;
        public static int text_tips_parse_video = 2131886857;
        public static int text_tips_parse_video_common_problem_1 = 2131886858;
        public static int text_tips_parse_video_common_problem_2 = 2131886859;
        public static int text_tips_parse_video_common_problem_title = 2131886860;
        public static int text_tips_parse_video_hint = 2131886861;
        public static int text_tips_progress_title = 2131886862;
        public static int text_tips_rotation = 2131886863;
        public static int text_tips_rotation_mirror = 2131886864;
        public static int text_tips_save_faild = 2131886865;
        public static int text_tips_save_success = 2131886866;
        public static int text_tips_update_speed = 2131886867;
        public static int text_tips_upside_close = 2131886868;
        public static int text_tips_upside_do = 2131886869;
        public static int text_title_save = 2131886870;
        public static int text_user_mine_myfile = 2131886871;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int RotationRadioButton = 2131951999;
        public static int SpeedRadioButton = 2131952079;

        private style() {
        }
    }
}
