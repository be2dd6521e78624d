package com.valbetor.openfire;

public final class R {
    private R() {}

    public static final class anim {
        public static final int activity_closeenter_keep = 2130771980;
        public static final int activity_flip_horizontal_in = 2130771981;
        public static final int activity_flip_horizontal_out = 2130771982;
        public static final int activity_flip_vertical_in = 2130771983;
        public static final int activity_flip_vertical_out = 2130771984;
        public static final int activity_openexit_keep = 2130771985;
        public static final int activity_push_bottom_in = 2130771986;
        public static final int activity_push_right_in = 2130771987;
        public static final int activity_push_right_out = 2130771988;
        public static final int activity_push_up_in = 2130771989;
        public static final int card_flip_horizontal_left_in = 2130772002;
        public static final int card_flip_horizontal_left_out = 2130772003;
        public static final int card_flip_horizontal_right_in = 2130772004;
        public static final int card_flip_horizontal_right_out = 2130772005;
        public static final int card_flip_vertical_left_in = 2130772006;
        public static final int card_flip_vertical_left_out = 2130772007;
        public static final int card_flip_vertical_right_in = 2130772008;
        public static final int card_flip_vertical_right_out = 2130772009;
        public static final int fade_in = 2130772014;
        public static final int fade_out = 2130772015;
        public static final int flip_horizontal_in = 2130772016;
        public static final int flip_horizontal_out = 2130772017;
        public static final int flip_vertical_in = 2130772018;
        public static final int flip_vertical_out = 2130772019;
        public static final int paging_left_in = 2130772020;
        public static final int paging_left_out = 2130772021;
        public static final int paging_right_in = 2130772022;
        public static final int paging_right_out = 2130772023;
        public static final int pop_enter_rb = 2130772024;
        public static final int pop_enter_rt = 2130772025;
        public static final int pop_exit_rb = 2130772026;
        public static final int pop_exit_rt = 2130772027;
        public static final int pop_shake_in = 2130772028;
        public static final int pop_shake_out = 2130772029;
        public static final int popup_enter = 2130772030;
        public static final int popup_enter2 = 2130772031;
        public static final int popup_exit = 2130772032;
        public static final int popup_exit2 = 2130772033;
        public static final int push_bottom_in = 2130772034;
        public static final int push_bottom_in_spring = 2130772035;
        public static final int push_bottom_out = 2130772036;
        public static final int push_left_in = 2130772037;
        public static final int push_left_out = 2130772038;
        public static final int push_right_in = 2130772039;
        public static final int push_right_out = 2130772040;
        public static final int push_up_in = 2130772041;
        public static final int push_up_out = 2130772042;
        public static final int rotate_in = 2130772043;
        public static final int rotate_out = 2130772044;
        public static final int scale_in = 2130772045;
        public static final int scale_out = 2130772046;
        public static final int slide_in_from_bottom = 2130772047;
        public static final int slide_in_from_top = 2130772048;
        public static final int slide_out_to_bottom = 2130772049;
        public static final int slide_out_to_top = 2130772050;

        private anim() {}
    }

    public static final class attr {
        public static final int border_color = 2130903105;
        public static final int border_radius = 2130903106;
        public static final int border_width = 2130903107;
        public static final int corner_position = 2130903221;
        public static final int tsquare_dayBackground = 2130903598;
        public static final int tsquare_dayTextColor = 2130903599;
        public static final int tsquare_displayHeader = 2130903600;
        public static final int tsquare_dividerColor = 2130903601;
        public static final int tsquare_headerTextColor = 2130903602;
        public static final int tsquare_state_current_month = 2130903603;
        public static final int tsquare_state_highlighted = 2130903604;
        public static final int tsquare_state_range_first = 2130903605;
        public static final int tsquare_state_range_last = 2130903606;
        public static final int tsquare_state_range_middle = 2130903607;
        public static final int tsquare_state_selectable = 2130903608;
        public static final int tsquare_state_today = 2130903609;
        public static final int tsquare_titleTextColor = 2130903610;

        private attr() {}
    }

