package com.fenvelin.plugin.flutterumeng;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class id {
        public static final int progress_bar_parent=2131165339;
        public static final int root=2131165359;
        public static final int webView=2131165451;
        public static final int umeng_back=2131165430;
        public static final int umeng_del=2131165431;
        public static final int umeng_image_edge=2131165432;
        public static final int umeng_share_btn=2131165433;
        public static final int umeng_share_icon=2131165434;
        public static final int umeng_socialize_follow=2131165435;
        public static final int umeng_socialize_follow_check=2131165436;
        public static final int umeng_socialize_share_bottom_area=2131165437;
        public static final int umeng_socialize_share_edittext=2131165438;
        public static final int umeng_socialize_share_titlebar=2131165439;
        public static final int umeng_socialize_share_word_num=2131165440;
        public static final int umeng_socialize_titlebar=2131165441;
        public static final int umeng_title=2131165442;
        public static final int umeng_web_title=2131165443;
        public static final int socialize_image_view=2131165382;
        public static final int socialize_text_view=2131165383;
    }
    public static final class layout {
        public static final int socialize_share_menu_item=2131296344;
        public static final int umeng_socialize_share=2131296347;
        public static final int umeng_socialize_oauth_dialog=2131296346;
    }
    public static final class string {
        public static final int umeng_socialize_sharetolinkin=2131493027;
        public static final int umeng_socialize_sharetorenren=2131493028;
        public static final int umeng_socialize_sharetosina=2131493029;
        public static final int umeng_socialize_sharetotencent=2131493030;
        public static final int umeng_socialize_sharetodouban=2131493026;
        public static final int umeng_socialize_sharetotwitter=2131493031;
    }
    public static final class style {
        public static final int umeng_socialize_popup_dialog=2131558784;
        public static final int Theme_UMDefault=2131558701;
    }
    public static final class drawable {
        public static final int umeng_socialize_sina=2131099936;
        public static final int umeng_socialize_share_music=2131099933;
        public static final int umeng_socialize_share_video=2131099934;
        public static final int umeng_socialize_copy=2131099924;
        public static final int umeng_socialize_share_web=2131099935;
        public static final int umeng_socialize_menu_default=2131099929;
        public static final int umeng_socialize_qzone=2131099932;
        public static final int umeng_socialize_more=2131099930;
        public static final int umeng_socialize_qq=2131099931;
        public static final int umeng_socialize_fav=2131099928;
        public static final int umeng_socialize_edit_bg=2131099927;
        public static final int umeng_socialize_delete=2131099926;
        public static final int umeng_socialize_copyurl=2131099925;
        public static final int umeng_socialize_wechat=2131099937;
        public static final int umeng_socialize_back_icon=2131099922;
        public static final int umeng_socialize_btn_bg=2131099923;
        public static final int umeng_socialize_wxcircle=2131099938;
    }
}
