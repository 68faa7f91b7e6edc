package mellerel.doc.reader.eu;

public final class R {
	/**
	 * 动画
	 */
    public static final class anim {
        public static final int auto_focus_blink = 0x7f040000;
        public static final int on_screen_hint_enter = 0x7f040001;
        public static final int on_screen_hint_exit = 0x7f040002;
    }
    
    /**
     * 属性
     */
    public static final class attr {
        public static final int state_restricted = 0x7f010000;
    }
    
    /**
     * 颜色：静态颜色
     */
    public static final class color {
        public static final int bubble_dark_background = 0x7f060007;
        public static final int contents_text = 0x7f060009;
        public static final int download_divider = 0x7f060022;
        public static final int encode_view = 0x7f06000a;
        public static final int help_button_view = 0x7f06000b;
        public static final int help_view = 0x7f06000c;
        public static final int recording_time_elapsed_text = 0x7f060020;
        public static final int result_image_border = 0x7f06000d;
        public static final int result_minor_text = 0x7f06000e;
        public static final int result_points = 0x7f06000f;
        public static final int result_text = 0x7f060010;
        public static final int result_view = 0x7f060011;
        public static final int sbc_header_text = 0x7f060012;
        public static final int sbc_header_view = 0x7f060013;
        public static final int sbc_layout_view = 0x7f060015;
        public static final int sbc_list_item = 0x7f060014;
        public static final int sbc_page_number_text = 0x7f060016;
        public static final int sbc_snippet_text = 0x7f060017;
        public static final int share_text = 0x7f060018;
        public static final int share_view = 0x7f060019;
        public static final int solid_black = 0x7f060000;
        public static final int solid_gray = 0x7f060001;
        public static final int solid_heavy_gray = 0x7f060002;
        public static final int solid_list_hdr = 0x7f060004;
        public static final int solid_list_item = 0x7f060005;
        public static final int solid_list_line = 0x7f060006;
        public static final int solid_red = 0x7f060008;
        public static final int solid_white = 0x7f060003;
        public static final int status_text = 0x7f06001b;
        public static final int status_view = 0x7f06001a;
        public static final int text_num_gray = 0x7f060021;
        public static final int transparent = 0x7f06001c;
        public static final int viewfinder_frame = 0x7f06001d;
        public static final int viewfinder_laser = 0x7f06001e;
        public static final int viewfinder_mask = 0x7f06001f;
    }
    
    /**
     * 尺寸：
     */
    public static final class dimen {
        public static final int hint_y_offset = 0x7f070000;
    }
    