    public static final class color {
        public static final int background_gray = 2131034140;
        public static final int bg_gray = 2131034143;
        public static final int black = 2131034144;
        public static final int btn_pre = 2131034151;
        public static final int calendar_active_month_bg = 2131034154;
        public static final int calendar_bg = 2131034155;
        public static final int calendar_divider = 2131034156;
        public static final int calendar_highlighted_day_bg = 2131034157;
        public static final int calendar_inactive_month_bg = 2131034158;
        public static final int calendar_selected_day_bg = 2131034159;
        public static final int calendar_selected_range_bg = 2131034160;
        public static final int calendar_text_active = 2131034161;
        public static final int calendar_text_highlighted = 2131034162;
        public static final int calendar_text_inactive = 2131034163;
        public static final int calendar_text_selected = 2131034164;
        public static final int calendar_text_unselectable = 2131034165;
        public static final int colorAccent = 2131034170;
        public static final int colorPrimary = 2131034171;
        public static final int colorPrimaryDark = 2131034172;
        public static final int data_table_column1 = 2131034184;
        public static final int data_table_column2 = 2131034185;
        public static final int data_table_item1 = 2131034186;
        public static final int data_table_item2 = 2131034187;
        public static final int data_table_title1 = 2131034188;
        public static final int data_table_title2 = 2131034189;
        public static final int default_text_color = 2131034190;
        public static final int folder_text_color = 2131034210;
        public static final int input_idcard_done = 2131034215;
        public static final int input_idcard_title_bg = 2131034216;
        public static final int textcolor_black = 2131034284;
        public static final int textcolor_deepgray = 2131034285;
        public static final int textcolor_white = 2131034286;
        public static final int theme_color = 2131034287;
        public static final int theme_color_h = 2131034288;
        public static final int time_bg = 2131034289;
        public static final int transparent = 2131034292;
        public static final int white = 2131034309;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099726;
        public static final int activity_vertical_margin = 2131099727;
        public static final int calendar_cell_height = 2131099730;
        public static final int calendar_day_headers_paddingbottom = 2131099731;
        public static final int calendar_month_title_bottommargin = 2131099732;
        public static final int calendar_month_topmargin = 2131099733;
        public static final int calendar_text_medium = 2131099734;
        public static final int calendar_text_small = 2131099735;
        public static final int data_table_line_height = 2131099746;
        public static final int data_table_line_padding = 2131099747;
        public static final int data_table_title_height = 2131099748;
        public static final int folder_cover_size = 2131099798;
        public static final int header_footer_left_right_padding = 2131099799;
        public static final int header_footer_top_bottom_padding = 2131099800;
        public static final int id_card_height = 2131099808;
        public static final int image_size = 2131099809;
        public static final int indicator_corner_radius = 2131099810;
        public static final int indicator_internal_padding = 2131099811;
        public static final int indicator_right_padding = 2131099812;
        public static final int password_line_height = 2131099879;
        public static final int password_text_size = 2131099880;
        public static final int password_title_line_height = 2131099881;
        public static final int space_size = 2131099892;

        private dimen() {}
    }

