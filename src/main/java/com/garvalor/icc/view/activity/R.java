package com.garvalor.icc.view.activity;

/**
 * @desc : I ICC view模块资源外部调用器 \n
 */
public final class R {
    public static final class anim {
        public static final int icc_cs_activity_exit = 0x7f040000;
        public static final int icc_cs_activity_exit_null = 0x7f040001;
        public static final int icc_cs_activity_in = 0x7f040002;
        public static final int icc_cs_activity_in_null = 0x7f040003;
        public static final int icc_cs_guide_exit = 0x7f040004;
        public static final int icc_cs_guide_out = 0x7f040005;
        public static final int icc_cs_message_guide_title_text_color = 0x7f040006;
        public static final int icc_cs_message_history_loadmore_text_color = 0x7f040007;
    }

    public static final class array {
        public static final int provinceArr = 0x7f050000;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int icc_app_icon = 0x7f020000;
        public static final int icc_cs_app_bg = 0x7f020001;
        public static final int icc_cs_bg_click = 0x7f020002;
        public static final int icc_cs_bg_clock = 0x7f020003;
        public static final int icc_cs_bg_input = 0x7f020004;
        public static final int icc_cs_bg_manservice_photo = 0x7f020005;
        public static final int icc_cs_bg_message_item_local = 0x7f020006;
        public static final int icc_cs_bg_message_item_remote = 0x7f020007;
        public static final int icc_cs_bg_message_item_time = 0x7f020008;
        public static final int icc_cs_bg_nav = 0x7f020009;
        public static final int icc_cs_bg_nav_hint = 0x7f02000a;
        public static final int icc_cs_bg_nav_hint_2x = 0x7f02000b;
        public static final int icc_cs_bg_recording = 0x7f02000c;
        public static final int icc_cs_bg_recording0 = 0x7f02000d;
        public static final int icc_cs_bg_recording1 = 0x7f02000e;
        public static final int icc_cs_bg_recording2 = 0x7f02000f;
        public static final int icc_cs_bg_recording3 = 0x7f020010;
        public static final int icc_cs_bg_recording4 = 0x7f020011;
        public static final int icc_cs_bg_text_input = 0x7f020012;
        public static final int icc_cs_bg_toolbar = 0x7f020013;
        public static final int icc_cs_bg_toolbar_input = 0x7f020014;
        public static final int icc_cs_btn_manservice_camera = 0x7f020015;
        public static final int icc_cs_btn_manservice_camera_light = 0x7f020016;
        public static final int icc_cs_btn_manservice_face = 0x7f020017;
        public static final int icc_cs_btn_manservice_face_light = 0x7f020018;
        public static final int icc_cs_btn_manservice_leaveword = 0x7f020019;
        public static final int icc_cs_btn_manservice_leaveword_2x = 0x7f02001a;
        public static final int icc_cs_btn_manservice_leaveword_light = 0x7f02001b;
        public static final int icc_cs_btn_manservice_leaveword_light_2x = 0x7f02001c;
        public static final int icc_cs_btn_manservice_photo = 0x7f02001d;
        public static final int icc_cs_btn_manservice_photo_light = 0x7f02001e;
        public static final int icc_cs_btn_manservice_picture = 0x7f02001f;
        public static final int icc_cs_btn_manservice_picture_light = 0x7f020020;
        public static final int icc_cs_btn_manservice_play = 0x7f020021;
        public static final int icc_cs_btn_manservice_stop = 0x7f020022;
        public static final int icc_cs_btn_manservice_text = 0x7f020023;
        public static final int icc_cs_btn_manservice_text_light = 0x7f020024;
        public static final int icc_cs_btn_manservice_voice = 0x7f020025;
        public static final int icc_cs_btn_manservice_voice_light = 0x7f020026;
        public static final int icc_cs_btn_message_input_audio_input_selector = 0x7f020027;
        public static final int icc_cs_btn_message_input_audio_input_selector_2x = 0x7f020028;
        public static final int icc_cs_btn_message_input_audio_selector = 0x7f020029;
        public static final int icc_cs_btn_message_input_face_selector = 0x7f02002a;
        public static final int icc_cs_btn_message_input_pic_album_selector = 0x7f02002b;
        public static final int icc_cs_btn_message_input_pic_camera_selector = 0x7f02002c;
        public static final int icc_cs_btn_message_input_pic_selector = 0x7f02002d;
        public static final int icc_cs_btn_message_input_txt_selector = 0x7f02002e;
        public static final int icc_cs_btn_nav_right = 0x7f02002f;
        public static final int icc_cs_btn_nav_right_2x = 0x7f020030;
        public static final int icc_cs_btn_nav_right_light = 0x7f020031;
        public static final int icc_cs_btn_nav_right_selector = 0x7f020032;
        public static final int icc_cs_btn_nav_send_selector = 0x7f020033;
        public static final int icc_cs_btn_nav_send_selector_2x = 0x7f020034;
        public static final int icc_cs_btn_pull_down = 0x7f020035;
        public static final int icc_cs_btn_send = 0x7f020036;
        public static final int icc_cs_btn_send_2x = 0x7f020037;
        public static final int icc_cs_btn_send_light = 0x7f020038;
        public static final int icc_cs_btn_send_light_2x = 0x7f020039;
        public static final int icc_cs_ico_face_0 = 0x7f02003a;
        public static final int icc_cs_ico_face_1 = 0x7f02003b;
        public static final int icc_cs_ico_face_10 = 0x7f02003c;
        public static final int icc_cs_ico_face_11 = 0x7f02003d;
        public static final int icc_cs_ico_face_12 = 0x7f02003e;
        public static final int icc_cs_ico_face_13 = 0x7f02003f;
        public static final int icc_cs_ico_face_14 = 0x7f020040;
        public static final int icc_cs_ico_face_15 = 0x7f020041;
        public static final int icc_cs_ico_face_16 = 0x7f020042;
        public static final int icc_cs_ico_face_17 = 0x7f020043;
        public static final int icc_cs_ico_face_18 = 0x7f020044;
        public static final int icc_cs_ico_face_19 = 0x7f020045;
        public static final int icc_cs_ico_face_2 = 0x7f020046;
        public static final int icc_cs_ico_face_20 = 0x7f020047;
        public static final int icc_cs_ico_face_21 = 0x7f020048;
        public static final int icc_cs_ico_face_22 = 0x7f020049;
        public static final int icc_cs_ico_face_23 = 0x7f02004a;
        public static final int icc_cs_ico_face_24 = 0x7f02004b;
        public static final int icc_cs_ico_face_25 = 0x7f02004c;
        public static final int icc_cs_ico_face_26 = 0x7f02004d;
        public static final int icc_cs_ico_face_27 = 0x7f02004e;
        public static final int icc_cs_ico_face_3 = 0x7f02004f;
        public static final int icc_cs_ico_face_4 = 0x7f020050;
        public static final int icc_cs_ico_face_5 = 0x7f020051;
        public static final int icc_cs_ico_face_6 = 0x7f020052;
        public static final int icc_cs_ico_face_7 = 0x7f020053;
        public static final int icc_cs_ico_face_8 = 0x7f020054;
        public static final int icc_cs_ico_face_9 = 0x7f020055;
        public static final int icc_cs_ico_face_cs_btn_manservice_play = 0x7f020056;
        public static final int icc_cs_ico_face_cs_btn_manservice_stop = 0x7f020057;
        public static final int icc_cs_ico_head_man = 0x7f020058;
        public static final int icc_cs_ico_head_man_recv = 0x7f020059;
        public static final int icc_cs_ico_head_robot_wo = 0x7f02005a;
        public static final int icc_cs_ico_point = 0x7f02005b;
        public static final int icc_cs_round_edit = 0x7f02005c;
        public static final int icc_cs_tip_click_image = 0x7f02005d;
        public static final int icc_et_submit = 0x7f02005e;
        public static final int icc_frame_bgk = 0x7f02005f;
        public static final int icc_ic_launcher = 0x7f020060;
        public static final int icc_leaveword = 0x7f020061;
        public static final int icc_leaveword_2x = 0x7f020062;
        public static final int icc_leaveword_effect = 0x7f020063;
        public static final int icc_leaveword_effect_2x = 0x7f020064;
        public static final int icc_line = 0x7f020065;
        public static final int icc_page_focused = 0x7f020066;
        public static final int icc_page_unfocused = 0x7f020067;
        public static final int icc_replied = 0x7f020068;
        public static final int icc_replied_no = 0x7f020069;
        public static final int icc_robot = 0x7f02006a;
        public static final int icc_robot_2x = 0x7f02006b;
        public static final int icc_robot_effect = 0x7f02006c;
        public static final int icc_robot_effect_2x = 0x7f02006d;
        public static final int icc_service = 0x7f02006e;
        public static final int icc_service_2x = 0x7f02006f;
        public static final int icc_service_effect = 0x7f020070;
        public static final int icc_service_effect_2x = 0x7f020071;
    }