    /**
     * 可绘制的：图片资源，png、jpg、动画
     */
    public static final class drawable {
        public static final int about = 0x7f020000;
        public static final int about_down = 0x7f020001;
        public static final int abouttxt_eng = 0x7f020002;
        public static final int bg_btn = 0x7f020003;
        public static final int bg_content = 0x7f020004;
        public static final int bg_delwords = 0x7f020005;
        public static final int bg_delwords_nor = 0x7f020006;
        public static final int bg_delwords_sel = 0x7f020007;
        public static final int bg_title = 0x7f020008;
        public static final int blurdetect = 0x7f020009;
        public static final int btn_bg = 0x7f02000a;
        public static final int cam_zoom_in = 0x7f02000b;
        public static final int cam_zoom_in_down = 0x7f02000c;
        public static final int cam_zoom_out = 0x7f02000d;
        public static final int cam_zoom_out_down = 0x7f02000e;
        public static final int camera = 0x7f02000f;
        public static final int camera_down = 0x7f020010;
        public static final int cancel = 0x7f020011;
        public static final int close_normal = 0x7f020012;
        public static final int close_press = 0x7f020013;
        public static final int darkgray = 0x7f020060;
        public static final int del_pic = 0x7f020014;
        public static final int dir = 0x7f020015;
        public static final int download_icon_cn_opda_a_phonoalbumshoushou = 0x7f020016;
        public static final int download_icon_com_asrazpaid = 0x7f020017;
        public static final int download_icon_com_dp_android_elong = 0x7f020018;
        public static final int download_icon_com_hexin_plat_android = 0x7f020019;
        public static final int download_icon_com_meilishuo = 0x7f02001a;
        public static final int download_icon_com_mobisystems_editor_office_with_reg = 0x7f02001b;
        public static final int download_icon_com_rechild_advancedtaskkillerpro = 0x7f02001c;
        public static final int download_icon_com_taobao_taobao = 0x7f02001d;
        public static final int download_icon_com_wacai365 = 0x7f02001e;
        public static final int download_icon_ctrip_android_view = 0x7f02001f;
        public static final int download_icon_viva_reader = 0x7f020020;
        public static final int file = 0x7f020021;
        public static final int flash_auto = 0x7f020022;
        public static final int flash_off = 0x7f020023;
        public static final int flash_on = 0x7f020024;
        public static final int flash_popup = 0x7f020025;
        public static final int flash_selected = 0x7f020026;
        public static final int flash_unselected = 0x7f020027;
        public static final int focus_focused = 0x7f020028;
        public static final int focus_focusing = 0x7f020029;
        public static final int gallery = 0x7f02002a;
        public static final int gallery_down = 0x7f02002b;
        public static final int gray = 0x7f020065;
        public static final int ic_btn_camera_background = 0x7f02002c;
        public static final int ic_btn_camera_default_background = 0x7f02002d;
        public static final int ic_btn_camera_pressed_background = 0x7f02002e;
        public static final int ic_btn_camera_selected_background = 0x7f02002f;
        public static final int ic_camera_indicator_auto_focus_green = 0x7f020030;
        public static final int ic_camera_indicator_photo = 0x7f020031;
        public static final int ic_gps_active_camera = 0x7f020032;
        public static final int ic_ocr_about_eng = 0x7f020033;
        public static final int ic_ocr_camre_eng = 0x7f020034;
        public static final int ic_ocr_load_eng = 0x7f020035;
        public static final int ic_ocr_manage_eng = 0x7f020036;
        public static final int ic_ocr_setting_eng = 0x7f020037;
        public static final int ic_ocr_video_eng = 0x7f020038;
        public static final int ic_ocr_zoom_in = 0x7f020039;
        public static final int ic_ocr_zoom_out = 0x7f02003a;
        public static final int icon = 0x7f02003b;
        public static final int icon_delwords = 0x7f02003c;
        public static final int image = 0x7f02003d;
        public static final int interface_lang = 0x7f02003e;
        public static final int left_bottom_white = 0x7f02003f;
        public static final int left_top_white = 0x7f020040;
        public static final int mainpage = 0x7f020041;
        public static final int mainpage01 = 0x7f020042;
        public static final int mainpage_eng_title = 0x7f020043;
        public static final int manage = 0x7f020044;
        public static final int manage_down = 0x7f020045;
        public static final int menuitemclick = 0x7f020046;
        public static final int menuitemshape = 0x7f020047;
        public static final int move = 0x7f020048;
        public static final int move_down = 0x7f020049;
        public static final int mybg = 0x7f02004a;
        public static final int no_image = 0x7f02004b;
        public static final int novice_guide_background = 0x7f02004c;
        public static final int novice_guide_icon = 0x7f02004d;
        public static final int ocr_lang = 0x7f02004e;
        public static final int ok = 0x7f02004f;
        public static final int on_screen_hint_frame = 0x7f020050;
        public static final int pink = 0x7f020064;
        public static final int press = 0x7f020066;
        public static final int red = 0x7f020063;
        public static final int register = 0x7f020051;
        public static final int register_ok = 0x7f020052;
        public static final int right_bottom_white = 0x7f020053;
        public static final int right_top_white = 0x7f020054;
        public static final int setting_ismove = 0x7f020055;
        public static final int settings = 0x7f020056;
        public static final int settings_down = 0x7f020057;
        public static final int sina = 0x7f020058;
        public static final int tab_focus = 0x7f020059;
        public static final int title_button_normal = 0x7f02005a;
        public static final int title_button_selected = 0x7f02005b;
        public static final int tryout = 0x7f02005c;
        public static final int tv_retrive_bg = 0x7f02005d;
        public static final int unmark_all = 0x7f02005e;
        public static final int up = 0x7f02005f;
        public static final int white = 0x7f020061;
        
        public static final int blue = 0x7f020062;
    }
    
