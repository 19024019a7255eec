package com.android.bartender;

public final class R {
    public static final class array {
        public static final int glass_items = 0x7f050000;
        public static final int preferences_sort_labels = 0x7f050001;
        public static final int preferences_sort_values = 0x7f050002;
        public static final int search_modes = 0x7f050003;
    }
    public static final class attr {
        public static final int imageAspectRatioAdjust=0x7f010003;
        public static final int circleCrop=0x7f010005;
        public static final int section=0x7f01000f;
        public static final int defaultAdClickThru=0x7f01000e;
        public static final int adEventListenerClass=0x7f010010;
        public static final int adInterval=0x7f010009;
        public static final int requestMode=0x7f010013;
        public static final int testMode=0x7f010011;
        public static final int animation=0x7f01000a;
        public static final int placement=0x7f010006;
        public static final int textColor=0x7f010015;
        public static final int renderAdOnCreate=0x7f010012;
        public static final int siteId=0x7f01000b;
        public static final int mediaType=0x7f010007;
        public static final int displayMode=0x7f010008;
        public static final int publisherId=0x7f01000c;
        public static final int defaultAdImage=0x7f01000d;
        public static final int buttonSize=0x7f010016;
        public static final int adUnitId=0x7f010002;
        public static final int adSizes=0x7f010001;
        public static final int imageAspectRatio=0x7f010004;
        public static final int adSize=0x7f010000;
        public static final int bgColor=0x7f010014;
        public static final int colorScheme=0x7f010017;
        public static final int scopeUris=0x7f010018;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f060008;
        public static final int common_google_signin_btn_text_dark_default=0x7f060000;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f060001;
        public static final int common_google_signin_btn_text_dark_focused=0x7f060002;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f060003;
        public static final int common_google_signin_btn_text_light=0x7f060009;
        public static final int common_google_signin_btn_text_light_default=0x7f060004;
        public static final int common_google_signin_btn_text_light_disabled=0x7f060005;
        public static final int common_google_signin_btn_text_light_focused=0x7f060006;
        public static final int common_google_signin_btn_text_light_pressed=0x7f060007;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int bartender_ad=0x7f020001;
        public static final int beer=0x7f020002;
        public static final int bowl=0x7f020003;
        public static final int brandy=0x7f020004;
        public static final int btn_default_small_normal=0x7f020005;
        public static final int btn_flicker_minus=0x7f020006;
        public static final int btn_flicker_plus=0x7f020007;
        public static final int champagne=0x7f020008;
        public static final int collins=0x7f020009;
        public static final int common_full_open_on_phone=0x7f02000a;
        public static final int common_google_signin_btn_icon_dark=0x7f02000b;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f02000c;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f02000d;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f02000e;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f02000f;
        public static final int common_google_signin_btn_icon_light=0x7f020010;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020011;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020012;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020013;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f020014;
        public static final int common_google_signin_btn_text_dark=0x7f020015;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f020016;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020017;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020018;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020019;
        public static final int common_google_signin_btn_text_light=0x7f02001a;
        public static final int common_google_signin_btn_text_light_disabled=0x7f02001b;
        public static final int common_google_signin_btn_text_light_focused=0x7f02001c;
        public static final int common_google_signin_btn_text_light_normal=0x7f02001d;
        public static final int common_google_signin_btn_text_light_pressed=0x7f02001e;
        public static final int common_ic_googleplayservices=0x7f02001f;
        public static final int cordial=0x7f020020;
        public static final int highball=0x7f020021;
        public static final int ic_dialog_alert=0x7f020022;
        public static final int ic_dialog_info=0x7f020023;
        public static final int ic_dialog_menu_generic=0x7f020024;
        public static final int ic_menu_add=0x7f020025;
        public static final int ic_menu_agenda=0x7f020026;
        public static final int ic_menu_delete=0x7f020027;
        public static final int ic_menu_edit=0x7f020028;
        public static final int ic_menu_help=0x7f020029;
        public static final int ic_menu_more=0x7f02002a;
        public static final int ic_menu_preferences=0x7f02002b;
        public static final int ic_menu_revert=0x7f02002c;
        public static final int ic_menu_upload=0x7f02002d;
        public static final int ic_tab_browse=0x7f02002e;
        public static final int ic_tab_search=0x7f02002f;
        public static final int ic_tab_selected_browse=0x7f020030;
        public static final int ic_tab_selected_heart=0x7f020031;
        public static final int ic_tab_selected_search=0x7f020032;
        public static final int ic_tab_starred=0x7f020033;
        public static final int ic_tab_unselected_browse=0x7f020034;
        public static final int ic_tab_unselected_heart=0x7f020035;
        public static final int ic_tab_unselected_search=0x7f020036;
        public static final int irish_coffee=0x7f020037;
        public static final int margarita=0x7f020038;
        public static final int martini=0x7f020039;
        public static final int pousse=0x7f02003a;
        public static final int rating_big_half=0x7f02003b;
        public static final int rating_big_off=0x7f02003c;
        public static final int rating_big_on=0x7f02003d;
        public static final int rating_martini=0x7f02003e;
        public static final int rating_small_half=0x7f02003f;
        public static final int rating_small_off=0x7f020040;
        public static final int rating_small_on=0x7f020041;
        public static final int ratingbar_big=0x7f020042;
        public static final int ratingbar_small=0x7f020043;
        public static final int rocks=0x7f020044;
        public static final int sherry=0x7f020045;
        public static final int shot=0x7f020046;
        public static final int sour=0x7f020047;
        public static final int special=0x7f020048;
        public static final int translucent_background=0x7f02004a;
        public static final int wine=0x7f020049;
    }
    public static final class id {
        public static final int adLay=0x7f09000a;
        public static final int adView=0x7f09000b;
        public static final int ad_separator=0x7f090009;
        public static final int add_ingredient=0x7f09001d;
        public static final int adjust_height=0x7f090000;
        public static final int adjust_width=0x7f090001;
        public static final int auto=0x7f090006;
        public static final int button_cancel=0x7f09002d;
        public static final int button_ok=0x7f09002c;
        public static final int dark=0x7f090007;
        public static final int discard=0x7f090021;
        public static final int empty_text=0x7f09000c;
        public static final int glass=0x7f090013;
        public static final int glass_edit=0x7f09001c;
        public static final int glass_image=0x7f090024;
        public static final int glass_item=0x7f090023;
        public static final int glass_label=0x7f09001b;
        public static final int glass_name=0x7f090025;
        public static final int glass_view=0x7f090038;
        public static final int heart=0x7f090014;
        public static final int hide=0x7f090012;
        public static final int hide_layout=0x7f090011;
        public static final int icon_only=0x7f090003;
        public static final int ingredient_item_edit=0x7f090027;
        public static final int ingredient_item_view=0x7f09002b;
        public static final int ingredient_product=0x7f090028;
        public static final int ingredient_quantity=0x7f090029;
        public static final int ingredient_remove=0x7f09002a;
        public static final int ingredients=0x7f09002f;
        public static final int ingredients_edit=0x7f09001e;
        public static final int ingredients_view=0x7f090039;
        public static final int install_img=0x7f09000e;
        public static final int install_progress=0x7f09000f;
        public static final int instructions_edit=0x7f09001f;
        public static final int instructions_view=0x7f09003a;
        public static final int light=0x7f090008;
        public static final int list=0x7f09002e;
        public static final int mode=0x7f090030;
        public static final int new_drinks=0x7f09000d;
        public static final int new_drinks_text=0x7f090010;
        public static final int none=0x7f090002;
        public static final int rating_layout=0x7f090017;
        public static final int rating_own=0x7f090036;
        public static final int rating_public=0x7f090035;
        public static final int rating_view=0x7f090018;
        public static final int ratings_edit_layout=0x7f090034;
        public static final int ratings_view_layout=0x7f090033;
        public static final int save=0x7f090020;
        public static final int scroll=0x7f090019;
        public static final int search_item_edit=0x7f090031;
        public static final int standard=0x7f090004;
        public static final int submit=0x7f090022;
        public static final int text=0x7f090016;
        public static final int text_layout=0x7f090015;
        public static final int title=0x7f090026;
        public static final int title_edit=0x7f09001a;
        public static final int title_view=0x7f090032;
        public static final int where_separator=0x7f090037;
        public static final int wide=0x7f090005;
    }

    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }

    public static final class layout {
        public static final int bartender_activity=0x7f030000;
        public static final int bartender_ad=0x7f030001;
        public static final int drinks_activity=0x7f030002;
        public static final int drinks_glass=0x7f030003;
        public static final int drinks_item=0x7f030004;
        public static final int dropdown_item=0x7f030005;
        public static final int edit_drink_activity=0x7f030006;
        public static final int eula=0x7f030007;
        public static final int glass_item=0x7f030008;
        public static final int help_activity=0x7f030009;
        public static final int ingredient_item_edit=0x7f03000a;
        public static final int ingredient_item_view=0x7f03000b;
        public static final int ingredients_chooser=0x7f03000c;
        public static final int list_separator=0x7f03000d;
        public static final int search_activity=0x7f03000e;
        public static final int search_header_chooser=0x7f03000f;
        public static final int search_header_type=0x7f030010;
        public static final int search_item_edit=0x7f030011;
        public static final int view_drink_activity=0x7f030012;
    }

    public static final class string {
        public static final int accept=0x7f040014;
        public static final int admob_id=0x7f040015;
        public static final int app_name=0x7f040016;
        public static final int common_google_play_services_enable_button=0x7f040000;
        public static final int common_google_play_services_enable_text=0x7f040001;
        public static final int common_google_play_services_enable_title=0x7f040002;
        public static final int common_google_play_services_install_button=0x7f040003;
        public static final int common_google_play_services_install_text_phone=0x7f040004;
        public static final int common_google_play_services_install_text_tablet=0x7f040005;
        public static final int common_google_play_services_install_title=0x7f040006;
        public static final int common_google_play_services_notification_ticker=0x7f040007;
        public static final int common_google_play_services_unknown_issue=0x7f040008;
        public static final int common_google_play_services_unsupported_text=0x7f040009;
        public static final int common_google_play_services_unsupported_title=0x7f04000a;
        public static final int common_google_play_services_update_button=0x7f04000b;
        public static final int common_google_play_services_update_text=0x7f04000c;
        public static final int common_google_play_services_update_title=0x7f04000d;
        public static final int common_google_play_services_updating_text=0x7f04000e;
        public static final int common_google_play_services_updating_title=0x7f04000f;
        public static final int common_google_play_services_wear_update_text=0x7f040010;
        public static final int common_open_on_phone=0x7f040011;
        public static final int common_signin_button_text=0x7f040012;
        public static final int common_signin_button_text_long=0x7f040013;
        public static final int create_calendar_message=0x7f040017;
        public static final int create_calendar_title=0x7f040018;
        public static final int debug_menu_ad_information=0x7f040019;
        public static final int debug_menu_creative_preview=0x7f04001a;
        public static final int debug_menu_title=0x7f04001b;
        public static final int debug_menu_troubleshooting=0x7f04001c;
        public static final int decline=0x7f04001d;
        public static final int eula=0x7f04001e;
        public static final int help_search=0x7f04001f;
        public static final int menu_add=0x7f040020;
        public static final int restore_original=0x7f040021;
        public static final int store_picture_message=0x7f040022;
        public static final int store_picture_title=0x7f040023;
    }

    public static final class style {
        public static final int Alert=0x7f080000;
        public static final int RatingBarBig=0x7f080001;
        public static final int RatingBarSmall=0x7f080002;
        public static final int Theme_IAPTheme=0x7f080003;
        public static final int Theme_Translucent=0x7f080004;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] QWAdView = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int QWAdView_adEventListenerClass = 10;
        public static final int QWAdView_adInterval = 3;
        public static final int QWAdView_animation = 4;
        public static final int QWAdView_bgColor = 14;
        public static final int QWAdView_defaultAdClickThru = 8;
        public static final int QWAdView_defaultAdImage = 7;
        public static final int QWAdView_displayMode = 2;
        public static final int QWAdView_mediaType = 1;
        public static final int QWAdView_placement = 0;
        public static final int QWAdView_publisherId = 6;
        public static final int QWAdView_renderAdOnCreate = 12;
        public static final int QWAdView_requestMode = 13;
        public static final int QWAdView_section = 9;
        public static final int QWAdView_siteId = 5;
        public static final int QWAdView_testMode = 11;
        public static final int QWAdView_textColor = 15;
        public static final int[] SignInButton = {
            0x7f010016, 0x7f010017, 0x7f010018
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
