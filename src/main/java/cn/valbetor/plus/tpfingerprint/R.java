package cn.valbetor.plus.tpfingerprint;

public final class R {
	private R() {}

	public static final class anim {
		private anim() {}

		public static final int flip_horizontal_in = 0x7f010030;
		public static final int flip_horizontal_out = 0x7f010031;
		public static final int flip_vertical_in = 0x7f010032;
		public static final int flip_vertical_out = 0x7f010033;
		public static final int paging_left_in = 0x7f010034;
		public static final int paging_left_out = 0x7f010035;
		public static final int paging_right_in = 0x7f010036;
		public static final int paging_right_out = 0x7f010037;
		public static final int pop_enter_rb = 0x7f010038;
		public static final int pop_enter_rt = 0x7f010039;
		public static final int pop_exit_rb = 0x7f01003a;
		public static final int pop_exit_rt = 0x7f01003b;
		public static final int pop_shake_in = 0x7f01003c;
		public static final int pop_shake_out = 0x7f01003d;
		public static final int popup_enter = 0x7f01003e;
		public static final int popup_enter2 = 0x7f01003f;
		public static final int popup_exit = 0x7f010040;
		public static final int popup_exit2 = 0x7f010041;
		public static final int push_bottom_in = 0x7f010042;
		public static final int push_bottom_out = 0x7f010044;
		public static final int push_left_in = 0x7f010045;
		public static final int push_left_out = 0x7f010046;
		public static final int push_right_in = 0x7f010047;
		public static final int push_right_out = 0x7f010048;
		public static final int push_up_in = 0x7f010049;
		public static final int push_up_out = 0x7f01004a;
		public static final int rotate_in = 0x7f01004b;
		public static final int rotate_out = 0x7f01004c;
		public static final int slide_in_from_bottom = 0x7f01004f;
		public static final int slide_in_from_top = 0x7f010050;
		public static final int slide_out_to_bottom = 0x7f010051;
		public static final int slide_out_to_top = 0x7f010052;
	}

	public static final class attr {
		private attr() {}

		public static final int tsquare_dayBackground = 0x7f03022e;
		public static final int tsquare_dayTextColor = 0x7f03022f;
		public static final int tsquare_displayHeader = 0x7f030230;
		public static final int tsquare_dividerColor = 0x7f030231;
		public static final int tsquare_headerTextColor = 0x7f030232;
		public static final int tsquare_state_current_month = 0x7f030233;
		public static final int tsquare_state_highlighted = 0x7f030234;
		public static final int tsquare_state_range_first = 0x7f030235;
		public static final int tsquare_state_range_last = 0x7f030236;
		public static final int tsquare_state_range_middle = 0x7f030237;
		public static final int tsquare_state_selectable = 0x7f030238;
		public static final int tsquare_state_today = 0x7f030239;
		public static final int tsquare_titleTextColor = 0x7f03023a;
	}

	public static final class color {
		private color() {}

		public static final int calendar_active_month_bg = 0x7f05002a;
		public static final int calendar_bg = 0x7f05002b;
		public static final int calendar_divider = 0x7f05002c;
		public static final int calendar_highlighted_day_bg = 0x7f05002d;
		public static final int calendar_inactive_month_bg = 0x7f05002e;
		public static final int calendar_selected_day_bg = 0x7f05002f;
		public static final int calendar_selected_range_bg = 0x7f050030;
		public static final int calendar_text_active = 0x7f050031;
		public static final int calendar_text_highlighted = 0x7f050032;
		public static final int calendar_text_inactive = 0x7f050033;
		public static final int calendar_text_selected = 0x7f050034;
		public static final int calendar_text_unselectable = 0x7f050035;
		public static final int colorAccent = 0x7f05003a;
		public static final int colorPrimary = 0x7f05003b;
		public static final int colorPrimaryDark = 0x7f05003c;
		public static final int data_table_column1 = 0x7f050048;
		public static final int data_table_column2 = 0x7f050049;
		public static final int data_table_item1 = 0x7f05004a;
		public static final int data_table_item2 = 0x7f05004b;
		public static final int data_table_title1 = 0x7f05004c;
		public static final int data_table_title2 = 0x7f05004d;
		public static final int default_text_color = 0x7f05004e;
		public static final int folder_text_color = 0x7f050062;
		public static final int input_idcard_done = 0x7f050067;
		public static final int input_idcard_title_bg = 0x7f050068;
		public static final int transparent = 0x7f0500b4;
	}

