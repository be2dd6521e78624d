package cn.valbetor.embed.terandom;

public final class R
{
  private R() {}

  public static final class anim
  {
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
    public static final int push_bottom_out = 2130772036;
    public static final int push_left_in = 2130772037;
    public static final int push_left_out = 2130772038;
    public static final int push_right_in = 2130772039;
    public static final int push_right_out = 2130772040;
    public static final int push_up_in = 2130772041;
    public static final int push_up_out = 2130772042;
    public static final int rotate_in = 2130772043;
    public static final int rotate_out = 2130772044;
    public static final int slide_in_from_bottom = 2130772047;
    public static final int slide_in_from_top = 2130772048;
    public static final int slide_out_to_bottom = 2130772049;
    public static final int slide_out_to_top = 2130772050;

    private anim() {}
  }

  public static final class attr
  {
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

  public static final class color
  {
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
    public static final int transparent = 2131034292;

    private color() {}
  }

  public static final class dimen
  {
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

  public static final class drawable
  {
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
    public static final int btn_selected = 2131165308;
    public static final int btn_unselected = 2131165309;
    public static final int data_table_bg1 = 2131165335;
    public static final int data_table_bg2 = 2131165336;
    public static final int default_check = 2131165337;
    public static final int default_error = 2131165338;
    public static final int default_ptr_flip = 2131165341;
    public static final int default_ptr_rotate = 2131165342;
    public static final int indicator_arrow = 2131165544;
    public static final int indicator_bg_bottom = 2131165545;
    public static final int indicator_bg_top = 2131165546;
    public static final int input_clear_button = 2131165548;
    public static final int key_del = 2131165552;
    public static final int lightoff_t = 2131165559;
    public static final int lighton_t = 2131165560;
    public static final int password_border = 2131165594;
    public static final int password_border_pressed = 2131165595;
    public static final int password_dark_border = 2131165596;
    public static final int password_dark_border_pressed = 2131165597;
    public static final int password_dark_selector = 2131165598;
    public static final int password_selector = 2131165599;
    public static final int password_title = 2131165600;
    public static final int password_title_border = 2131165601;
    public static final int reset_t = 2131165630;
    public static final int takepic_t = 2131165645;
    public static final int text_indicator = 2131165647;
    public static final int touxiang = 2131165650;

    private drawable() {}
  }

  public static final class id
  {
    public static final int backbtn = 2131230791;
    public static final int btn_back = 2131230797;
    public static final int calendar_grid = 2131230802;
    public static final int calendar_view = 2131230804;
    public static final int catalog = 2131230814;
    public static final int category_btn = 2131230815;
    public static final int checkmark = 2131230824;
    public static final int commit = 2131230832;
    public static final int content = 2131230834;
    public static final int country_lvcountry = 2131230837;
    public static final int cover = 2131230838;
    public static final int datePicker = 2131230842;
    public static final int day_title = 2131230843;
    public static final int day_view_adapter_class = 2131230844;
    public static final int fl_inner = 2131230878;
    public static final int footer = 2131230879;
    public static final int grid = 2131230886;
    public static final int head = 2131230890;
    public static final int image = 2131230905;
    public static final int image_grid = 2131230907;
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
    public static final int lightoff = 2131230955;
    public static final int lighton = 2131230956;
    public static final int listView1 = 2131230962;
    public static final int mask = 2131230970;
    public static final int name = 2131230987;
    public static final int ok_btn = 2131231001;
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
    public static final int sidrbar = 2131231096;
    public static final int sign = 2131231097;
    public static final int size = 2131231098;
    public static final int surfaceViwe = 2131231119;
    public static final int switch_camera = 2131231120;
    public static final int takepic_btn = 2131231130;
    public static final int timePicker = 2131231143;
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

    private id() {}
  }

  public static final class integer
  {
    public static final int window_scale_anim_time = 2131296276;

    private integer() {}
  }