    public static final class drawable {
        public static final int action_btn = 2131165276;
        public static final int actionsheet_bottom_normal = 2131165277;
        public static final int actionsheet_bottom_pressed = 2131165278;
        public static final int actionsheet_bottom_selector = 2131165279;
        public static final int actionsheet_middle_normal = 2131165280;
        public static final int actionsheet_middle_pressed = 2131165281;
        public static final int actionsheet_middle_selector = 2131165282;
        public static final int actionsheet_single_normal = 2131165283;
        public static final int actionsheet_single_pressed = 2131165284;
        public static final int actionsheet_single_selector = 2131165285;
        public static final int actionsheet_top_normal = 2131165286;
        public static final int actionsheet_top_pressed = 2131165287;
        public static final int actionsheet_top_selector = 2131165288;
        public static final int arrow_down = 2131165290;
        public static final int arrow_up = 2131165291;
        public static final int asy = 2131165292;
        public static final int back_black_t = 2131165296;
        public static final int bottom_line = 2131165297;
        public static final int btn_back = 2131165298;
        public static final int btn_bg = 2131165299;
        public static final int btn_selected = 2131165308;
        public static final int btn_unselected = 2131165309;
        public static final int calendar_bg_selector = 2131165310;
        public static final int camera = 2131165311;
        public static final int camera_cancel = 2131165312;
        public static final int camera_logo_card = 2131165313;
        public static final int common_selector_bg = 2131165334;
        public static final int data_table_bg1 = 2131165335;
        public static final int data_table_bg2 = 2131165336;
        public static final int default_check = 2131165337;
        public static final int default_error = 2131165338;
        public static final int default_icon = 2131165339;
        public static final int default_icon1 = 2131165340;
        public static final int default_ptr_flip = 2131165341;
        public static final int default_ptr_rotate = 2131165342;
        public static final int delete = 2131165343;
        public static final int dot_chosed = 2131165350;
        public static final int dot_nor = 2131165351;
        public static final int f000 = 2131165352;
        public static final int f001 = 2131165353;
        public static final int f002 = 2131165354;
        public static final int f003 = 2131165355;
        public static final int f004 = 2131165356;
        public static final int f005 = 2131165357;
        public static final int f006 = 2131165358;
        public static final int f007 = 2131165359;
        public static final int f008 = 2131165360;
        public static final int f009 = 2131165361;
        public static final int f010 = 2131165362;
        public static final int f011 = 2131165363;
        public static final int f012 = 2131165364;
        public static final int f013 = 2131165365;
        public static final int f014 = 2131165366;
        public static final int f015 = 2131165367;
        public static final int f016 = 2131165368;
        public static final int f017 = 2131165369;
        public static final int f018 = 2131165370;
        public static final int f019 = 2131165371;
        public static final int f020 = 2131165372;
        public static final int f021 = 2131165373;
        public static final int f022 = 2131165374;
        public static final int f023 = 2131165375;
        public static final int f024 = 2131165376;
        public static final int f025 = 2131165377;
        public static final int f026 = 2131165378;
        public static final int f027 = 2131165379;
        public static final int f028 = 2131165380;
        public static final int f029 = 2131165381;
        public static final int f030 = 2131165382;
        public static final int f031 = 2131165383;
        public static final int f032 = 2131165384;
        public static final int f033 = 2131165385;
        public static final int f034 = 2131165386;
        public static final int f035 = 2131165387;
        public static final int f036 = 2131165388;
        public static final int f037 = 2131165389;
        public static final int f038 = 2131165390;
        public static final int f039 = 2131165391;
        public static final int f040 = 2131165392;
        public static final int f041 = 2131165393;
        public static final int f042 = 2131165394;
        public static final int f043 = 2131165395;
        public static final int f044 = 2131165396;
        public static final int f045 = 2131165397;
        public static final int f046 = 2131165398;
        public static final int f047 = 2131165399;
        public static final int f048 = 2131165400;
        public static final int f049 = 2131165401;
        public static final int f050 = 2131165402;
        public static final int f051 = 2131165403;
        public static final int f052 = 2131165404;
        public static final int f053 = 2131165405;
        public static final int f054 = 2131165406;
        public static final int f055 = 2131165407;
        public static final int f056 = 2131165408;
        public static final int f057 = 2131165409;
        public static final int f058 = 2131165410;
        public static final int f059 = 2131165411;
        public static final int f060 = 2131165412;
        public static final int f061 = 2131165413;
        public static final int f062 = 2131165414;
        public static final int f063 = 2131165415;
        public static final int f064 = 2131165416;
        public static final int f065 = 2131165417;
        public static final int f066 = 2131165418;
        public static final int f067 = 2131165419;
        public static final int f068 = 2131165420;
        public static final int f069 = 2131165421;
        public static final int f070 = 2131165422;
        public static final int f071 = 2131165423;
        public static final int f072 = 2131165424;
        public static final int f073 = 2131165425;
        public static final int f074 = 2131165426;
        public static final int f075 = 2131165427;
        public static final int f076 = 2131165428;
        public static final int f077 = 2131165429;
        public static final int f078 = 2131165430;
        public static final int f079 = 2131165431;
        public static final int f080 = 2131165432;
        public static final int f081 = 2131165433;
        public static final int f082 = 2131165434;
        public static final int f083 = 2131165435;
        public static final int f084 = 2131165436;
        public static final int f085 = 2131165437;
        public static final int f086 = 2131165438;
        public static final int f087 = 2131165439;
        public static final int f088 = 2131165440;
        public static final int f089 = 2131165441;
        public static final int f090 = 2131165442;
        public static final int f091 = 2131165443;
        public static final int f092 = 2131165444;
        public static final int f093 = 2131165445;
        public static final int f094 = 2131165446;
        public static final int f095 = 2131165447;
        public static final int f096 = 2131165448;
        public static final int f097 = 2131165449;
        public static final int f098 = 2131165450;
        public static final int f099 = 2131165451;
        public static final int f100 = 2131165452;
        public static final int f101 = 2131165453;
        public static final int f102 = 2131165454;
        public static final int f103 = 2131165455;
        public static final int f104 = 2131165456;
        public static final int f105 = 2131165457;
        public static final int f106 = 2131165458;
        public static final int f107 = 2131165459;
        public static final int f108 = 2131165460;
        public static final int f109 = 2131165461;
        public static final int f110 = 2131165462;
        public static final int f111 = 2131165463;
        public static final int f112 = 2131165464;
        public static final int f113 = 2131165465;
        public static final int f114 = 2131165466;
        public static final int f115 = 2131165467;
        public static final int f116 = 2131165468;
        public static final int f117 = 2131165469;
        public static final int f118 = 2131165470;
        public static final int f119 = 2131165471;
        public static final int f120 = 2131165472;
        public static final int f121 = 2131165473;
        public static final int f122 = 2131165474;
        public static final int f123 = 2131165475;
        public static final int f124 = 2131165476;
        public static final int f125 = 2131165477;
        public static final int f126 = 2131165478;
        public static final int g000 = 2131165481;
        public static final int g001 = 2131165482;
        public static final int g002 = 2131165483;
        public static final int g003 = 2131165484;
        public static final int g004 = 2131165485;
        public static final int g005 = 2131165486;
        public static final int g006 = 2131165487;
        public static final int g007 = 2131165488;
        public static final int g008 = 2131165489;
        public static final int g009 = 2131165490;
        public static final int g010 = 2131165491;
        public static final int g011 = 2131165492;
        public static final int g012 = 2131165493;
        public static final int g013 = 2131165494;
        public static final int g014 = 2131165495;
        public static final int g015 = 2131165496;
        public static final int g016 = 2131165497;
        public static final int g017 = 2131165498;
        public static final int g018 = 2131165499;
        public static final int g019 = 2131165500;
        public static final int g020 = 2131165501;
        public static final int g021 = 2131165502;
        public static final int g022 = 2131165503;
        public static final int g023 = 2131165504;
        public static final int g024 = 2131165505;
        public static final int g025 = 2131165506;
        public static final int g026 = 2131165507;
        public static final int g027 = 2131165508;
        public static final int g028 = 2131165509;
        public static final int g029 = 2131165510;
        public static final int g030 = 2131165511;
        public static final int g031 = 2131165512;
        public static final int g032 = 2131165513;
        public static final int g033 = 2131165514;
        public static final int g034 = 2131165515;
        public static final int g035 = 2131165516;
        public static final int gallery = 2131165517;
        public static final int graytakephoto = 2131165521;
        public static final int ic_ad = 2131165522;
        public static final int ic_back = 2131165526;
        public static final int icon_keyboard = 2131165537;
        public static final int icon_pic = 2131165538;
        public static final int icon_send_w = 2131165539;
        public static final int icon_smile = 2131165540;
        public static final int icon_voice = 2131165541;
        public static final int image_bg = 2131165542;
        public static final int image_bg_mine = 2131165543;
        public static final int indicator_arrow = 2131165544;
        public static final int indicator_bg_bottom = 2131165545;
        public static final int indicator_bg_top = 2131165546;
        public static final int input_bg = 2131165547;
        public static final int input_clear_button = 2131165548;
        public static final int input_edittext_bg = 2131165549;
        public static final int input_edittext_bg2 = 2131165550;
        public static final int kefu = 2131165551;
        public static final int key_del = 2131165552;
        public static final int keyword_h = 2131165554;
        public static final int light_off = 2131165557;
        public static final int light_on = 2131165558;
        public static final int lightoff_t = 2131165559;
        public static final int lighton_t = 2131165560;
        public static final int lixi = 2131165562;
        public static final int map = 2131165565;
        public static final int media_del = 2131165566;
        public static final int mic_2 = 2131165567;
        public static final int mic_3 = 2131165568;
        public static final int mic_4 = 2131165569;
        public static final int mic_5 = 2131165570;
        public static final int mic_cancel = 2131165571;
        public static final int msg_bg = 2131165572;
        public static final int msg_bg_mine = 2131165573;
        public static final int msg_voice_receive_anim = 2131165574;
        public static final int msg_voice_send_anim = 2131165575;
        public static final int orders_btn = 2131165591;
        public static final int orders_btn_press = 2131165592;
        public static final int orders_button = 2131165593;
        public static final int password_border = 2131165594;
        public static final int password_border_pressed = 2131165595;
        public static final int password_dark_border = 2131165596;
        public static final int password_dark_border_pressed = 2131165597;
        public static final int password_dark_selector = 2131165598;
        public static final int password_selector = 2131165599;
        public static final int password_title = 2131165600;
        public static final int password_title_border = 2131165601;
        public static final int record_animate_00 = 2131165610;
        public static final int record_animate_01 = 2131165611;
        public static final int record_animate_02 = 2131165612;
        public static final int record_animate_03 = 2131165613;
        public static final int record_animate_04 = 2131165614;
        public static final int record_animate_05 = 2131165615;
        public static final int record_animate_06 = 2131165616;
        public static final int record_animate_07 = 2131165617;
        public static final int record_animate_08 = 2131165618;
        public static final int record_animate_09 = 2131165619;
        public static final int record_animate_10 = 2131165620;
        public static final int record_animate_11 = 2131165621;
        public static final int record_animate_12 = 2131165622;
        public static final int record_animate_13 = 2131165623;
        public static final int record_animate_14 = 2131165624;
        public static final int redpackage_bg = 2131165625;
        public static final int redpackage_bg_mine = 2131165626;
        public static final int redpackage_smark = 2131165627;
        public static final int reset_camera = 2131165629;
        public static final int reset_t = 2131165630;
        public static final int round_background = 2131165631;
        public static final int search = 2131165633;
        public static final int search_top_bg = 2131165634;
        public static final int select_bg = 2131165635;
        public static final int select_bg_1 = 2131165636;
        public static final int select_bg_2 = 2131165637;
        public static final int select_bg_3 = 2131165638;
        public static final int send_bg = 2131165639;
        public static final int send_bg_h = 2131165640;
        public static final int send_bg_selector = 2131165641;
        public static final int take_photo = 2131165644;
        public static final int takepic_t = 2131165645;
        public static final int temp_image = 2131165646;
        public static final int text_indicator = 2131165647;
        public static final int touxiang = 2131165650;
        public static final int transfer = 2131165651;
        public static final int voice_anim = 2131165675;
        public static final int voice_h = 2131165676;
        public static final int voicefrom0 = 2131165677;
        public static final int voicefrom1 = 2131165678;
        public static final int voicefrom2 = 2131165679;
        public static final int voicefrom3 = 2131165680;
        public static final int voiceto0 = 2131165681;
        public static final int voiceto1 = 2131165682;
        public static final int voiceto2 = 2131165683;
        public static final int voiceto3 = 2131165684;
        public static final int wb_refresh_arrow = 2131165685;
        public static final int wb_refresh_arrow_reverse = 2131165686;

