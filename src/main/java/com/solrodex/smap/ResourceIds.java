/*
 * Maps resource names to fixed integer ids in two holders: Id for views and Layout for layouts.
 * Code can then pass an id directly instead of resolving a name at run time. Most fields are set
 * where they are declared. A small set in each holder is declared without a value and assigned in
 * that holder's static initializer. Id values fall between 2131361792 and 2131362118. Layout
 * values fall between 2130903040 and 2130903108, so the two holders never share a number.
 */
package com.solrodex.smap;

/**
 * リソースID定義クラス
 */
public final class ResourceIds
{
	/**
	 * ビューのリソースID
	 */
	public static final class Id
	{
		/**
		 * Each value must equal the id the build assigns to the resource of the same name, or
		 * lookups get the wrong view or none. Field names follow the resource names exactly as
		 * spelled, so renaming a field here does not rename the resource. Lookup by name through
		 * resourceLookup, as in NameChangeClickListener, does not depend on these numbers. Fields
		 * given a value in their declaration are compile-time constants. Java inlines them into
		 * the classes that use them, so changing a value means recompiling those users as well.
		 */
		public static final int RelativeLayout1 = 2131361798;
		/**
		 * Fields are ordered by name, but their numbers interleave. RelativeLayout1, bookmark1,
		 * bookmark1Text and RelativeLayout2 take 2131361798, 2131361799, 2131361800 and
		 * 2131361801, so the three RelativeLayout ids step by 3.
		 */
		public static final int RelativeLayout2 = 2131361801;
		public static final int RelativeLayout3 = 2131361804;
		public static final int SurfaceView01 = 2131361915;
		public static final int TextView01 = 2131361847;
		public static final int TextView02 = 2131361856;
		public static final int TextView03 = 2131361858;
		public static final int TextView04 = 2131361854;
		public static final int TextView05 = 2131361838;
		/**
		 * Lookup by name must use this exact spelling, albumUnreaadImage. A differently spelled
		 * name finds a different resource or none.
		 */
		public static final int albumUnreaadImage = 2131361941;
		public static final int bannerLayout = 2131361945;
		public static final int bookmark1 = 2131361799;
		public static final int bookmark1Text = 2131361800;
		public static final int bookmark2 = 2131361802;
		public static final int bookmark2Text = 2131361803;
		public static final int bookmark3 = 2131361805;
		public static final int bookmark3Text = 2131361806;
		public static final int bookmarkImage = 2131361939;
		public static final int btnBack = 2131361869;
		public static final int btnBuyStory = 2131361966;
		public static final int btnDelete = 2131361872;
		public static final int btnDummy = 2131361871;
		public static final int btnMenu = 2131361968;
		public static final int btnMypage = 2131361967;
		public static final int btnSave = 2131361873;
		/**
		 * This is the first of the Id fields declared without a value, and it is assigned in the
		 * static block below. Java rejects the class if any such field is left unassigned or is
		 * assigned twice. These fields are not constant expressions, so they cannot be used as
		 * switch case labels, and users read them from this class at run time.
		 */
		public static final int btn_bleak_point;
		public static final int btn_check_text;
		public static final int btn_close;
		public static final int btn_consume_purchase;
		/**
		 * The five download buttons run consecutively, from 2131361842 for btn_dl_1 to 2131361846
		 * for btn_dl_5. All five are assigned in the static block.
		 */
		public static final int btn_dl_1;
		public static final int btn_dl_2;
		public static final int btn_dl_3;
		public static final int btn_dl_4;
		public static final int btn_dl_5;
		public static final int btn_exp_param;
		/**
		 * The five go buttons run from 2131361849 to 2131361853. Their container, ll_go_layout, is
		 * 2131361848, immediately before them.
		 */
		public static final int btn_go_1;
		public static final int btn_go_2;
		public static final int btn_go_3;
		public static final int btn_go_4;
		public static final int btn_go_5;
		public static final int btn_read_flg_on;
		public static final int btn_reset;
		public static final int btn_status;
		public static final int buttonLayout = 2131361938;
		public static final int buyStory = 2131361925;
		public static final int buy_story_detail_base_layout = 2131361809;
		public static final int buystoryBase = 2131361807;
		public static final int buystoryListBase = 2131361821;
		public static final int bvBanner = 2131361946;
		public static final int charaDetailImage = 2131361824;
		public static final int charaInfoBase = 2131361828;
		public static final int charaInfoListBase = 2131361829;
		public static final int characterDetailBase = 2131361823;
		public static final int characterImage = 2131361822;
		public static final int characterListView = 2131361808;
		public static final int charactersInfo = 2131361923;
		public static final int detailProgress = 2131361825;
		/**
		 * NameChangeClickListener looks up this view and edt_txt_last_name by name through
		 * resourceLookup. These fields and that lookup must give the same number, 2131362019 here,
		 * for the same view.
		 */
		public static final int edt_txt_first_name = 2131362019;
		public static final int edt_txt_invitation_code = 2131361888;
		public static final int edt_txt_last_name = 2131362020;
		/**
		 * et_invite_code (2131361876) and edt_txt_invitation_code (2131361888) are separate views
		 * with separate ids. Choosing the wrong field finds a different view.
		 */
		public static final int et_invite_code = 2131361876;
		public static final int et_invite_number = 2131361879;
		public static final int facebookImage = 2131361951;
		public static final int faq = 2131361922;
		public static final int faqBase = 2131361862;
		public static final int faqImage = 2131361865;
		public static final int faqListBase = 2131361864;
		public static final int faqListView = 2131361863;
		public static final int firstNameLayout = 2131361957;
		public static final int firstNameText = 2131361959;
		public static final int firstNameView = 2131361958;
		/**
		 * Another field assigned in the static block, where it gets 2131361861.
		 */
		public static final int fl_sub_pain;
		public static final int freeLayout = 2131361810;
		public static final int getMailBase = 2131362115;
		public static final int getMailMessageText = 2131362116;
		public static final int gotoMailBoxImage = 2131362117;
		public static final int header = 2131361868;
		public static final int iconLayout = 2131361948;
		public static final int iconRightLayout = 2131361950;
		public static final int id_use_account_title = 2131362027;
		public static final int imageView1 = 2131361997;
		public static final int infomation = 2131361930;
		public static final int inviteYourFriends = 2131361919;
		public static final int iv_about_btn = 2131361812;
		public static final int iv_bgm_title = 2131362014;
		public static final int iv_bonus_btn = 2131361893;
		public static final int iv_bonus_line = 2131361891;
		public static final int iv_bonus_text = 2131361892;
		public static final int iv_bookmark_txt = 2131361797;
		public static final int iv_buy_read_btn = 2131361820;
		/**
		 * iv_category_mark is assigned 2131361979 in the static block. Together with iv_line,
		 * iv_photo, iv_photo_unread, iv_text_base, rl_photo, rl_text_base, tv_category_title,
		 * tv_episode_name and tv_photo_title, it fills the range from 2131361979 to 2131361988.
		 */
		public static final int iv_category_mark;
		public static final int iv_change_btn = 2131362021;
		public static final int iv_collection_btn = 2131361989;
		public static final int iv_copy_btn = 2131361877;
		public static final int iv_facebook_btn = 2131361881;
		public static final int iv_fast_btn = 2131362011;
		public static final int iv_free_btn = 2131361815;
		public static final int iv_from_under_line = 2131361905;
		public static final int iv_full_btn = 2131362012;
		public static final int iv_invitation_friend_id = 2131361887;
		public static final int iv_invitation_line = 2131361885;
		public static final int iv_invitation_text = 2131361886;
		public static final int iv_invite_message_text = 2131361880;
		public static final int iv_invite_no_title = 2131361878;
		public static final int iv_invite_text = 2131361874;
		public static final int iv_invite_title = 2131361875;
		public static final int iv_line;
		public static final int iv_link_accounts_title = 2131362023;
		public static final int iv_linkyouraccounts_btn = 2131362024;
		public static final int iv_mail_base = 2131361897;
		public static final int iv_mail_btn = 2131361883;
		public static final int iv_mail_open_close = 2131361896;
		public static final int iv_main = 2131361994;
		public static final int iv_name_title = 2131362018;
		public static final int iv_nomal_btn = 2131362010;
		public static final int iv_off_btn = 2131362016;
		public static final int iv_ok_btn = 2131361889;
		public static final int iv_on_btn = 2131362015;
		/**
		 * iv_photo (2131361983) and iv_photo_unread (2131361984) are adjacent in the static
		 * block's numbering, between rl_photo at 2131361982 and rl_text_base at 2131361985.
		 */
		public static final int iv_photo;
		public static final int iv_photo_unread;
		public static final int iv_recive_data_under_line = 2131361911;
		public static final int iv_regist_btn = 2131361964;
		public static final int iv_speed_title = 2131362009;
		public static final int iv_story_btn = 2131361819;
		public static final int iv_subject_under_line = 2131361909;
		public static final int iv_tap_label = 2131361995;
		public static final int iv_text_base;
		public static final int iv_to_under_line = 2131361907;
		public static final int iv_twitter_btn = 2131361882;
		public static final int iv_useotheraccount_btn = 2131362028;
		public static final int lastNameLayout = 2131361960;
		public static final int lastNameText = 2131361962;
		public static final int lastNameView = 2131361961;
		public static final int layoutBase = 2131361894;
		public static final int layoutLabel = 2131361898;
		public static final int layoutText = 2131361903;
		public static final int layout_bgm = 2131362013;
		public static final int layout_bonus = 2131361890;
		public static final int layout_change = 2131362017;
		public static final int layout_input_invitation_code = 2131361884;
		public static final int layout_link_your_accounts = 2131362022;
		public static final int layout_msg = 2131361996;
		public static final int layout_speed = 2131362008;
		public static final int layout_title = 2131361978;
		public static final int layout_titleView = 2131361955;
		public static final int layout_use_other_account = 2131362025;
		public static final int likeImage = 2131361949;
		public static final int line1 = 2131361813;
		public static final int line2 = 2131361817;
		public static final int line3 = 2131361947;
		public static final int line4 = 2131362026;
		public static final int linearLayout1 = 2131361918;
		public static final int linerLayoutScroll = 2131361796;
		public static final int ll_dl_layout = 2131361841;
		public static final int ll_go_layout;
		public static final int lv_bonus_inviter = 2131361977;
		public static final int lv_mail_list = 2131361895;
		public static final int lv_main = 2131361860;
		public static final int lv_photo = 2131361991;
		public static final int lv_story_detail = 2131361816;
		public static final int mail = 2131361929;
		public static final int mailBoxListBase = 2131361913;
		public static final int mailImage = 2131361953;
		public static final int mailboxImage = 2131361943;
		public static final int mailboxLayout = 2131361942;
		public static final int mainView = 2131362114;
		public static final int maxlengthView = 2131361963;
		public static final int menu = 2131361916;
		public static final int movieFrame = 2131361973;
		public static final int mypageBase = 2131361792;
		public static final int mypageImage = 2131361935;
		public static final int nameRegistrationBase = 2131361954;
		public static final int navibutton_layout = 2131361965;
		/**
		 * navigasionBar (2131361902) and navigationBar (2131361795) are two distinct fields with
		 * different values. Each is tied to its own spelling.
		 */
		public static final int navigasionBar = 2131361902;
		public static final int navigationBar = 2131361795;
		public static final int newsBase = 2131361969;
		public static final int newsImage = 2131361933;
		public static final int newsItem = 2131361972;
		public static final int newsLayout = 2131361932;
		public static final int newsListBase = 2131361971;
		public static final int newsListView = 2131361970;
		public static final int newsText = 2131361931;
		public static final int openingMovie = 2131361926;
		public static final int photoAlbum = 2131361927;
		public static final int photoImage = 2131361940;
		public static final int photoInfoListBase = 2131362000;
		public static final int photoListView = 2131361999;
		public static final int policies = 2131361928;
		/**
		 * privavyBtn (2131362001) and termOfUseBtn (2131362002) are adjacent ids. The names are
		 * kept exactly as spelled.
		 */
		public static final int privavyBtn = 2131362001;
		public static final int progressBar = 2131361826;
		public static final int prologueEndBase = 2131362003;
		public static final int prologueEndImage = 2131362007;
		public static final int prologueEndListBase = 2131362006;
		public static final int prologueListView = 2131362005;
		public static final int quickStartGuide = 2131361921;
		public static final int rl_photo;
		public static final int rl_text_base;
		/**
		 * scrollView (2131361794) and scrollView1 (2131361917) are different views, as are text1
		 * and textView1 further down.
		 */
		public static final int scrollView = 2131361794;
		public static final int scrollView1 = 2131361917;
		public static final int settings = 2131361920;
		public static final int sgpWebviewBase = 2131361866;
		public static final int sgpWebviewProgress = 2131361867;
		public static final int skipMailBoxImage = 2131362118;
		public static final int spinnerLayout = 2131361975;
		public static final int spn_category_select = 2131361976;
		public static final int spn_scenario_select = 2131361990;
		public static final int startImage = 2131361937;
		public static final int startupGuideBase = 2131362100;
		public static final int startupGuideImage = 2131362103;
		public static final int startupGuideListBase = 2131362102;
		public static final int startupGuideListView = 2131362101;
		public static final int storyCharaImage = 2131362107;
		public static final int storyCharaInfoListBase = 2131362106;
		public static final int storyCharacterInfoBase = 2131362104;
		public static final int storyCharacterListView = 2131362105;
		public static final int storyDetailImage = 2131362108;
		public static final int storyImage = 2131362112;
		public static final int storyInfo = 2131361924;
		public static final int storyInfoBase = 2131362109;
		public static final int storyInfoListBase = 2131362111;
		public static final int storyListView = 2131362110;
		public static final int sv_main_layout = 2131361831;
		public static final int termOfUseBtn = 2131362002;
		public static final int text1 = 2131361830;
		public static final int textView1 = 2131361827;
		public static final int textView2 = 2131361836;
		public static final int textView3 = 2131361840;
		public static final int title = 2131361870;
		public static final int titleBar = 2131361793;
		public static final int titleLayout = 2131362004;
		public static final int titleText = 2131361936;
		public static final int titleView = 2131361956;
		public static final int title_layout = 2131361992;
		public static final int tv_about_label = 2131361811;
		/**
		 * tv_category_title, tv_episode_name, tv_photo_title, tv_price_label and tv_status are all
		 * set in the static block, to 2131361980, 2131361987, 2131361988, 2131361993 and
		 * 2131361833.
		 */
		public static final int tv_category_title;
		public static final int tv_episode_name;
		public static final int tv_free_label = 2131361814;
		public static final int tv_from_label = 2131361904;
		public static final int tv_mail_subject = 2131361901;
		public static final int tv_mail_text = 2131361912;
		public static final int tv_msg = 2131361998;
		public static final int tv_photo_title;
		public static final int tv_price_label;
		public static final int tv_receive_time = 2131361900;
		public static final int tv_recive_data_label = 2131361910;
		public static final int tv_sender_name = 2131361899;
		public static final int tv_status;
		public static final int tv_subject_label = 2131361908;
		public static final int tv_title = 2131361818;
		public static final int tv_to_label = 2131361906;
		public static final int twitterImage = 2131361952;
		public static final int uiv_mail_box = 2131361944;
		public static final int uiv_unread = 2131361914;
		public static final int unreadIcon = 2131361934;
		public static final int videoView = 2131361974;
		/**
		 * webViweBase is the last field by name, but its value of 2131362113 is not the highest.
		 * skipMailBoxImage holds the highest, 2131362118.
		 */
		public static final int webViweBase = 2131362113;