	public static final class dimen {
		private dimen() {}

		public static final int calendar_cell_height = 0x7f060052;
		public static final int calendar_day_headers_paddingbottom = 0x7f060053;
		public static final int calendar_month_title_bottommargin = 0x7f060054;
		public static final int calendar_month_topmargin = 0x7f060055;
		public static final int calendar_text_medium = 0x7f060056;
		public static final int calendar_text_small = 0x7f060057;
		public static final int data_table_line_height = 0x7f060062;
		public static final int data_table_line_padding = 0x7f060063;
		public static final int data_table_title_height = 0x7f060064;
		public static final int folder_cover_size = 0x7f060096;
		public static final int header_footer_left_right_padding = 0x7f060097;
		public static final int header_footer_top_bottom_padding = 0x7f060098;
		public static final int id_card_height = 0x7f0600a0;
		public static final int image_size = 0x7f0600a1;
		public static final int indicator_corner_radius = 0x7f0600a2;
		public static final int indicator_internal_padding = 0x7f0600a3;
		public static final int indicator_right_padding = 0x7f0600a4;
		public static final int password_line_height = 0x7f0600e7;
		public static final int password_text_size = 0x7f0600e8;
		public static final int password_title_line_height = 0x7f0600e9;
		public static final int space_size = 0x7f0600f4;
	}

	public static final class drawable {
		private drawable() {}

		public static final int action_btn = 0x7f07005c;
		public static final int actionsheet_bottom_normal = 0x7f07005d;
		public static final int actionsheet_bottom_pressed = 0x7f07005e;
		public static final int actionsheet_bottom_selector = 0x7f07005f;
		public static final int actionsheet_middle_normal = 0x7f070060;
		public static final int actionsheet_middle_pressed = 0x7f070061;
		public static final int actionsheet_middle_selector = 0x7f070062;
		public static final int actionsheet_single_normal = 0x7f070063;
		public static final int actionsheet_single_pressed = 0x7f070064;
		public static final int actionsheet_single_selector = 0x7f070065;
		public static final int actionsheet_top_normal = 0x7f070066;
		public static final int actionsheet_top_pressed = 0x7f070067;
		public static final int actionsheet_top_selector = 0x7f070068;
		public static final int arrow_down = 0x7f07006a;
		public static final int arrow_up = 0x7f07006b;
		public static final int asy = 0x7f07006c;
		public static final int back_black_t = 0x7f070070;
		public static final int bottom_line = 0x7f070071;
		public static final int btn_back = 0x7f070072;
		public static final int btn_selected = 0x7f07007c;
		public static final int btn_unselected = 0x7f07007d;
		public static final int calendar_bg_selector = 0x7f07007e;
		public static final int data_table_bg1 = 0x7f070097;
		public static final int data_table_bg2 = 0x7f070098;
		public static final int default_check = 0x7f070099;
		public static final int default_error = 0x7f07009a;
		public static final int default_ptr_flip = 0x7f07009d;
		public static final int default_ptr_rotate = 0x7f07009e;
		public static final int ic_fingerprint = 0x7f070158;
		public static final int indicator_arrow = 0x7f070168;
		public static final int indicator_bg_bottom = 0x7f070169;
		public static final int indicator_bg_top = 0x7f07016a;
		public static final int input_clear_button = 0x7f07016c;
		public static final int key_del = 0x7f070170;
		public static final int lightoff_t = 0x7f070177;
		public static final int lighton_t = 0x7f070178;
		public static final int password_border = 0x7f07019a;
		public static final int password_border_pressed = 0x7f07019b;
		public static final int password_dark_border = 0x7f07019c;
		public static final int password_dark_border_pressed = 0x7f07019d;
		public static final int password_dark_selector = 0x7f07019e;
		public static final int password_selector = 0x7f07019f;
		public static final int password_title = 0x7f0701a0;
		public static final int password_title_border = 0x7f0701a1;
		public static final int reset_t = 0x7f0701be;
		public static final int select_bg = 0x7f0701c3;
		public static final int select_bg_1 = 0x7f0701c4;
		public static final int select_bg_2 = 0x7f0701c5;
		public static final int select_bg_3 = 0x7f0701c6;
		public static final int takepic_t = 0x7f0701cd;
		public static final int text_indicator = 0x7f0701cf;
		public static final int touxiang = 0x7f0701d2;
	}