        private drawable() {}
    }

    public static final class id {
        public static final int MsgLL = 2131230725;
        public static final int backbtn = 2131230791;
        public static final int bar_layout = 2131230792;
        public static final int btn_back = 2131230797;
        public static final int calendar_grid = 2131230802;
        public static final int calendar_plus_bottom_label = 2131230803;
        public static final int calendar_view = 2131230804;
        public static final int catalog = 2131230814;
        public static final int category_btn = 2131230815;
        public static final int chat_act_layout = 2131230821;
        public static final int checkmark = 2131230824;
        public static final int commit = 2131230832;
        public static final int container = 2131230833;
        public static final int content = 2131230834;
        public static final int country_lvcountry = 2131230837;
        public static final int cover = 2131230838;
        public static final int datePicker = 2131230842;
        public static final int day_title = 2131230843;
        public static final int day_view_adapter_class = 2131230844;
        public static final int deleteBtn = 2131230850;
        public static final int drawer_layout = 2131230861;
        public static final int edicting_layout = 2131230862;
        public static final int expBtn = 2131230869;
        public static final int expView = 2131230870;
        public static final int fl_inner = 2131230878;
        public static final int footer = 2131230879;
        public static final int frame_fragment = 2131230881;
        public static final int gifView = 2131230883;
        public static final int grid = 2131230886;
        public static final int gvAllExpression = 2131230889;
        public static final int head = 2131230890;
        public static final int headImg = 2131230891;
        public static final int head_arrowImageView = 2131230893;
        public static final int head_contentLayout = 2131230894;
        public static final int head_lastUpdatedTextView = 2131230895;
        public static final int head_progressBar = 2131230896;
        public static final int head_tipsTextView = 2131230897;
        public static final int image = 2131230905;
        public static final int image_grid = 2131230907;
        public static final int imgView = 2131230908;
        public static final int indicator = 2131230912;
        public static final int input_idcard_0 = 2131230914;
        public static final int input_idcard_1 = 2131230915;
        public static final int input_idcard_2 = 2131230916;
        public static final int input_idcard_3 = 2131230917;
        public static final int input_idcard_4 = 2131230918;
        public static final int input_idcard_5 = 2131230919;
        public static final int input_idcard_6 = 2131230920;
        public static final int input_idcard_7 = 2131230921;
        public static final int input_idcard_8 = 2131230922;
        public static final int input_idcard_9 = 2131230923;
        public static final int input_idcard_clear = 2131230924;
        public static final int input_idcard_done = 2131230925;
        public static final int input_idcard_x = 2131230926;
        public static final int itemHorizontalScrollView1 = 2131230929;
        public static final int itemLinearLayout1 = 2131230930;
        public static final int itemParentRelativeLayout = 2131230931;
        public static final int itemScrollContainer = 2131230932;
        public static final int itemText = 2131230933;
        public static final int itemTextView1 = 2131230934;
        public static final int itemTextView10 = 2131230935;
        public static final int itemTextView2 = 2131230936;
        public static final int itemTextView3 = 2131230937;
        public static final int itemTextView4 = 2131230938;
        public static final int itemTextView5 = 2131230939;
        public static final int itemTextView6 = 2131230940;
        public static final int itemTextView7 = 2131230941;
        public static final int itemTextView8 = 2131230942;
        public static final int itemTextView9 = 2131230943;
        public static final int iv_userIcon = 2131230947;
        public static final int keyboardView = 2131230948;
        public static final int left = 2131230951;
        public static final int left_drawer = 2131230952;
        public static final int lightFL = 2131230954;
        public static final int lightoff = 2131230955;
        public static final int lighton = 2131230956;
        public static final int listView = 2131230961;
        public static final int listView1 = 2131230962;
        public static final int ll_viewArea = 2131230964;
        public static final int logo_card = 2131230965;
        public static final int map1 = 2131230966;
        public static final int map2 = 2131230967;
        public static final int map3 = 2131230968;
        public static final int map_content = 2131230969;
        public static final int mask = 2131230970;
        public static final int menuImgV = 2131230973;
        public static final int menuTxtV = 2131230974;
        public static final int moreBtn = 2131230978;
        public static final int moreGv = 2131230979;
        public static final int moreLayout = 2131230980;
        public static final int msgText = 2131230981;
        public static final int msgView = 2131230982;
        public static final int name = 2131230987;
        public static final int nameView = 2131230988;
        public static final int ok_btn = 2131231001;
        public static final int pad_container = 2131231005;
        public static final int pad_frameRL = 2131231006;
        public static final int pad_frame_bottom = 2131231007;
        public static final int pad_frame_side = 2131231008;
        public static final int pad_frame_sideRight = 2131231009;
        public static final int pad_frame_top = 2131231010;
        public static final int password_0 = 2131231015;
        public static final int password_1 = 2131231016;
        public static final int password_2 = 2131231017;
        public static final int password_3 = 2131231018;
        public static final int password_4 = 2131231019;
        public static final int password_5 = 2131231020;
        public static final int password_6 = 2131231021;
        public static final int password_7 = 2131231022;
        public static final int password_8 = 2131231023;
        public static final int password_9 = 2131231024;
        public static final int password_clear = 2131231025;
        public static final int password_done = 2131231026;
        public static final int password_title = 2131231027;
        public static final int password_title_line = 2131231028;
        public static final int preview = 2131231039;
        public static final int progressBar = 2131231040;
        public static final int pull_to_refresh_image = 2131231044;
        public static final int pull_to_refresh_progress = 2131231045;
        public static final int pull_to_refresh_sub_text = 2131231046;
        public static final int pull_to_refresh_text = 2131231047;
        public static final int recordBtn = 2131231051;
        public static final int recordView = 2131231052;
        public static final int redPackageBless = 2131231055;
        public static final int redPacketLL = 2131231056;
        public static final int rg_tab = 2131231063;
        public static final int right = 2131231064;
        public static final int right_drawer = 2131231065;
        public static final int sendBtn = 2131231091;
        public static final int sidrbar = 2131231096;
        public static final int sign = 2131231097;
        public static final int size = 2131231098;
        public static final int soundView = 2131231104;
        public static final int surfaceViwe = 2131231119;
        public static final int switch_camera = 2131231120;
        public static final int takepic_btn = 2131231130;
        public static final int takepic_layout = 2131231131;
        public static final int timePicker = 2131231143;
        public static final int timeView = 2131231144;
        public static final int timeline_area = 2131231145;
        public static final int title = 2131231146;
        public static final int titleHorizontalScrollView1 = 2131231148;
        public static final int titleLinearLayout1 = 2131231149;
        public static final int titleParentRelativeLayout = 2131231150;
        public static final int titleScrollContainer = 2131231151;
        public static final int titleTextView1 = 2131231152;
        public static final int titleTextView10 = 2131231153;
        public static final int titleTextView2 = 2131231154;
        public static final int titleTextView3 = 2131231155;
        public static final int titleTextView4 = 2131231156;
        public static final int titleTextView5 = 2131231157;
        public static final int titleTextView6 = 2131231158;
        public static final int titleTextView7 = 2131231159;
        public static final int titleTextView8 = 2131231160;
        public static final int titleTextView9 = 2131231161;
        public static final int tv_custName = 2131231181;
        public static final int tv_custNameType = 2131231182;
        public static final int tv_custPhone = 2131231183;
        public static final int tv_custPhoneType = 2131231184;
        public static final int voiceBtn = 2131231227;
        public static final int voiceView = 2131231228;

