package com.sydeno.app.kunglin;

public final class R {
  private R() {}
  public static final class anim {
    public static int no_change=0x7f01002c;
    public static int pause_view=0x7f01002d;
    public static int resume_view=0x7f01002e;
    public static int slide_right_to_left=0x7f01002f;
    public static int slide_to_right=0x7f010030;
    private anim() {}
  }
  public static final class array {
    public static int category=0x7f030000;
    public static int menu_contents=0x7f030001;
    private array() {}
  }
  public static final class color {
    public static int background_color=0x7f06001d;
    public static int colorAccent=0x7f060034;
    public static int colorPrimary=0x7f060035;
    public static int colorPrimaryDark=0x7f060036;
    public static int color_0063f2=0x7f060037;
    public static int color_00d0b0=0x7f060038;
    public static int color_0f7407=0x7f060039;
    public static int color_333333=0x7f06003a;
    public static int color_33d9c0=0x7f06003b;
    public static int color_503860=0x7f06003c;
    public static int color_535353=0x7f06003d;
    public static int color_589a9a=0x7f06003e;
    public static int color_7b7b7b=0x7f06003f;
    public static int color_999999=0x7f060040;
    public static int color_black=0x7f060041;
    public static int color_black_50=0x7f060042;
    public static int color_dadada=0x7f060043;
    public static int color_dialog_under_line=0x7f060044;
    public static int color_divide_color=0x7f060045;
    public static int color_e8e8e8=0x7f060046;
    public static int color_eb866f=0x7f060047;
    public static int color_eccf81=0x7f060048;
    public static int color_f7f7f7=0x7f060049;
    public static int color_ff5c5c=0x7f06004a;
    public static int color_ff792a=0x7f06004b;
    public static int color_join_text=0x7f06004c;
    public static int color_kakao=0x7f06004d;
    public static int color_login=0x7f06004e;
    public static int color_main_theme=0x7f06004f;
    public static int color_no_univ=0x7f060050;
    public static int color_transparent=0x7f060051;
    public static int color_white=0x7f060052;
    public static int color_white_30=0x7f060053;
    public static int md__defaultBackground=0x7f060391;
    private color() {}
  }
  public static final class drawable {
    public static int actionbar_bg=0x7f080078;
    public static int app_menu_icon1=0x7f080079;
    public static int app_menu_icon10=0x7f08007a;
    public static int app_menu_icon11=0x7f08007b;
    public static int app_menu_icon2=0x7f08007c;
    public static int app_menu_icon3=0x7f08007d;
    public static int app_menu_icon4=0x7f08007e;
    public static int app_menu_icon5=0x7f08007f;
    public static int app_menu_icon6=0x7f080080;
    public static int app_menu_icon7=0x7f080081;
    public static int app_menu_icon9=0x7f080082;
    public static int bg_slide_transition=0x7f080085;
    public static int btn_alert=0x7f080086;
    public static int btn_bottom_round_transparent=0x7f080087;
    public static int btn_close=0x7f08008c;
    public static int btn_kakao_round=0x7f08008d;
    public static int btn_membership=0x7f08008e;
    public static int btn_my=0x7f08008f;
    public static int btn_normal=0x7f080090;
    public static int btn_preview=0x7f080091;
    public static int btn_round=0x7f080096;
    public static int btn_setting=0x7f080097;
    public static int btn_top_round_transparent=0x7f080098;
    public static int confirm_btn_bg=0x7f0800ac;
    public static int file_choose_cam=0x7f0800b2;
    public static int file_choose_doc=0x7f0800b3;
    public static int file_choose_pic=0x7f0800b4;
    public static int g_list_bg01=0x7f0800b5;
    public static int help_icon=0x7f0800b8;
    public static int ic_launcher_background=0x7f0800c5;
    public static int ic_launcher_foreground=0x7f0800c6;
    public static int id_icon=0x7f0800d0;
    public static int img_setting=0x7f0800d1;
    public static int intro_main=0x7f0800d2;
    public static int intro_sub_txt=0x7f0800d3;
    public static int join_back=0x7f0800d4;
    public static int join_icon=0x7f0800d5;
    public static int kong_app_1=0x7f0800d6;
    public static int left_arrow=0x7f0800d7;
    public static int login_bg=0x7f0800d8;
    public static int login_button_normal=0x7f0800d9;
    public static int login_button_pressed=0x7f0800da;
    public static int login_login_text=0x7f0800db;
    public static int loginwindow=0x7f0800dc;
    public static int logo=0x7f0800dd;
    public static int logo_white=0x7f0800de;
    public static int md__transparent=0x7f0800f5;
    public static int menu_icon__selected=0x7f0800f6;
    public static int menu_top_focused=0x7f0800f7;
    public static int push_icon=0x7f08012b;
    public static int pw_icon=0x7f08012c;
    public static int selector_login_btn=0x7f08012d;
    public static int we_bg_4x4_01=0x7f080131;
    public static int we_bg_4x4_03=0x7f080132;
    public static int white_bar=0x7f080133;
    public static int widget_day_indicator=0x7f080134;
    public static int widget_preview_timetable=0x7f080135;
    private drawable() {}
  }
  public static final class id {
    public static int action_logout=0x7f09003f;
    public static int action_my_info=0x7f090045;
    public static int bt_close=0x7f090072;
    public static int bt_close_day=0x7f090073;
    public static int bt_confirm=0x7f090074;
    public static int bt_confirm_dialog=0x7f090075;
    public static int bt_kakao_login=0x7f090076;
    public static int bt_login=0x7f090077;
    public static int et_id=0x7f0900cc;
    public static int et_pw=0x7f0900cd;
    public static int ib_close=0x7f0900f3;
    public static int ib_my=0x7f0900f4;
    public static int ib_preview=0x7f0900f5;
    public static int ib_register=0x7f0900f6;
    public static int iv_back=0x7f090106;
    public static int iv_left_icon=0x7f090107;
    public static int iv_loading=0x7f090108;
    public static int iv_logo=0x7f090109;
    public static int iv_right_icon=0x7f09010a;
    public static int l_camera=0x7f09010d;
    public static int l_close=0x7f09010e;
    public static int l_file=0x7f09010f;
    public static int l_id=0x7f090110;
    public static int l_main=0x7f090111;
    public static int l_main_fragment=0x7f090112;
    public static int l_my=0x7f090113;
    public static int l_picture=0x7f090114;
    public static int l_progress=0x7f090115;
    public static int l_pw=0x7f090116;
    public static int l_sub_layout=0x7f090117;
    public static int l_toolbar=0x7f090118;
    public static int l_top_section=0x7f090119;
    public static int l_transparent=0x7f09011a;
    public static int l_web_fragment=0x7f09011b;
    public static int l_work_menu=0x7f09011c;
    public static int ll_category=0x7f090128;
    public static int ll_confirm_dialog=0x7f090129;
    public static int ll_left_menu=0x7f09012a;
    public static int ll_menu=0x7f09012b;
    public static int ll_progress=0x7f09012c;
    public static int ll_right_menu=0x7f09012d;
    public static int nav_camtalk=0x7f090169;
    public static int pb_progress=0x7f09019f;
    public static int rl_actionbar=0x7f0901b2;
    public static int root_view=0x7f0901b3;
    public static int s_main=0x7f0901b6;
    public static int status_bar_spacer=0x7f0901f0;
    public static int swipe_refresh=0x7f0901f6;
    public static int toolbar=0x7f09021a;
    public static int tv_category=0x7f09022a;
    public static int tv_confirm_dialog_body=0x7f09022b;
    public static int tv_confirm_dialog_title=0x7f09022c;
    public static int tv_left=0x7f09022d;
    public static int tv_progress_body=0x7f09022e;
    public static int tv_right=0x7f09022f;
    public static int tv_tag=0x7f090230;
    public static int tv_title=0x7f090231;
    public static int tv_univ_id=0x7f090232;
    public static int wb_main=0x7f090243;
    public static int wb_main_event=0x7f090244;
    public static int wb_search_info=0x7f090245;
    private id() {}
  }
  public static final class layout {
    public static int activity_event=0x7f0c001c;
    public static int activity_event_webview=0x7f0c001d;
    public static int activity_intro=0x7f0c001e;
    public static int activity_join_memebership=0x7f0c001f;
    public static int activity_login=0x7f0c0020;
    public static int activity_main=0x7f0c0021;
    public static int activity_new_webview=0x7f0c0022;
    public static int activity_permission=0x7f0c0023;
    public static int app_bar_main=0x7f0c0025;
    public static int common_web_view=0x7f0c0028;
    public static int content_main=0x7f0c0029;
    public static int context_action=0x7f0c002a;
    public static int fragment_main=0x7f0c003b;
    public static int menu_list_item=0x7f0c0053;
    private layout() {}
  }
  public static final class menu {
    public static int activity_main_drawer=0x7f0e0000;
    public static int main=0x7f0e0001;
    private menu() {}
  }
  public static final class mipmap {
    public static int app_logo=0x7f0f0000;
    public static int ic_launcher=0x7f0f0001;
    public static int ic_launcher_round=0x7f0f0002;
    private mipmap() {}
  }
  public static final class string {
    public static int action_settings=0x7f12001b;
    public static int add_widget=0x7f12001c;
    public static int alert=0x7f12001d;
    public static int app_camera=0x7f12001f;
    public static int app_channel_desc=0x7f120020;
    public static int app_channel_id=0x7f120021;
    public static int app_file=0x7f120022;
    public static int app_menu=0x7f120023;
    public static int app_name=0x7f120024;
    public static int app_picture=0x7f120025;
    public static int app_version=0x7f120026;
    public static int appinfo_cooperate=0x7f120028;
    public static int appinfo_report=0x7f120029;
    public static int appwidget_text=0x7f12002a;
    public static int campus_talk=0x7f120037;
    public static int sydeno=0x7f120038;
    public static int sydeno_check=0x7f120039;
    public static int cancel=0x7f12003a;
    public static int category_comm=0x7f12003b;
    public static int category_even=0x7f12003c;
    public static int category_info=0x7f12003d;
    public static int category_lect=0x7f12003e;
    public static int cellnum_null=0x7f12003f;
    public static int check_network_connection=0x7f120043;
    public static int close=0x7f120045;
    public static int close_app=0x7f120046;
    public static int community=0x7f12005a;
    public static int confirm=0x7f12005b;
    public static int confirm_id_pw=0x7f12005c;
    public static int cooperate_email=0x7f12005d;
    public static int default_web_client_id=0x7f12005f;
    public static int desc_app_info=0x7f120060;
    public static int desc_custom=0x7f120061;
    public static int desc_event_cancel=0x7f120062;
    public static int desc_home=0x7f120063;
    public static int desc_logout=0x7f120064;
    public static int dialog_confirm_no=0x7f120065;
    public static int dialog_confirm_ok=0x7f120066;
    public static int dialog_confirm_title=0x7f120067;
    public static int dialog_confirm_update=0x7f120068;
    public static int dialog_confirm_yes=0x7f120069;
    public static int dialog_loading_body=0x7f12006a;
    public static int email_address=0x7f12006b;
    public static int error_app_version=0x7f12006d;
    public static int error_auth=0x7f12006e;
    public static int error_device=0x7f12006f;
    public static int error_root=0x7f120071;
    public static int event_noti_day=0x7f120072;
    public static int exist_cell=0x7f120073;
    public static int exist_id=0x7f120074;
    public static int fail_logout=0x7f120078;
    public static int firebase_database_url=0x7f12007d;
    public static int fri=0x7f12007e;
    public static int gcm_defaultSenderId=0x7f12007f;
    public static int gcm_error=0x7f120080;
    public static int google_api_key=0x7f120081;
    public static int google_app_id=0x7f120082;
    public static int google_crash_reporting_api_key=0x7f120083;
    public static int google_storage_bucket=0x7f120084;
    public static int id=0x7f120087;
    public static int id_format=0x7f120088;
    public static int id_length=0x7f120089;
    public static int info_error=0x7f12008a;
    public static int input_id=0x7f12008b;
    public static int input_pw=0x7f12008c;
    public static int input_user_id=0x7f12008d;
    public static int join_sydeno=0x7f12008f;
    public static int kakao_app_key=0x7f120090;
    public static int kakao_login_fail=0x7f120091;
    public static int loading=0x7f120092;
    public static int login=0x7f120093;
    public static int login_blueming=0x7f120094;
    public static int login_false=0x7f120095;
    public static int login_id=0x7f120096;
    public static int login_kakao=0x7f120097;
    public static int login_key=0x7f120098;
    public static int login_preview=0x7f120099;
    public static int login_title=0x7f12009a;
    public static int main_info_non_email=0x7f1200ac;
    public static int menu_even=0x7f1200c3;
    public static int menu_info=0x7f1200c4;
    public static int menu_lect=0x7f1200c5;
    public static int menu_talk=0x7f1200c6;
    public static int menu_term_widget=0x7f1200c7;
    public static int mon=0x7f1200c8;
    public static int my_menu=0x7f12010b;
    public static int navigation_drawer_close=0x7f12010e;
    public static int navigation_drawer_open=0x7f12010f;
    public static int need_help=0x7f120110;
    public static int no_remember_id=0x7f120111;
    public static int no_select_univ=0x7f120112;
    public static int no_title=0x7f120113;
    public static int not_room=0x7f120114;
    public static int not_support_version=0x7f120115;
    public static int notification_channel_id=0x7f120116;
    public static int notification_channel_name=0x7f120117;
    public static int notification_img=0x7f120118;
    public static int notification_section=0x7f120119;
    public static int notification_url=0x7f12011a;
    public static int notification_val=0x7f12011b;
    public static int option_menu_appinfo=0x7f12011c;
    public static int option_menu_my_info=0x7f12011d;
    public static int option_menu_my_point=0x7f12011e;
    public static int password=0x7f12011f;
    public static int permission_guide=0x7f120125;
    public static int project_id=0x7f120126;
    public static int push_type_chat=0x7f120127;
    public static int push_type_default=0x7f120128;
    public static int push_wrong_url=0x7f120129;
    public static int receive_key=0x7f12012a;
    public static int regist_error=0x7f12012b;
    public static int register=0x7f12012c;
    public static int report_email=0x7f12012d;
    public static int search_id=0x7f12012e;
    public static int search_pw=0x7f120130;
    public static int select_action=0x7f120134;
    public static int select_go_univ=0x7f120135;
    public static int select_login=0x7f120136;
    public static int select_univ=0x7f120137;
    public static int send_email=0x7f120138;
    public static int server_check=0x7f120139;
    public static int server_error=0x7f12013a;
    public static int start_app=0x7f12013d;
    public static int success_logout=0x7f12013f;
    public static int thu=0x7f120140;
    public static int toast_back_quit=0x7f120141;
    public static int try_again=0x7f120142;
    public static int tue=0x7f120143;
    public static int univ_code_error=0x7f120144;
    public static int user_error=0x7f120145;
    public static int wed=0x7f120146;
    private string() {}
  }
  public static final class style {
    public static int AlertDialogStyle=0x7f130002;
    public static int AppTheme=0x7f13000c;
    public static int AppTheme_AppBarOverlay=0x7f13000d;
    public static int AppTheme_PopupOverlay=0x7f13000e;
    public static int AppTheme_Transparent=0x7f13000f;
    public static int ImageStyle_UploadMenu=0x7f13012a;
    public static int NoActionBar_grayStatusBar=0x7f130145;
    public static int NoActionBar_translucent=0x7f130146;
    public static int NoActionBar_translucent_intro=0x7f130147;
    public static int TextStyle_UploadMenu=0x7f130258;
    public static int Theme_NoActionBar_Translucent=0x7f13033a;
    private style() {}
  }
  public static final class xml {
    public static int network_security_config=0x7f150005;
    public static int provider_paths=0x7f150006;
    private xml() {}
  }
}