    /**
     * ID
     */
    public static final class id {
        public static final int Widget11 = 0x7f090038;
        public static final int about = 0x7f090010;
        public static final int ad_container = 0x7f090047;
        public static final int auto_focus = 0x7f090001;
        public static final int back_button = 0x7f090042;
        public static final int browser_list_icon = 0x7f090044;
        public static final int btnClose = 0x7f090075;
        public static final int btnSend = 0x7f090076;
        public static final int btn_about = 0x7f09004c;
        public static final int btn_buy_code = 0x7f09001d;
        public static final int btn_buy_code_note = 0x7f09001e;
        public static final int btn_buy_detail = 0x7f09001a;
        public static final int btn_buy_market = 0x7f09001b;
        public static final int btn_buy_market_note = 0x7f09001c;
        public static final int btn_cap_dict = 0x7f090048;
        public static final int btn_change = 0x7f090069;
        public static final int btn_load_dict = 0x7f090049;
        public static final int btn_market = 0x7f09004d;
        public static final int btn_market_allsoft = 0x7f09004e;
        public static final int btn_photo_manage = 0x7f09004a;
        public static final int btn_setting = 0x7f09004b;
        public static final int buy = 0x7f090019;
        public static final int camera_bcr_result = 0x7f09000b;
        public static final int camera_recognize = 0x7f09000f;
        public static final int camera_result = 0x7f090008;
        public static final int cameradict_succeeded = 0x7f090009;
        public static final int cancelAll = 0x7f090095;
        public static final int cap_btn_hide = 0x7f09002c;
        public static final int cap_dialog_progress_bar = 0x7f090032;
        public static final int cap_dialog_textView = 0x7f090033;
        public static final int cap_frame = 0x7f09001f;
        public static final int cap_ib_zoom_in = 0x7f090025;
        public static final int cap_ib_zoom_out = 0x7f090026;
        public static final int cap_iv_image = 0x7f090020;
        public static final int cap_language = 0x7f090022;
        public static final int cap_rect_id = 0x7f090039;
        public static final int cap_tip_textview = 0x7f090037;
        public static final int capture_flash_list = 0x7f09003c;
        public static final int capture_flash_list_blank_mode = 0x7f090040;
        public static final int capture_flash_list_check_mode = 0x7f09003f;
        public static final int capture_flash_list_image_mode = 0x7f09003d;
        public static final int capture_flash_list_text_mode = 0x7f09003e;
        public static final int capturedict_novice_guide_imageView = 0x7f09003b;
        public static final int capturedict_novice_guide_relativeLayout = 0x7f09003a;
        public static final int checkedAll = 0x7f090094;
        public static final int contents_strtext_view = 0x7f09002a;
        public static final int contents_view = 0x7f09002d;
        public static final int decode = 0x7f090002;
        public static final int decode_failed = 0x7f090003;
        public static final int decode_succeeded = 0x7f090004;
        public static final int delete_selected = 0x7f090096;
        public static final int done_button = 0x7f090043;
        public static final int download_list = 0x7f090011;
        public static final int download_list_action = 0x7f090014;
        public static final int download_list_icon = 0x7f090012;
        public static final int download_list_name = 0x7f090013;
        public static final int etEdit = 0x7f090077;
        public static final int flash_button_ocr = 0x7f090036;
        public static final int help_contents = 0x7f090041;
        public static final int imageView = 0x7f09007d;
        public static final int init_engines = 0x7f090000;
        public static final int iv_logo = 0x7f090057;
        public static final int linearLayout_gridView = 0x7f090089;
        public static final int llImage = 0x7f090078;
        public static final int ll_strtext_view = 0x7f090027;
        public static final int ll_text_limit_unit = 0x7f09007a;
        public static final int menu_share = 0x7f090097;
        public static final int message = 0x7f09005b;
        public static final int mng_btn_search = 0x7f09002b;
        public static final int navigation_ocr = 0x7f090046;
        public static final int note = 0x7f090053;
        public static final int note_result = 0x7f090056;
        public static final int notification_download_done = 0x7f090018;
        public static final int notification_download_progress = 0x7f090017;
        public static final int notification_download_progress_percent = 0x7f090016;
        public static final int notification_download_title = 0x7f090015;
        public static final int ocr_file_list_text = 0x7f090045;
        public static final int preview_camera_view = 0x7f090034;
        public static final int preview_view = 0x7f09002e;
        public static final int quit = 0x7f090005;
        public static final int reg_et_id = 0x7f090060;
        public static final int reg_et_license = 0x7f090062;
        public static final int reg_tl_frame = 0x7f09005e;
        public static final int reg_tv_id = 0x7f09005f;
        public static final int reg_tv_license = 0x7f090061;
        public static final int restart_cameradict = 0x7f09000a;
        public static final int restart_preview = 0x7f090006;
        public static final int result_view = 0x7f090031;
        public static final int return_bizcardedit = 0x7f09000e;
        public static final int return_file = 0x7f09000d;
        public static final int return_scan_result = 0x7f090007;
        public static final int rlTitle = 0x7f090074;
        public static final int rlTotal = 0x7f090079;
        public static final int save_txt_button = 0x7f090051;
        public static final int set_ismove = 0x7f090024;
        public static final int set_iv_blur_detection = 0x7f09006b;
        public static final int set_iv_novice_guide = 0x7f09006f;
        public static final int set_iv_ui_language = 0x7f090065;
        public static final int set_ll_blur_detection = 0x7f09006a;
        public static final int set_ll_novice_guide_linearLayout = 0x7f09006e;
        public static final int set_ll_ui_language = 0x7f090063;
        public static final int set_ll_ui_language_content = 0x7f090067;
        public static final int set_ll_ui_language_title = 0x7f090064;
        public static final int set_tb_blur_detection = 0x7f09006d;
        public static final int set_tb_language = 0x7f09002f;
        public static final int set_tb_novice_guide = 0x7f090071;
        public static final int set_tb_worddir = 0x7f090023;
        public static final int set_tv_blur_detection = 0x7f09006c;
        public static final int set_tv_novice_guide = 0x7f090070;
        public static final int set_tv_ui_language = 0x7f090066;
        public static final int share_button = 0x7f090050;
        public static final int share_item_icon = 0x7f090072;
        public static final int share_item_text = 0x7f090073;
        public static final int share_mblog_view_relativeLayout = 0x7f09007c;
        public static final int share_result_button = 0x7f090054;
        public static final int shutter_button_ocr = 0x7f090035;
        public static final int strtext_view_ll = 0x7f090028;
        public static final int sv_strtext_view = 0x7f090029;
        public static final int to_cancel = 0x7f09005d;
        public static final int to_rec = 0x7f09005c;
        public static final int translation_button = 0x7f09004f;
        public static final int tv_RegLan = 0x7f090068;
        public static final int tv_content = 0x7f09005a;
        public static final int tv_text_limit = 0x7f09007b;
        public static final int tv_time = 0x7f090059;
        public static final int tv_title = 0x7f090058;
        public static final int update_recognize_time = 0x7f09000c;
        public static final int view_image_button = 0x7f090052;
        public static final int view_result_image_button = 0x7f090055;
        public static final int viewfinder_view = 0x7f090030;
        public static final int webview = 0x7f09007e;
        public static final int widget28 = 0x7f090084;
        public static final int widget30 = 0x7f09007f;
        public static final int xHScroll = 0x7f09008b;
        public static final int xdelete = 0x7f090093;
        public static final int xedit = 0x7f090090;
        public static final int xenlarge = 0x7f09008c;
        public static final int xgrid = 0x7f09008a;
        public static final int xgridview_checkbox = 0x7f090083;
        public static final int xgridview_imageview = 0x7f090081;
        public static final int xgridview_linear = 0x7f090080;
        public static final int xgridview_showtime = 0x7f090082;
        public static final int ximagepath = 0x7f090086;
        public static final int ximageview = 0x7f090085;
        public static final int xinput_keyword = 0x7f090087;
        public static final int xlessen = 0x7f09008d;
        public static final int xphoto_share = 0x7f090092;
        public static final int xrecog = 0x7f090091;
        public static final int xrotateleft = 0x7f09008e;
        public static final int xrotateright = 0x7f09008f;
        public static final int xsearch = 0x7f090088;
        public static final int zoom_view = 0x7f090021;
    }
    