    public static final class id {
        public static final int activite_main_gate = 0x7f080008;
        public static final int activity_man = 0x7f080009;
        public static final int activity_wait = 0x7f08000c;
        public static final int activity_wait_clock = 0x7f08000d;
        public static final int acvivity_leave = 0x7f080000;
        public static final int acvivity_robot = 0x7f08000a;
        public static final int audio_tip = 0x7f080040;
        public static final int et_msg = 0x7f080004;
        public static final int et_phone = 0x7f080003;
        public static final int et_submit = 0x7f080005;
        public static final int first_tip_show = 0x7f08000b;
        public static final int image = 0x7f08000e;
        public static final int iv_replied = 0x7f080019;
        public static final int layout_frame = 0x7f080011;
        public static final int leaveword_input = 0x7f080001;
        public static final int lv_leaveword = 0x7f080006;
        public static final int message_guide = 0x7f080007;
        public static final int message_guide_chooser = 0x7f08001c;
        public static final int message_guide_chooser_leaveword = 0x7f080022;
        public static final int message_guide_chooser_leaveword_btn_desc = 0x7f080023;
        public static final int message_guide_chooser_man = 0x7f080020;
        public static final int message_guide_chooser_man_btn_desc = 0x7f080021;
        public static final int message_guide_chooser_robot = 0x7f08001e;
        public static final int message_guide_chooser_robot_btn_desc = 0x7f08001f;
        public static final int message_guide_left = 0x7f080025;
        public static final int message_guide_point = 0x7f080024;
        public static final int message_guide_right = 0x7f080026;
        public static final int message_guide_title = 0x7f08001d;
        public static final int message_history_loadmore = 0x7f08003e;
        public static final int message_input = 0x7f080027;
        public static final int message_input_audio_btn = 0x7f080029;
        public static final int message_input_audio_input = 0x7f08002b;
        public static final int message_input_editText = 0x7f08002a;
        public static final int message_input_face_btn = 0x7f08002c;
        public static final int message_input_face_chooser = 0x7f080032;
        public static final int message_input_pane = 0x7f080028;
        public static final int message_input_pic_album = 0x7f080030;
        public static final int message_input_pic_btn = 0x7f08002d;
        public static final int message_input_pic_camera = 0x7f080031;
        public static final int message_input_pic_chooser = 0x7f08002f;
        public static final int message_input_sendButton = 0x7f08002e;
        public static final int message_item_img_head = 0x7f080038;
        public static final int message_item_message = 0x7f080039;
        public static final int message_item_text_date = 0x7f080037;
        public static final int message_item_timetip = 0x7f08003a;
        public static final int message_linearlayout = 0x7f08003d;
        public static final int message_list = 0x7f08003c;
        public static final int message_list_list = 0x7f08003f;
        public static final int message_list_relall = 0x7f08003b;
        public static final int message_net_tip = 0x7f080002;
        public static final int notifyLayout = 0x7f08000f;
        public static final int page0_select = 0x7f080035;
        public static final int page1_select = 0x7f080036;
        public static final int page_select = 0x7f080034;
        public static final int tv_cate = 0x7f08001a;
        public static final int tv_catetitle = 0x7f080018;
        public static final int tv_companyName = 0x7f080013;
        public static final int tv_email = 0x7f080014;
        public static final int tv_msg = 0x7f080017;
        public static final int tv_name = 0x7f080012;
        public static final int tv_phone = 0x7f080015;
        public static final int tv_reply = 0x7f08001b;
        public static final int tv_sendtime = 0x7f080010;
        public static final int tv_subject = 0x7f080016;
        public static final int update_bar = 0x7f080043;
        public static final int update_data = 0x7f080045;
        public static final int update_data2 = 0x7f080046;
        public static final int update_list = 0x7f080042;
        public static final int update_percentage = 0x7f080044;
        public static final int update_title = 0x7f080041;
        public static final int viewpager = 0x7f080033;
    }