        private id() {}
    }

    public static final class integer {
        public static final int activity_out_time_horizontal = 2131296258;
        public static final int activity_out_time_vertical = 2131296259;
        public static final int activity_start_delay = 2131296260;
        public static final int slide_start_delay = 2131296274;
        public static final int window_scale_anim_time = 2131296276;

        private integer() {}
    }

    public static final class layout {
        public static final int acti_show_pic = 2131427356;
        public static final int actionsheet = 2131427357;
        public static final int activity_default = 2131427359;
        public static final int activity_main = 2131427361;
        public static final int activity_signature = 2131427365;
        public static final int chat_embed_layout = 2131427368;
        public static final int chatmore_gridview_item = 2131427369;
        public static final int cmp_customer_actionbar = 2131427370;
        public static final int datalist = 2131427376;
        public static final int datalist_item = 2131427377;
        public static final int datalist_item2 = 2131427378;
        public static final int datalist_item3 = 2131427379;
        public static final int datalist_item4 = 2131427380;
        public static final int datalist_item_header = 2131427381;
        public static final int datatable = 2131427382;
        public static final int datatable_item = 2131427383;
        public static final int datatable_title = 2131427384;
        public static final int dialog_datetime = 2131427400;
        public static final int expression_view = 2131427402;
        public static final int fragment_multi_image = 2131427404;
        public static final int googlemap_fragment0 = 2131427405;
        public static final int googlemap_fragment1 = 2131427406;
        public static final int googlemap_fragment2 = 2131427407;
        public static final int googlemap_fragment3 = 2131427408;
        public static final int head = 2131427409;
        public static final int input_idcard = 2131427411;
        public static final int list_item_camera = 2131427414;
        public static final int list_item_folder = 2131427415;
        public static final int list_item_image = 2131427416;
        public static final int month = 2131427419;
        public static final int month_plus = 2131427420;
        public static final int mutimenu = 2131427423;
        public static final int pad_frame = 2131427439;
        public static final int pad_frame_2 = 2131427440;
        public static final int pager_content = 2131427441;
        public static final int password = 2131427442;
        public static final int pull_to_refresh_header_vertical = 2131427448;
        public static final int row_chat = 2131427449;
        public static final int row_chat_mine = 2131427450;
        public static final int sample_calendar_picker = 2131427451;
        public static final int sample_calendar_plus_picker = 2131427452;
        public static final int select_item = 2131427456;
        public static final int singleexpression = 2131427457;
        public static final int singleexpression_gif = 2131427458;
        public static final int tiny_camera = 2131427461;
        public static final int tiny_frame_page_content = 2131427462;
        public static final int week = 2131427468;
        public static final int week_plus = 2131427469;