		static {
			// This block runs once, when Id is first initialized. No assignment reads another
			// field, so the order of these lines does not affect the results.
			btn_bleak_point = 2131361857;
			btn_check_text = 2131361859;
			btn_close = 2131361832;
			btn_consume_purchase = 2131361835;
			btn_dl_1 = 2131361842;
			btn_dl_2 = 2131361843;
			btn_dl_3 = 2131361844;
			btn_dl_4 = 2131361845;
			btn_dl_5 = 2131361846;
			btn_exp_param = 2131361855;
			btn_go_1 = 2131361849;
			btn_go_2 = 2131361850;
			btn_go_3 = 2131361851;
			btn_go_4 = 2131361852;
			btn_go_5 = 2131361853;
			btn_read_flg_on = 2131361837;
			btn_reset = 2131361834;
			btn_status = 2131361839;
			fl_sub_pain = 2131361861;
			// Assigned values need not follow the field order or run contiguously.
			// iv_category_mark is 2131361979 and iv_line is 2131361981, with tv_category_title
			// taking 2131361980 between them.
			iv_category_mark = 2131361979;
			iv_line = 2131361981;
			iv_photo = 2131361983;
			iv_photo_unread = 2131361984;
			iv_text_base = 2131361986;
			ll_go_layout = 2131361848;
			rl_photo = 2131361982;
			rl_text_base = 2131361985;
			tv_category_title = 2131361980;
			tv_episode_name = 2131361987;
			tv_photo_title = 2131361988;
			tv_price_label = 2131361993;
			tv_status = 2131361833;
		}
	}
	