	public static final class id {
		private id() {}

		public static final int backbtn = 0x7f080047;
		public static final int btn_back = 0x7f08004d;
		public static final int calendar_grid = 0x7f080052;
		public static final int calendar_plus_bottom_label = 0x7f080053;
		public static final int calendar_view = 0x7f080054;
		public static final int catalog = 0x7f08005e;
		public static final int category_btn = 0x7f08005f;
		public static final int checkmark = 0x7f080068;
		public static final int commit = 0x7f080070;
		public static final int content = 0x7f080072;
		public static final int country_lvcountry = 0x7f080075;
		public static final int cover = 0x7f080076;
		public static final int datePicker = 0x7f08007a;
		public static final int day_title = 0x7f08007b;
		public static final int day_view_adapter_class = 0x7f08007c;
		public static final int fl_inner = 0x7f08009e;
		public static final int footer = 0x7f08009f;
		public static final int grid = 0x7f0800a6;
		public static final int head = 0x7f0800aa;
		public static final int image = 0x7f0800b9;
		public static final int image_grid = 0x7f0800bb;
		public static final int indicator = 0x7f0800c0;
		public static final int input_idcard_0 = 0x7f0800c2;
		public static final int input_idcard_1 = 0x7f0800c3;
		public static final int input_idcard_2 = 0x7f0800c4;
		public static final int input_idcard_3 = 0x7f0800c5;
		public static final int input_idcard_4 = 0x7f0800c6;
		public static final int input_idcard_5 = 0x7f0800c7;
		public static final int input_idcard_6 = 0x7f0800c8;
		public static final int input_idcard_7 = 0x7f0800c9;
		public static final int input_idcard_8 = 0x7f0800ca;
		public static final int input_idcard_9 = 0x7f0800cb;
		public static final int input_idcard_clear = 0x7f0800cc;
		public static final int input_idcard_done = 0x7f0800cd;
		public static final int input_idcard_x = 0x7f0800ce;
		public static final int itemHorizontalScrollView1 = 0x7f0800d1;
		public static final int itemLinearLayout1 = 0x7f0800d2;
		public static final int itemParentRelativeLayout = 0x7f0800d3;
		public static final int itemScrollContainer = 0x7f0800d4;
		public static final int itemText = 0x7f0800d5;
		public static final int itemTextView1 = 0x7f0800d6;
		public static final int itemTextView10 = 0x7f0800d7;
		public static final int itemTextView2 = 0x7f0800d8;
		public static final int itemTextView3 = 0x7f0800d9;
		public static final int itemTextView4 = 0x7f0800da;
		public static final int itemTextView5 = 0x7f0800db;
		public static final int itemTextView6 = 0x7f0800dc;
		public static final int itemTextView7 = 0x7f0800dd;
		public static final int itemTextView8 = 0x7f0800de;
		public static final int itemTextView9 = 0x7f0800df;
		public static final int iv_userIcon = 0x7f0800e3;
		public static final int lightoff = 0x7f0800eb;
		public static final int lighton = 0x7f0800ec;
		public static final int listView1 = 0x7f0800f2;
		public static final int mask = 0x7f0800fa;
		public static final int name = 0x7f08010b;
		public static final int ok_btn = 0x7f080119;
		public static final int password_0 = 0x7f080127;
		public static final int password_1 = 0x7f080128;
		public static final int password_2 = 0x7f080129;
		public static final int password_3 = 0x7f08012a;
		public static final int password_4 = 0x7f08012b;
		public static final int password_5 = 0x7f08012c;
		public static final int password_6 = 0x7f08012d;
		public static final int password_7 = 0x7f08012e;
		public static final int password_8 = 0x7f08012f;
		public static final int password_9 = 0x7f080130;
		public static final int password_clear = 0x7f080131;
		public static final int password_done = 0x7f080132;
		public static final int password_title = 0x7f080133;
		public static final int password_title_line = 0x7f080134;
		public static final int preview = 0x7f08013f;
		public static final int progressBar = 0x7f080140;
		public static final int pull_to_refresh_image = 0x7f080144;
		public static final int pull_to_refresh_progress = 0x7f080145;
		public static final int pull_to_refresh_sub_text = 0x7f080146;
		public static final int pull_to_refresh_text = 0x7f080147;
		public static final int sidrbar = 0x7f080178;
		public static final int sign = 0x7f080179;
		public static final int size = 0x7f08017a;
		public static final int surfaceViwe = 0x7f08018f;
		public static final int switch_camera = 0x7f080190;
		public static final int takepic_btn = 0x7f08019a;
		public static final int timePicker = 0x7f0801a7;
		public static final int timeline_area = 0x7f0801a9;
		public static final int title = 0x7f0801aa;
		public static final int titleHorizontalScrollView1 = 0x7f0801ac;
		public static final int titleLinearLayout1 = 0x7f0801ad;
		public static final int titleParentRelativeLayout = 0x7f0801ae;
		public static final int titleScrollContainer = 0x7f0801af;
		public static final int titleTextView1 = 0x7f0801b0;
		public static final int titleTextView10 = 0x7f0801b1;
		public static final int titleTextView2 = 0x7f0801b2;
		public static final int titleTextView3 = 0x7f0801b3;
		public static final int titleTextView4 = 0x7f0801b4;
		public static final int titleTextView5 = 0x7f0801b5;
		public static final int titleTextView6 = 0x7f0801b6;
		public static final int titleTextView7 = 0x7f0801b7;
		public static final int titleTextView8 = 0x7f0801b8;
		public static final int titleTextView9 = 0x7f0801b9;
		public static final int tv = 0x7f0801c5;
		public static final int tv_1 = 0x7f0801c8;
		public static final int tv_2 = 0x7f0801c9;
		public static final int tv_3 = 0x7f0801ca;
		public static final int tv_4 = 0x7f0801cb;
		public static final int tv_5 = 0x7f0801cc;
		public static final int tv_custName = 0x7f0801cd;
		public static final int tv_custNameType = 0x7f0801ce;
		public static final int tv_custPhone = 0x7f0801cf;
		public static final int tv_custPhoneType = 0x7f0801d0;
	}