        private layout() {}
    }

    public static final class string {
        public static final int April = 2131689472;
        public static final int August = 2131689473;
        public static final int December = 2131689474;
        public static final int February = 2131689475;
        public static final int Friday = 2131689476;
        public static final int January = 2131689477;
        public static final int July = 2131689478;
        public static final int June = 2131689479;
        public static final int March = 2131689480;
        public static final int May = 2131689481;
        public static final int Monday = 2131689482;
        public static final int November = 2131689483;
        public static final int October = 2131689484;
        public static final int Saturday = 2131689485;
        public static final int September = 2131689486;
        public static final int Sunday = 2131689487;
        public static final int Thursday = 2131689488;
        public static final int Tuesday = 2131689489;
        public static final int Wednesday = 2131689490;
        public static final int all_images = 2131689520;
        public static final int app_tip = 2131689523;
        public static final int backbtn_string = 2131689525;
        public static final int be_sending = 2131689526;
        public static final int btn_ok = 2131689528;
        public static final int cancel = 2131689530;
        public static final int check_permission = 2131689533;
        public static final int complete = 2131689571;
        public static final int day = 2131689572;
        public static final int day_name_format = 2131689573;
        public static final int exitTip = 2131689577;
        public static final int failure = 2131689581;
        public static final int folder_all = 2131689586;
        public static final int gallery = 2131689587;
        public static final int hint_search = 2131689596;
        public static final int hint_search_new = 2131689597;
        public static final int hour_ago = 2131689598;
        public static final int identification_failed = 2131689599;
        public static final int image_unit = 2131689601;
        public static final int invalid_date = 2131689603;
        public static final int just_now = 2131689604;
        public static final int light1_string = 2131689606;
        public static final int light2_string = 2131689607;
        public static final int message_error_storage = 2131689608;
        public static final int message_install_failed = 2131689609;
        public static final int message_permission_always_failed = 2131689610;
        public static final int message_permission_rationale = 2131689611;
        public static final int message_setting_comeback = 2131689612;
        public static final int minutes_ago = 2131689614;
        public static final int month = 2131689615;
        public static final int month_name_format = 2131689616;
        public static final int msg_amount_limit = 2131689617;
        public static final int msg_no_camera = 2131689621;
        public static final int next = 2131689626;
        public static final int no_camera_permission = 2131689627;
        public static final int nonsupport_identification = 2131689628;
        public static final int noti_channel_default = 2131689629;
        public static final int noti_channel_second = 2131689630;
        public static final int occupied = 2131689631;
        public static final int permission_name_calendar = 2131689637;
        public static final int permission_name_camera = 2131689638;
        public static final int permission_name_contacts = 2131689639;
        public static final int permission_name_location = 2131689640;
        public static final int permission_name_microphone = 2131689641;
        public static final int permission_name_phone = 2131689642;
        public static final int permission_name_sensors = 2131689643;
        public static final int permission_name_sms = 2131689644;
        public static final int permission_name_storage = 2131689645;
        public static final int press_record = 2131689648;
        public static final int preview = 2131689649;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131689651;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131689652;
        public static final int pull_to_refresh_from_bottom_release_label = 2131689653;
        public static final int pull_to_refresh_pull_label = 2131689654;
        public static final int pull_to_refresh_refreshing_label = 2131689655;
        public static final int pull_to_refresh_release_label = 2131689656;
        public static final int request_UnknownHost = 2131689658;
        public static final int request_connectTimeout = 2131689659;
        public static final int request_exception = 2131689660;
        public static final int request_fileNotFound = 2131689661;
        public static final int request_socketTimeout = 2131689662;
        public static final int resume = 2131689663;
        public static final int save_image = 2131689664;
        public static final int save_text = 2131689665;
        public static final int send = 2131689667;
        public static final int sending_failure = 2131689668;
        public static final int setting = 2131689669;
        public static final int sign = 2131689670;
        public static final int speech_duration = 2131689671;
        public static final int switch_text = 2131689674;
        public static final int takepic_btn_string = 2131689675;
        public static final int the_day_after_tomorrow = 2131689676;
        public static final int the_day_before_yesterday = 2131689677;
        public static final int time_am = 2131689678;
        public static final int time_pm = 2131689679;
        public static final int title_dialog = 2131689680;
        public static final int today = 2131689681;
        public static final int tomorrow = 2131689682;
        public static final int week = 2131689765;
        public static final int write_message = 2131689766;
        public static final int yesterday = 2131689767;