    public static final class layout {
        public static final int icc_activity_leaveword = 0x7f030000;
        public static final int icc_activity_main = 0x7f030001;
        public static final int icc_activity_man = 0x7f030002;
        public static final int icc_activity_robot = 0x7f030003;
        public static final int icc_activity_wait = 0x7f030004;
        public static final int icc_face_grid = 0x7f030005;
        public static final int icc_face_item = 0x7f030006;
        public static final int icc_leaveword_list = 0x7f030007;
        public static final int icc_message_guide = 0x7f030008;
        public static final int icc_message_input = 0x7f030009;
        public static final int icc_message_item_local = 0x7f03000a;
        public static final int icc_message_item_remote = 0x7f03000b;
        public static final int icc_message_list = 0x7f03000c;
        public static final int icc_software_update_main = 0x7f03000d;
        public static final int icc_update_view = 0x7f03000e;
    }

    public static final class string {
        public static final int activaty_main_gate_name = 0x7f060004;
        public static final int activaty_wait_second_text_init = 0x7f060005;
        public static final int activaty_wait_tip_text_content = 0x7f060007;
        public static final int activaty_wait_tip_text_init = 0x7f060006;
        public static final int application_name = 0x7f060003;
        public static final int message_gride_name_leaveword = 0x7f06000a;
        public static final int message_guide_button_desc = 0x7f06000d;
        public static final int message_guide_chooser_man_btn_desc = 0x7f06000f;
        public static final int message_guide_chooser_robot_btn_desc = 0x7f06000e;
        public static final int message_guide_exit_btn = 0x7f06000c;
        public static final int message_guide_exit_wait_btn = 0x7f06000b;
        public static final int message_guide_name_man = 0x7f060009;
        public static final int message_guide_name_robot = 0x7f060008;
        public static final int message_history_loadmore = 0x7f06001b;
        public static final int message_input_audio_btn = 0x7f060017;
        public static final int message_input_audio_input_desc = 0x7f060014;
        public static final int message_input_face_btn = 0x7f060015;
        public static final int message_input_pic_btn = 0x7f060016;
        public static final int message_input_send_desc = 0x7f060013;
        public static final int message_input_text_hint = 0x7f060018;
        public static final int message_item_date_desc = 0x7f060010;
        public static final int message_item_head_desc = 0x7f060011;
        public static final int message_item_msg_desc = 0x7f060012;
        public static final int message_net_tip = 0x7f06001c;
        public static final int message_tip_man_connect_error = 0x7f06001a;
        public static final int message_tip_robot_connect_error = 0x7f060019;
        public static final int server_host = 0x7f060001;
        public static final int server_host1 = 0x7f060002;
        public static final int server_host2 = 0x7f060000;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