	public static final class integer {
		private integer() {}

		public static final int window_scale_anim_time = 0x7f090014;
	}

	public static final class layout {
		private layout() {}

		public static final int actionsheet = 0x7f0b001d;
		public static final int activity_default = 0x7f0b001f;
		public static final int activity_signature = 0x7f0b0025;
		public static final int cmp_customer_actionbar = 0x7f0b002a;
		public static final int datalist = 0x7f0b0030;
		public static final int datalist_item = 0x7f0b0031;
		public static final int datalist_item2 = 0x7f0b0032;
		public static final int datalist_item3 = 0x7f0b0033;
		public static final int datalist_item4 = 0x7f0b0034;
		public static final int datalist_item_header = 0x7f0b0035;
		public static final int datatable = 0x7f0b0036;
		public static final int datatable_item = 0x7f0b0037;
		public static final int datatable_title = 0x7f0b0038;
		public static final int dialog_datetime = 0x7f0b0048;
		public static final int fragment_multi_image = 0x7f0b004c;
		public static final int input_idcard = 0x7f0b0053;
		public static final int layout_fingerprint = 0x7f0b0055;
		public static final int list_item_camera = 0x7f0b0056;
		public static final int list_item_folder = 0x7f0b0057;
		public static final int list_item_image = 0x7f0b0058;
		public static final int month = 0x7f0b005b;
		public static final int month_plus = 0x7f0b005c;
		public static final int mutimenu = 0x7f0b005f;
		public static final int pager_content = 0x7f0b0071;
		public static final int password = 0x7f0b0072;
		public static final int pull_to_refresh_header_vertical = 0x7f0b0078;
		public static final int sample_calendar_picker = 0x7f0b007b;
		public static final int sample_calendar_plus_picker = 0x7f0b007c;
		public static final int select_item = 0x7f0b0080;
		public static final int tiny_camera = 0x7f0b0085;
		public static final int week = 0x7f0b008c;
		public static final int week_plus = 0x7f0b008d;
	}

	public static final class string {
		private string() {}