        private string() {}
    }

    public static final class style {
        public static final int ActionSheet = 2131755009;
        public static final int ActionSheetAnimation = 2131755010;
        public static final int AppTheme = 2131755018;
        public static final int AppTheme_TinyActivity = 2131755021;
        public static final int AppTheme_TransparentActivity = 2131755022;
        public static final int CalendarCell = 2131755212;
        public static final int CalendarCell_CalendarDate = 2131755213;
        public static final int CalendarPlusCell = 2131755214;
        public static final int FlipHorizontalAnimation = 2131755220;
        public static final int FlipVerticalAnimation = 2131755221;
        public static final int InputIDCard = 2131755222;
        public static final int NoAnimationStyle = 2131755224;
        public static final int Password = 2131755225;
        public static final int PasswordDialog = 2131755226;
        public static final int Permission = 2131755228;
        public static final int Permission_Theme = 2131755229;
        public static final int Permission_Theme_Activity = 2131755230;
        public static final int Permission_Theme_Dialog = 2131755231;
        public static final int PopShakeAnimation = 2131755246;
        public static final int PopupAnimation = 2131755247;
        public static final int PopupAnimation2 = 2131755248;
        public static final int Popup_rb = 2131755249;
        public static final int Popup_rt = 2131755250;
        public static final int RotateAnimation = 2131755251;
        public static final int ScaleFadeAnimation = 2131755269;
        public static final int SlideFromBottomAnimation = 2131755270;
        public static final int SlideFromLeftAnimation = 2131755271;
        public static final int SlideFromRightAnimation = 2131755272;
        public static final int SlideFromTopAnimation = 2131755273;
        public static final int fadeAnimation = 2131755552;
        public static final int noAnimation = 2131755553;
        public static final int search_input = 2131755554;
        public static final int slideFromBottomSpring = 2131755555;
        public static final int tinyActivityStyle = 2131755556;
        public static final int weekName = 2131755564;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CalendarPickerView = {
                16842964,
                2130903598,
                2130903599,
                2130903600,
                2130903601,
                2130903602,
                2130903610
        };
        public static final int CalendarPickerView_android_background = 0;
        public static final int CalendarPickerView_tsquare_dayBackground = 1;
        public static final int CalendarPickerView_tsquare_dayTextColor = 2;
        public static final int CalendarPickerView_tsquare_displayHeader = 3;
        public static final int CalendarPickerView_tsquare_dividerColor = 4;
        public static final int CalendarPickerView_tsquare_headerTextColor = 5;
        public static final int CalendarPickerView_tsquare_titleTextColor = 6;
        public static final int[] ChatImageView = {
                2130903106,
                2130903221
        };
        public static final int ChatImageView_border_radius = 0;
        public static final int ChatImageView_corner_position = 1;
        public static final int[] CircleImageView = {
                2130903105,
                2130903107
        };
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int[] calendar_cell = {
                2130903603,
                2130903604,
                2130903605,
                2130903606,
                2130903607,
                2130903608,
                2130903609
        };
        public static final int calendar_cell_tsquare_state_current_month = 0;
        public static final int calendar_cell_tsquare_state_highlighted = 1;
        public static final int calendar_cell_tsquare_state_range_first = 2;
        public static final int calendar_cell_tsquare_state_range_last = 3;
        public static final int calendar_cell_tsquare_state_range_middle = 4;
        public static final int calendar_cell_tsquare_state_selectable = 5;
        public static final int calendar_cell_tsquare_state_today = 6;

        private styleable() {}
    }

    public static final class xml {
        public static final int permission_file_paths = 2131886082;

        private xml() {}
    }

    public static final class raw {
        public static final int test = 2131623943;

        private raw() {}
    }
}
