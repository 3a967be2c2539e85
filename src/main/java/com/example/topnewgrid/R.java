package com.example.topnewgrid;

public final class R {
    public static final class color {
        public static final int black=0x7f050000;
        public static final int btn_common_text=0x7f05003f;
        public static final int category_subscribe_text=0x7f050013;
        public static final int default_text=0x7f050011;
        public static final int default_text_night=0x7f050003;
        public static final int drawer_item_bg=0x7f050014;
        public static final int drawer_line_color=0x7f050015;
        public static final int subscribe_activity_bg=0x7f050018;
        public static final int subscribe_bg=0x7f050019;
        public static final int subscribe_item_disabled_bg=0x7f05000b;
        public static final int subscribe_item_disabled_stroke=0x7f05000a;
        public static final int subscribe_item_drag_bg=0x7f050007;
        public static final int subscribe_item_drag_stroke=0x7f050006;
        public static final int subscribe_item_normal_bg=0x7f05000f;
        public static final int subscribe_item_normal_stroke=0x7f05000e;
        public static final int subscribe_item_pressed_bg=0x7f05000d;
        public static final int subscribe_item_pressed_stroke=0x7f05000c;
        public static final int subscribe_item_selected_bg=0x7f050008;
        public static final int subscribe_item_selected_stroke=0x7f050009;
        public static final int subscribe_item_selected_stroke_night=0x7f050005;
        public static final int subscribe_item_text_color=0x7f050042;
        public static final int subscribe_item_text_color_normal=0x7f050010;
        public static final int subscribe_item_text_color_normal_night=0x7f050002;
        public static final int subscribe_item_text_color_pressed=0x7f050012;
        public static final int subscribe_item_text_color_pressed_night=0x7f050004;
        public static final int subscribe_seperate_line=0x7f05001a;
        public static final int subscribe_tip_text=0x7f050017;
        public static final int title_text_color=0x7f050016;
        public static final int transparent=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int bg_nav=0x7f020009;
        public static final int bg_titlebar=0x7f02000c;
        public static final int btn_back=0x7f020013;
        public static final int btn_back_normal=0x7f020016;
        public static final int btn_back_pressed=0x7f020017;
        public static final int btn_common=0x7f02001a;
        public static final int btn_common_disabled=0x7f02001b;
        public static final int btn_common_normal=0x7f02001c;
        public static final int btn_common_pressed=0x7f02001d;
        public static final int button_bg=0x7f02002a;
        public static final int channel_new=0x7f02002b;
        public static final int ic_launcher=0x7f02003e;
        public static final int subscribe_item_bg=0x7f0200c2;
        public static final int subscribe_item_text_color_night=0x7f0200c3;
        public static final int transparent=0x7f0200d1;
    }
    public static final class id {
        public static final int action_settings=0x7f0901c6;
        public static final int category_layout=0x7f090108;
        public static final int gBackBtn=0x7f090021;
        public static final int gTitle=0x7f09009b;
        public static final int gToolbar=0x7f09009a;
        public static final int icon_new=0x7f09010b;
        public static final int include1=0x7f090010;
        public static final int more_category_text=0x7f090106;
        public static final int my_category_text=0x7f090101;
        public static final int my_category_tip_text=0x7f090102;
        public static final int otherGridView=0x7f090107;
        public static final int rl_subscribe=0x7f090109;
        public static final int root_view=0x7f0900ff;
        public static final int seperate_line=0x7f090103;
        public static final int seperate_line2=0x7f090105;
        public static final int subscribe_main_layout=0x7f090100;
        public static final int temp=0x7f0900e7;
        public static final int text_item=0x7f09010a;
        public static final int userGridView=0x7f090104;
        public static final int weather=0x7f0900e6;
    }
    public static final class layout {
        public static final int subscribe_category_item=0x7f03004f;
        public static final int title_bar=0x7f030052;
        public static final int xxx_activity=0x7f030084;
    }
    public static final class menu {
        public static final int main=0x7f0e0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int drawer_btn_rss=0x7f070003;
        public static final int hello_world=0x7f070002;
        public static final int subscribe_manager_category_info=0x7f070006;
        public static final int subscribe_manager_category_info_2=0x7f070007;
        public static final int subscribe_more_category=0x7f070005;
        public static final int subscribe_my_category=0x7f070004;
    }
    public static final class style {
        public static final int AppTheme=0x7f080001;
        public static final int back_view=0x7f080003;
        public static final int common_button=0x7f080005;
        public static final int subscribe_flow_layout=0x7f08000a;
        public static final int subscribe_more_tip_text=0x7f08000b;
        public static final int subscribe_my_tip_text=0x7f080008;
        public static final int subscribe_seperate_line=0x7f080009;
        public static final int text_on_button=0x7f080006;
        public static final int title_bar_button=0x7f080004;
        public static final int title_bar_style=0x7f080002;
        public static final int title_text_style=0x7f080007;
        public static final int AppBaseTheme=0x7f080000;
    }
}