  public static final class layout
  {
    public static final int actionsheet = 2131427357;
    public static final int activity_default = 2131427359;
    public static final int activity_signature = 2131427365;
    public static final int cmp_customer_actionbar = 2131427370;
    public static final int datalist = 2131427376;
    public static final int datalist_item = 2131427377;
    public static final int datalist_item2 = 2131427378;
    public static final int datalist_item3 = 2131427379;
    public static final int datalist_item_header = 2131427381;
    public static final int datatable = 2131427382;
    public static final int datatable_item = 2131427383;
    public static final int datatable_title = 2131427384;
    public static final int dialog_datetime = 2131427400;
    public static final int fragment_multi_image = 2131427404;
    public static final int input_idcard = 2131427411;
    public static final int list_item_camera = 2131427414;
    public static final int list_item_folder = 2131427415;
    public static final int list_item_image = 2131427416;
    public static final int month = 2131427419;
    public static final int mutimenu = 2131427423;
    public static final int pager_content = 2131427441;
    public static final int password = 2131427442;
    public static final int pull_to_refresh_header_vertical = 2131427448;
    public static final int sample_calendar_picker = 2131427451;
    public static final int tiny_camera = 2131427461;
    public static final int week = 2131427468;

    private layout() {}
  }

  public static final class string
  {
    public static final int Friday = 2131689476;
    public static final int Monday = 2131689482;
    public static final int Saturday = 2131689485;
    public static final int Sunday = 2131689487;
    public static final int Thursday = 2131689488;
    public static final int Tuesday = 2131689489;
    public static final int Wednesday = 2131689490;
    public static final int app_name = 2131689522;
    public static final int app_tip = 2131689523;
    public static final int backbtn_string = 2131689525;
    public static final int btn_ok = 2131689528;
    public static final int day_name_format = 2131689573;
    public static final int folder_all = 2131689586;
    public static final int identification_failed = 2131689599;
    public static final int invalid_date = 2131689603;
    public static final int light1_string = 2131689606;
    public static final int light2_string = 2131689607;
    public static final int month_name_format = 2131689616;
    public static final int msg_amount_limit = 2131689617;
    public static final int msg_no_camera = 2131689621;
    public static final int nonsupport_identification = 2131689628;
    public static final int preview = 2131689649;
    public static final int request_UnknownHost = 2131689658;
    public static final int request_connectTimeout = 2131689659;
    public static final int request_exception = 2131689660;
    public static final int request_fileNotFound = 2131689661;
    public static final int request_socketTimeout = 2131689662;
    public static final int sign = 2131689670;
    public static final int switch_text = 2131689674;
    public static final int takepic_btn_string = 2131689675;

    private string() {}
  }

  public static final class style
  {
    public static final int ActionSheet = 2131755009;
    public static final int ActionSheetAnimation = 2131755010;
    public static final int CalendarCell = 2131755212;
    public static final int CalendarCell_CalendarDate = 2131755213;
    public static final int FlipHorizontalAnimation = 2131755220;
    public static final int FlipVerticalAnimation = 2131755221;
    public static final int InputIDCard = 2131755222;
    public static final int Password = 2131755225;
    public static final int PasswordDialog = 2131755226;
    public static final int PopShakeAnimation = 2131755246;
    public static final int PopupAnimation = 2131755247;
    public static final int PopupAnimation2 = 2131755248;
    public static final int Popup_rb = 2131755249;
    public static final int Popup_rt = 2131755250;
    public static final int RotateAnimation = 2131755251;
    public static final int SlideFromBottomAnimation = 2131755270;
    public static final int SlideFromLeftAnimation = 2131755271;
    public static final int SlideFromRightAnimation = 2131755272;
    public static final int SlideFromTopAnimation = 2131755273;
    public static final int weekName = 2131755564;

    private style() {}
  }

  public static final class styleable
  {
    public static final int CalendarPickerView_android_background = 0;
    public static final int CalendarPickerView_tsquare_dayBackground = 1;
    public static final int CalendarPickerView_tsquare_dayTextColor = 2;
    public static final int CalendarPickerView_tsquare_displayHeader = 3;
    public static final int CalendarPickerView_tsquare_dividerColor = 4;
    public static final int CalendarPickerView_tsquare_headerTextColor = 5;
    public static final int CalendarPickerView_tsquare_titleTextColor = 6;
    public static final int calendar_cell_tsquare_state_current_month = 0;
    public static final int calendar_cell_tsquare_state_highlighted = 1;
    public static final int calendar_cell_tsquare_state_range_first = 2;
    public static final int calendar_cell_tsquare_state_range_last = 3;
    public static final int calendar_cell_tsquare_state_range_middle = 4;
    public static final int calendar_cell_tsquare_state_selectable = 5;
    public static final int calendar_cell_tsquare_state_today = 6;
    public static final int[] CalendarPickerView = { 16842964, 2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903610 };
    public static final int[] calendar_cell = { 2130903603, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608, 2130903609 };

    private styleable() {}
  }
}