    /**
     * 布局：是一些xml文件
     */
    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int bcr_download_list = 0x7f030001;
        public static final int bcr_list_item_download = 0x7f030002;
        public static final int bcr_notification_remoteview_download = 0x7f030003;
        public static final int buy = 0x7f030004;
        public static final int camdict = 0x7f030005;
        public static final int capture = 0x7f030006;
        public static final int capture_dialog = 0x7f030007;
        public static final int capturedict = 0x7f030008;
        public static final int flash_pop_up_content = 0x7f030009;
        public static final int flash_pop_up_item = 0x7f03000a;
        public static final int help = 0x7f03000b;
        public static final int list_item_icon_text = 0x7f03000c;
        public static final int listitem2 = 0x7f03000d;
        public static final int navigation = 0x7f03000e;
        public static final int note_editor = 0x7f03000f;
        public static final int note_editor_result = 0x7f030010;
        public static final int notification_layout = 0x7f030011;
        public static final int on_screen_hint = 0x7f030012;
        public static final int rectdict = 0x7f030013;
        public static final int register = 0x7f030014;
        public static final int setting = 0x7f030015;
        public static final int share_item = 0x7f030016;
        public static final int share_mblog_view = 0x7f030017;
        public static final int webview = 0x7f030018;
        public static final int x_grid_view = 0x7f030019;
        public static final int x_list_adapter_view = 0x7f03001a;
        public static final int x_main = 0x7f03001b;
        public static final int x_normal_view = 0x7f03001c;
    }
    
    /**
     * 菜单：是一些xml文件
     */
    public static final class menu {
        public static final int menu = 0x7f0b0000;
    }
    
    /**
     * 原始资源
     */
    public static final class raw {
        public static final int beep = 0x7f050000;
    }
    
    /**
     * 字符串：里面是xml文件，也可以直接理解为国家化语言定义！
     */
    public static final class string {
    	public static final int about_fialure = 0x7f080015;
        public static final int about_repeat_msg = 0x7f080016;
        public static final int about_share_title = 0x7f080019;
        public static final int about_sina_weibo = 0x7f080017;
        public static final int about_success = 0x7f080014;
        public static final int about_tip_msg = 0x7f080013;
        public static final int about_title = 0x7f0800d3;
        public static final int about_wait = 0x7f080018;
        public static final int app_name = 0x7f08001b;
        public static final int attention = 0x7f08000c;
        public static final int biz_menu_delete = 0x7f0800a5;
        public static final int biz_menu_save = 0x7f0800a4;
        public static final int biz_title = 0x7f0800a2;
        public static final int biz_tv_title = 0x7f0800a3;
        public static final int bizcard_edit_save_limit_btn_buy = 0x7f080003;
        public static final int bizcard_edit_save_limit_btn_cancel = 0x7f080004;
        public static final int bizcard_edit_save_limit_btn_download = 0x7f080002;
        public static final int bizcard_edit_save_limit_msg = 0x7f080000;
        public static final int bizcard_edit_save_limit_msg_multi = 0x7f080001;
        public static final int brs_bn_cancel = 0x7f0800e8;
        public static final int brs_bn_open = 0x7f0800e7;
        public static final int brs_title = 0x7f0800e4;
        public static final int brs_tv_filename = 0x7f0800e6;
        public static final int brs_tv_lookup = 0x7f0800e5;
        public static final int btn_cancle_eng = 0x7f080093;
        public static final int btn_export_eng = 0x7f080095;
        public static final int btn_save_eng = 0x7f080094;
        public static final int buy_code = 0x7f08003c;
        public static final int buy_code_note = 0x7f08003d;
        public static final int buy_detail = 0x7f080039;
        public static final int buy_market = 0x7f08003a;
        public static final int buy_market_note = 0x7f08003b;
        public static final int camera_label = 0x7f08002d;
        public static final int cancel = 0x7f08001e;
        public static final int cap_btn_hide_eng = 0x7f0800f8;
        public static final int cap_camera_flash_error = 0x7f080132;
        public static final int cap_catch_exception = 0x7f0800fc;
        public static final int cap_dialog_blur_rect = 0x7f0800ec;
        public static final int cap_dialog_textView = 0x7f0800d4;
        public static final int cap_dlg_wait = 0x7f0800dc;
        public static final int cap_dlg_wait_init = 0x7f0800dd;
        public static final int cap_dlg_wait_load = 0x7f0800e1;
        public static final int cap_dlg_wait_recog = 0x7f0800e0;
        public static final int cap_dlg_wait_trans = 0x7f0800e2;
        public static final int cap_fail_init_dict = 0x7f0800e3;
        public static final int cap_fail_init_ocr = 0x7f0800de;
        public static final int cap_flash_auto = 0x7f0800d5;
        public static final int cap_flash_off = 0x7f0800d7;
        public static final int cap_flash_on = 0x7f0800d6;
        public static final int cap_hasnot_camera = 0x7f0800fb;
        public static final int cap_menu_camera = 0x7f0800df;
        public static final int cap_menu_load = 0x7f0800da;
        public static final int cap_menu_setting = 0x7f0800db;
        public static final int cap_sdcard_full = 0x7f08002f;
        public static final int cap_tip_eng = 0x7f0800f4;
        public static final int choose_word_cam_eng = 0x7f0800ee;
        public static final int choose_word_rect_eng = 0x7f0800ef;
        public static final int choose_wordps_cam_eng = 0x7f0800f0;
        public static final int choose_wordps_rect_eng = 0x7f0800f1;
        public static final int chs_eng = 0x7f08007d;
        public static final int close = 0x7f08000f;
        public static final int create_bitmap_outof_memory_content = 0x7f080112;
        public static final int create_bitmap_outof_memory_title = 0x7f080111;
        public static final int delete_all = 0x7f08000d;
        public static final int delete_progress_button = 0x7f080122;
        public static final int delete_progress_button_positive = 0x7f080121;
        public static final int delete_progress_content = 0x7f080120;
        public static final int delete_progress_title = 0x7f08011f;
        public static final int dont_show_again_eng = 0x7f0800f3;
        public static final int download_get_apps = 0x7f080007;
        public static final int download_ing = 0x7f080009;
        public static final int download_no_apps = 0x7f080008;
        public static final int download_now = 0x7f080006;
        public static final int download_receiver_error_msg = 0x7f08000b;
        public static final int download_title = 0x7f080005;
        public static final int eng_chs = 0x7f08007e;
        public static final int error = 0x7f080021;
        public static final int exit_system = 0x7f080025;
        public static final int field_address1 = 0x7f080051;
        public static final int field_address2 = 0x7f080052;
        public static final int field_city = 0x7f080062;
        public static final int field_company1 = 0x7f08004c;
        public static final int field_company2 = 0x7f08004d;
        public static final int field_company3 = 0x7f08004e;
        public static final int field_company4 = 0x7f08004f;
        public static final int field_country = 0x7f080060;
        public static final int field_degree_title = 0x7f08005a;
        public static final int field_department = 0x7f080050;
        public static final int field_email1 = 0x7f080056;
        public static final int field_email2 = 0x7f080057;
        public static final int field_email3 = 0x7f080058;
        public static final int field_fax1 = 0x7f08005c;
        public static final int field_fax2 = 0x7f08005d;
        public static final int field_fax3 = 0x7f08005e;
        public static final int field_fax4 = 0x7f08005f;
        public static final int field_job_title = 0x7f080059;
        public static final int field_mobile1 = 0x7f08003f;
        public static final int field_mobile2 = 0x7f080040;
        public static final int field_mobile3 = 0x7f080041;
        public static final int field_mobile4 = 0x7f080042;
        public static final int field_name = 0x7f08003e;
        public static final int field_name_default = 0x7f080065;
        public static final int field_pager = 0x7f080064;
        public static final int field_post_code = 0x7f08005b;
        public static final int field_state = 0x7f080061;
        public static final int field_tel_home = 0x7f08004a;
        public static final int field_tel_inter = 0x7f08004b;
        public static final int field_tel_main1 = 0x7f080043;
        public static final int field_tel_main2 = 0x7f080044;
        public static final int field_tel_main3 = 0x7f080045;
        public static final int field_tel_main4 = 0x7f080046;
        public static final int field_tel_main5 = 0x7f080047;
        public static final int field_tel_main6 = 0x7f080048;
        public static final int field_tel_main7 = 0x7f080049;
        public static final int field_telegraph = 0x7f080063;
        public static final int field_web1 = 0x7f080053;
        public static final int field_web2 = 0x7f080054;
        public static final int field_web3 = 0x7f080055;
        public static final int file_btn_cancel = 0x7f0800b5;
        public static final int file_btn_open = 0x7f0800b4;
        public static final int file_chk_beyond_up_limit = 0x7f0800b6;
        public static final int file_copy_files_prefix = 0x7f0800b9;
        public static final int file_copy_files_suffix = 0x7f0800ba;
        public static final int file_not_exist_or_removed = 0x7f080026;
        public static final int file_progressbar_load_content = 0x7f0800b8;
        public static final int file_progressbar_load_title = 0x7f0800b7;
        public static final int file_title = 0x7f0800b1;
        public static final int file_tv_filename = 0x7f0800b3;
        public static final int file_tv_lookup = 0x7f0800b2;
        public static final int gal_dialog_blur_pic = 0x7f08008c;
        public static final int gal_dialog_fail_single_recog = 0x7f08008e;
        public static final int gal_dialog_invalid_language = 0x7f08008d;
        public static final int gal_dialog_prepare_files_content = 0x7f080090;
        public static final int gal_dialog_prepare_files_title = 0x7f08008f;
        public static final int gal_dialog_small_pic = 0x7f08008b;
        public static final int gal_dialog_tip = 0x7f08008a;
        public static final int gal_menu_capture = 0x7f080085;
        public static final int gal_menu_edit = 0x7f080083;
        public static final int gal_menu_load = 0x7f080084;
        public static final int gal_menu_recognize = 0x7f080081;
        public static final int gal_menu_recognize_all = 0x7f080082;
        public static final int gal_progressbar_recog_all_content = 0x7f080089;
        public static final int gal_progressbar_recog_all_title = 0x7f080088;
        public static final int gal_progressbar_recog_single_content = 0x7f080087;
        public static final int gal_progressbar_recog_single_title = 0x7f080086;
        public static final int gal_save_all_success = 0x7f080091;
        public static final int gal_save_success = 0x7f080092;
        public static final int gal_title = 0x7f08007f;
        public static final int gal_tv_property = 0x7f080080;
        public static final int hello = 0x7f08001a;
        public static final int language_choose_source = 0x7f08010e;
        public static final int language_choose_target = 0x7f08010f;
        public static final int language_choose_title = 0x7f08010d;
        public static final int menu_edit_eng = 0x7f0800f9;
        public static final int menu_share_eng = 0x7f0800fa;
        public static final int mng_btn_return = 0x7f0800ed;
        public static final int mng_btn_search = 0x7f0800be;
        public static final int mng_col_export = 0x7f0800ca;
        public static final int mng_col_name = 0x7f0800c8;
        public static final int mng_col_tel = 0x7f0800c9;
        public static final int mng_delete_items_question = 0x7f0800cd;
        public static final int mng_delete_success_postfix = 0x7f0800cf;
        public static final int mng_delete_success_prefix = 0x7f0800ce;
        public static final int mng_dialog_sort_title = 0x7f0800c5;
        public static final int mng_export_sucess_postfix = 0x7f0800cc;
        public static final int mng_export_sucess_prefix = 0x7f0800cb;
        public static final int mng_menu_accord_name = 0x7f0800c6;
        public static final int mng_menu_accord_tel = 0x7f0800c7;
        public static final int mng_menu_cancel_all = 0x7f0800c1;
        public static final int mng_menu_capture = 0x7f0800bf;
        public static final int mng_menu_delete = 0x7f0800c3;
        public static final int mng_menu_export = 0x7f0800c2;
        public static final int mng_menu_select_all = 0x7f0800c0;
        public static final int mng_menu_sort = 0x7f0800c4;
        public static final int mng_progressbar_export_all_content = 0x7f0800d1;
        public static final int mng_progressbar_export_all_title = 0x7f0800d2;
        public static final int mng_save_success = 0x7f0800d0;
        public static final int mng_title = 0x7f0800bc;
        public static final int mng_tv_search = 0x7f0800bd;
        public static final int move_eng = 0x7f0800f7;
        public static final int msg_default_status = 0x7f0800e9;
        public static final int mul_delete_items_question = 0x7f0800af;
        public static final int mul_menu_delete = 0x7f0800ab;
        public static final int mul_menu_delete_all = 0x7f0800ad;
        public static final int mul_menu_save = 0x7f0800aa;
        public static final int mul_menu_save_all = 0x7f0800ac;
        public static final int mul_prompt_save = 0x7f0800b0;
        public static final int mul_save_success = 0x7f0800ae;
        public static final int mul_tip_blur = 0x7f0800a8;
        public static final int mul_tip_small = 0x7f0800a9;
        public static final int mul_title = 0x7f0800a6;
        public static final int mul_tv_title = 0x7f0800a7;
        public static final int nav_capture = 0x7f080066;
        public static final int nav_del_db_success = 0x7f08006c;
        public static final int nav_dlg_tip_load_db = 0x7f08006a;
        public static final int nav_dlg_tip_load_db_del = 0x7f08006b;
        public static final int nav_gallery = 0x7f080067;
        public static final int nav_management = 0x7f080068;
        public static final int nav_setting = 0x7f080069;
        public static final int nav_no_market = 0x7f080032;
        public static final int nav_recover_db_success = 0x7f08006d;
        public static final int no = 0x7f080023;
        public static final int no_result_eng = 0x7f0800f5;
        public static final int no_storage = 0x7f08002e;
        public static final int nomove_eng = 0x7f0800f6;
        public static final int norview_delete = 0x7f08012e;
        public static final int norview_edit = 0x7f08012b;
        public static final int norview_recognize = 0x7f08012c;
        public static final int norview_rotate_left = 0x7f080127;
        public static final int norview_rotate_right = 0x7f080128;
        public static final int norview_send_photo = 0x7f08012f;
        public static final int norview_share = 0x7f08012d;
        public static final int norview_zoom_in = 0x7f080129;
        public static final int norview_zoom_out = 0x7f08012a;
        public static final int not_enough_space = 0x7f080030;
        public static final int notification_download_done = 0x7f08000a;
        public static final int off = 0x7f080020;
        public static final int ok = 0x7f08001c;
        public static final int ol_translation = 0x7f080108;
        public static final int on = 0x7f08001f;
        public static final int open_database = 0x7f080024;
        public static final int pic_delete_success = 0x7f0800a0;
        public static final int pic_dialog_blur_pic = 0x7f08009b;
        public static final int pic_dialog_fail_single_recog = 0x7f08009d;
        public static final int pic_dialog_invalid_language = 0x7f08009c;
        public static final int pic_dialog_small_pic = 0x7f08009a;
        public static final int pic_dialog_tip = 0x7f080099;
        public static final int pic_menu_recognize = 0x7f080098;
        public static final int pic_must_be_jpeg = 0x7f080027;
        public static final int pic_problem = 0x7f08002a;
        public static final int pic_progressbar_recog_single_content = 0x7f08009f;
        public static final int pic_progressbar_recog_single_title = 0x7f08009e;
        public static final int pic_save_success = 0x7f0800a1;
        public static final int pic_some_problem = 0x7f080028;
        public static final int pic_title = 0x7f080096;
        public static final int pic_tv_property = 0x7f080097;
        public static final int preparing_sd = 0x7f080031;
        public static final int recog_not_exist = 0x7f080029;
        public static final int recog_search = 0x7f080110;
        public static final int reg_cancel = 0x7f080104;
        public static final int reg_dlg_invalid_license = 0x7f080102;
        public static final int reg_menu_register = 0x7f0800fd;
        public static final int reg_menu_title = 0x7f080105;
        public static final int reg_menu_try = 0x7f0800fe;
        public static final int reg_ok = 0x7f080103;
        public static final int reg_tv_id = 0x7f080100;
        public static final int reg_tv_license = 0x7f080101;
        public static final int reg_tv_tip = 0x7f0800ff;
        public static final int regged_already = 0x7f080106;
        public static final int save_tip = 0x7f08010a;
        public static final int save_txt = 0x7f080109;
        public static final int searchrecog_button_cancel = 0x7f080131;
        public static final int searchrecog_show_result = 0x7f080130;
        public static final int send = 0x7f08000e;
        public static final int send_failed = 0x7f080012;
        public static final int send_sucess = 0x7f080011;
        public static final int sentence_eng = 0x7f0800d9;
        public static final int set_menu_cancel = 0x7f080075;
        public static final int set_menu_ok = 0x7f080074;
        public static final int set_ocr_chinese = 0x7f080078;
        public static final int set_ocr_english = 0x7f080077;
        public static final int set_ocr_european = 0x7f080079;
        public static final int set_rg_ocr_lan_title = 0x7f080076;
        public static final int set_rg_ui_lan_title = 0x7f080071;
        public static final int set_rg_ui_tran_title = 0x7f080072;
        public static final int set_title = 0x7f080070;
        public static final int set_tv_auto_capture = 0x7f08007c;
        public static final int set_tv_blur_detection = 0x7f08007a;
        public static final int set_tv_novice_guide = 0x7f08007b;
        public static final int set_ui_chs = 0x7f08006e;
        public static final int set_ui_cht = 0x7f08006f;
        public static final int set_ui_english = 0x7f080073;
        public static final int share_dialog_title = 0x7f080010;
        public static final int size_is_too_small = 0x7f08002b;
        public static final int start = 0x7f08001d;
        public static final int thumb_delete_completed = 0x7f080119;
        public static final int thumb_has_found_nothing = 0x7f08011a;
        public static final int thumb_input_hint = 0x7f080115;
        public static final int thumb_menu_cancelall = 0x7f08011c;
        public static final int thumb_menu_checkall = 0x7f08011b;
        public static final int thumb_menu_deleteSel = 0x7f08011d;
        public static final int thumb_menu_share = 0x7f08011e;
        public static final int thumb_menu_share_button = 0x7f080126;
        public static final int thumb_menu_share_image = 0x7f080124;
        public static final int thumb_menu_share_text = 0x7f080125;
        public static final int thumb_menu_share_title = 0x7f080123;
        public static final int thumb_screen_title = 0x7f080113;
        public static final int thumb_sdcard_check_button = 0x7f080118;
        public static final int thumb_sdcard_check_content = 0x7f080117;
        public static final int thumb_sdcard_check_title = 0x7f080116;
        public static final int thumb_search_button = 0x7f080114;
        public static final int thumb_title = 0x7f0800bb;
        public static final int translation_eng = 0x7f08010c;
        public static final int translation_title_eng = 0x7f08010b;
        public static final int update_soft_check = 0x7f080036;
        public static final int update_soft_is_latest = 0x7f080038;
        public static final int update_soft_later = 0x7f080035;
        public static final int update_soft_menu = 0x7f080037;
        public static final int update_soft_message = 0x7f080033;
        public static final int update_soft_ok = 0x7f080034;
        public static final int video_choose_word_eng = 0x7f0800f2;
        public static final int view_image = 0x7f080107;
        public static final int wait = 0x7f08002c;
        public static final int waitting_snop_eng = 0x7f0800eb;
        public static final int waitting_tip_eng = 0x7f0800ea;
        public static final int word_eng = 0x7f0800d8;
        public static final int yes = 0x7f080022;
    }
    
    /**
     * 样式
     */
    public static final class style {
        public static final int Animation = 0x7f0a0002;
        public static final int Animation_OnScreenHint = 0x7f0a0003;
        public static final int OnScreenHintTextAppearance = 0x7f0a0001;
        public static final int OnScreenHintTextAppearance_Small = 0x7f0a0004;
        public static final int OnscreenActionIcon = 0x7f0a0000;
        public static final int dialog = 0x7f0a0005;
    }
    
    /**
     * styleable：自定义属性数组及其下标
     */
    public static final class styleable {
        public static final int CameraState_state_restricted = 0;
        public static final int galleryAdapter_android_galleryItemBackground = 0;
        public static final int imageScrollbar_android_padding = 10;
        public static final int imageScrollbar_android_paddingBottom = 14;
        public static final int imageScrollbar_android_paddingLeft = 11;
        public static final int imageScrollbar_android_paddingRight = 13;
        public static final int imageScrollbar_android_paddingTop = 12;
        public static final int imageScrollbar_android_scrollX = 8;
        public static final int imageScrollbar_android_scrollY = 9;
        public static final int imageScrollbar_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        public static final int imageScrollbar_android_scrollbarAlwaysDrawVerticalTrack = 6;
        public static final int imageScrollbar_android_scrollbarSize = 0;
        public static final int imageScrollbar_android_scrollbarStyle = 7;
        public static final int imageScrollbar_android_scrollbarThumbHorizontal = 1;
        public static final int imageScrollbar_android_scrollbarThumbVertical = 2;
        public static final int imageScrollbar_android_scrollbarTrackHorizontal = 3;
        public static final int imageScrollbar_android_scrollbarTrackVertical = 4;
        public static final int imageScrollbar_android_scrollbars = 15;
        public static final int scrollFrame_android_fillViewport = 1;
        public static final int scrollFrame_android_webViewStyle = 0;
        public static final int[] CameraState = { 0x7f010000 };
        public static final int[] galleryAdapter = { 0x0101004c };
        public static final int[] imageScrollbar = { 0x01010063, 0x01010064, 0x01010065, 0x01010066, 0x01010067,
                0x01010068, 0x01010069, 0x0101007f, 0x010100d2, 0x010100d3, 0x010100d5, 0x010100d6, 0x010100d7,
                0x010100d8, 0x010100d9, 0x010100de };
        public static final int[] scrollFrame = { 0x01010085, 0x0101017a };
    }
}