	/**
	 * レイアウトのリソースID
	 */
	public static final class Layout
	{
		/**
		 * Layout ids rise by one in name order, from bookmark_load_activity_layout at 2130903040
		 * to settings_activity_layout at 2130903081. startup_guide_activity_layout then jumps to
		 * 2130903100, so no field here takes the values from 2130903082 through 2130903099.
		 */
		public static final int bookmark_load_activity_layout = 2130903040;
		public static final int buy_story_activity_layout = 2130903041;
		public static final int buy_story_detail_activity_layout = 2130903042;
		public static final int buy_story_detail_listview_layout = 2130903043;
		public static final int buy_story_listview_layout = 2130903044;
		public static final int character_detail_activity_layout = 2130903045;
		public static final int character_info_activity_layout = 2130903046;
		public static final int character_info_listview_layout = 2130903047;
		public static final int custam_spinner_item = 2130903048;
		/**
		 * Assigned 2130903049 in Layout's own static block. That fills the slot between
		 * custam_spinner_item (2130903048) and faq_list_activity_layout (2130903050).
		 */
		public static final int debug_tool_view_layout;
		public static final int faq_list_activity_layout = 2130903050;
		public static final int faq_listview_layout = 2130903051;
		/**
		 * Assigned 2130903052, between faq_listview_layout (2130903051) and
		 * header_toolbar_back_layout (2130903053).
		 */
		public static final int go_mypage_activity_layout;
		public static final int header_toolbar_back_layout = 2130903053;
		public static final int header_toolbar_delate_layout = 2130903054;
		public static final int header_toolbar_nomal_layout = 2130903055;
		public static final int header_toolbar_save_layout = 2130903056;
		public static final int invite_activity_layout = 2130903057;
		public static final int mail_box_activity_layout = 2130903058;
		public static final int mail_box_listview_layout = 2130903059;
		public static final int mail_detail_activity_layout = 2130903060;
		public static final int mail_info_activity_layout = 2130903061;
		public static final int mail_info_listview_layout = 2130903062;
		public static final int main = 2130903063;
		public static final int menu_activity_layout = 2130903064;
		public static final int mypage_activity_layout = 2130903065;
		public static final int name_registration_activity_layout = 2130903066;
		public static final int navigationbar_f_layout = 2130903067;
		public static final int news_list_activity_layout = 2130903068;
		public static final int news_listview_layout = 2130903069;
		public static final int opening_movie_activity_layout = 2130903070;
		public static final int photo_bonus_activity_layout = 2130903071;
		public static final int photo_bonus_listview_layout = 2130903072;
		public static final int photo_detail_activity_layout = 2130903073;
		public static final int photo_detail_listview_layout = 2130903074;
		public static final int photo_enlarge_activity_layout = 2130903075;
		public static final int photo_info_activity_layout = 2130903076;
		public static final int photo_info_listview_layout = 2130903077;
		public static final int policies_activity_layout = 2130903078;
		public static final int prologue_end_activity_layout = 2130903079;
		public static final int prologue_end_listview_layout = 2130903080;
		public static final int settings_activity_layout = 2130903081;
		public static final int startup_guide_activity_layout = 2130903100;
		public static final int startup_guide_listview_layout = 2130903101;
		public static final int story_character_info_activity_layout = 2130903102;
		public static final int story_character_info_listview_layout = 2130903103;
		public static final int story_detail_activity_layout = 2130903104;
		public static final int story_info_activity_layout = 2130903105;
		public static final int story_info_listview_layout = 2130903106;
		public static final int webview_layout = 2130903107;
		/**
		 * Holds the highest Layout value, 2130903108, and is the last entry by name.
		 */
		public static final int you_have_got_mail_activity_layout = 2130903108;

		static {
			// This block belongs to Layout alone. Id and Layout are initialized independently, so
			// using one holder does not run the other's static block.
			debug_tool_view_layout = 2130903049;
			go_mypage_activity_layout = 2130903052;
		}
	}
}