		public static final int Friday = 0x7f0f0004;
		public static final int Monday = 0x7f0f000a;
		public static final int Saturday = 0x7f0f000d;
		public static final int Sunday = 0x7f0f000f;
		public static final int Thursday = 0x7f0f0010;
		public static final int Tuesday = 0x7f0f0011;
		public static final int Wednesday = 0x7f0f0012;
		public static final int app_tip = 0x7f0f0033;
		public static final int backbtn_string = 0x7f0f0035;
		public static final int btn_ok = 0x7f0f0038;
		public static final int cancel = 0x7f0f003a;
		public static final int day_name_format = 0x7f0f0065;
		public static final int finger = 0x7f0f0070;
		public static final int folder_all = 0x7f0f0072;
		public static final int identification_failed = 0x7f0f007f;
		public static final int input_pass = 0x7f0f0082;
		public static final int invalid_date = 0x7f0f0083;
		public static final int light1_string = 0x7f0f0086;
		public static final int light2_string = 0x7f0f0087;
		public static final int month_name_format = 0x7f0f0090;
		public static final int msg_amount_limit = 0x7f0f0091;
		public static final int msg_no_camera = 0x7f0f0095;
		public static final int nonsupport_identification = 0x7f0f009c;
		public static final int preview = 0x7f0f00b1;
		public static final int request_UnknownHost = 0x7f0f00ba;
		public static final int request_connectTimeout = 0x7f0f00bb;
		public static final int request_exception = 0x7f0f00bc;
		public static final int request_fileNotFound = 0x7f0f00bd;
		public static final int request_socketTimeout = 0x7f0f00be;
		public static final int sign = 0x7f0f00c6;
		public static final int switch_text = 0x7f0f00ca;
		public static final int takepic_btn_string = 0x7f0f00cb;
	}

	public static final class style {
		private style() {}

		public static final int ActionSheet = 0x7f100001;
		public static final int ActionSheetAnimation = 0x7f100002;
		public static final int CalendarCell = 0x7f1000cc;
		public static final int CalendarCell_CalendarDate = 0x7f1000cd;
		public static final int CalendarPlusCell = 0x7f1000ce;
		public static final int FlipHorizontalAnimation = 0x7f1000d4;
		public static final int FlipVerticalAnimation = 0x7f1000d5;
		public static final int InputIDCard = 0x7f1000d6;
		public static final int Password = 0x7f1000d9;
		public static final int PasswordDialog = 0x7f1000da;
		public static final int PopShakeAnimation = 0x7f1000ee;
		public static final int PopupAnimation = 0x7f1000ef;
		public static final int PopupAnimation2 = 0x7f1000f0;
		public static final int Popup_rb = 0x7f1000f1;
		public static final int Popup_rt = 0x7f1000f2;
		public static final int RotateAnimation = 0x7f1000f3;
		public static final int SlideFromBottomAnimation = 0x7f100106;
		public static final int SlideFromLeftAnimation = 0x7f100107;
		public static final int SlideFromRightAnimation = 0x7f100108;
		public static final int SlideFromTopAnimation = 0x7f100109;
		public static final int weekName = 0x7f10022c;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] CalendarPickerView = {
			0x010100d4, 0x7f03022e, 0x7f03022f, 0x7f030230,
			0x7f030231, 0x7f030232, 0x7f03023a
		};
		public static final int CalendarPickerView_android_background = 0;
		public static final int CalendarPickerView_tsquare_dayBackground = 1;
		public static final int CalendarPickerView_tsquare_dayTextColor = 2;
		public static final int CalendarPickerView_tsquare_displayHeader = 3;
		public static final int CalendarPickerView_tsquare_dividerColor = 4;
		public static final int CalendarPickerView_tsquare_headerTextColor = 5;
		public static final int CalendarPickerView_tsquare_titleTextColor = 6;
		public static final int[] calendar_cell = {
			0x7f030233, 0x7f030234, 0x7f030235, 0x7f030236,
			0x7f030237, 0x7f030238, 0x7f030239
		};
		public static final int calendar_cell_tsquare_state_current_month = 0;
		public static final int calendar_cell_tsquare_state_highlighted = 1;
		public static final int calendar_cell_tsquare_state_range_first = 2;
		public static final int calendar_cell_tsquare_state_range_last = 3;
		public static final int calendar_cell_tsquare_state_range_middle = 4;
		public static final int calendar_cell_tsquare_state_selectable = 5;
		public static final int calendar_cell_tsquare_state_today = 6;
	}
}
