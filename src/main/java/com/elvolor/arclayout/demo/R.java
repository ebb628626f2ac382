package com.elvolor.arclayout.demo;

public final class R {
    public static final class attr {
        public static final int arc_angle = 2130771974;
        public static final int arc_axisRadius = 2130771971;
        public static final int arc_color = 2130771969;
        public static final int arc_freeAngle = 2130771972;
        public static final int arc_origin = 2130771968;
        public static final int arc_radius = 2130771970;
        public static final int arc_reverseAngle = 2130771973;
    }

    public static final class color {
        public static final int black = 2131230757;
        public static final int cancel_blue = 2131230755;
        public static final int clear = 2131230742;
        public static final int coral_blue = 2131230747;
        public static final int coral_blue_pressed = 2131230748;
        public static final int cyan_500 = 2131230725;
        public static final int dark_blue = 2131230749;
        public static final int dark_blue_pressed = 2131230750;
        public static final int green_500 = 2131230727;
        public static final int light_blue_500 = 2131230724;
        public static final int light_green_500 = 2131230728;
        public static final int mid_circle_blue = 2131230751;
        public static final int path_black = 2131230739;
        public static final int path_blue = 2131230738;
        public static final int path_green = 2131230740;
        public static final int path_orange = 2131230737;
        public static final int path_primary = 2131230736;
        public static final int path_purple = 2131230741;
        public static final int ppe_button_blue = 2131230754;
        public static final int pressed = 2131230723;
        public static final int primary = 2131230720;
        public static final int scrim = 2131230722;
        public static final int select_moment_blue = 2131230752;
        public static final int select_moment_blue_pressed = 2131230753;
        public static final int smartwatch_color = 2131230756;
        public static final int teal_500 = 2131230726;
        public static final int transparent = 2131230743;
        public static final int transparent_black = 2131230745;
        public static final int transparent_white = 2131230744;
        public static final int tumblr_blue = 2131230733;
        public static final int tumblr_green = 2131230731;
        public static final int tumblr_orange = 2131230730;
        public static final int tumblr_primary = 2131230729;
        public static final int tumblr_red = 2131230734;
        public static final int tumblr_red_lyfebucket = 2131230735;
        public static final int tumblr_white = 2131230732;
        public static final int white = 2131230721;
        public static final int white_pressed = 2131230746;
    }

    public static final class dimen {
        public static final int eight_dp = 2131296282;
        public static final int eight_sp = 2131296313;
        public static final int eighteen_sp = 2131296322;
        public static final int eighty_dp = 2131296308;
        public static final int eighty_sp = 2131296330;
        public static final int eleven_dp = 2131296284;
        public static final int eleven_sp = 2131296315;
        public static final int fifteen_dp = 2131296287;
        public static final int fifteen_sp = 2131296319;
        public static final int fifty_dp = 2131296302;
        public static final int fifty_four_dp = 2131296304;
        public static final int fifty_two_dp = 2131296303;
        public static final int five_dp = 2131296279;
        public static final int fourteen_sp = 2131296318;
        public static final int fourty_dp = 2131296299;
        public static final int fourty_eight_dp = 2131296301;
        public static final int fourty_five_dp = 2131296300;
        public static final int fourty_sp = 2131296329;
        public static final int item_circle_size_large = 2131296266;
        public static final int item_circle_size_medium = 2131296267;
        public static final int item_circle_size_path = 2131296270;
        public static final int item_circle_size_small = 2131296268;
        public static final int item_circle_size_tumblr = 2131296269;
        public static final int item_font_size_large = 2131296271;
        public static final int item_font_size_medium = 2131296272;
        public static final int item_font_size_path = 2131296275;
        public static final int item_font_size_small = 2131296273;
        public static final int item_font_size_tumblr = 2131296274;
        public static final int layout_child_offset_large = 2131296261;
        public static final int layout_child_offset_medium = 2131296262;
        public static final int layout_child_offset_path = 2131296265;
        public static final int layout_child_offset_small = 2131296263;
        public static final int layout_child_offset_tumblr = 2131296264;
        public static final int layout_radius_large = 2131296256;
        public static final int layout_radius_medium = 2131296257;
        public static final int layout_radius_path = 2131296260;
        public static final int layout_radius_small = 2131296258;
        public static final int layout_radius_tumblr = 2131296259;
        public static final int nineteen_dp = 2131296290;
        public static final int one_dp = 2131296276;
        public static final int one_hundred_dp = 2131296309;
        public static final int one_hundred_fifty_five_dp = 2131296311;
        public static final int one_hundred_fourty_five_dp = 2131296310;
        public static final int one_hundred_twenty_sp = 2131296331;
        public static final int seven_dp = 2131296281;
        public static final int seventeen_dp = 2131296289;
        public static final int seventeen_sp = 2131296321;
        public static final int seventy_dp = 2131296306;
        public static final int seventy_five_dp = 2131296307;
        public static final int six_dp = 2131296280;
        public static final int sixteen_dp = 2131296288;
        public static final int sixteen_sp = 2131296320;
        public static final int sixty_dp = 2131296305;
        public static final int ten_dp = 2131296283;
        public static final int ten_sp = 2131296314;
        public static final int thirteen_dp = 2131296286;
        public static final int thirteen_sp = 2131296317;
        public static final int thirty_dp = 2131296296;
        public static final int thirty_six_dp = 2131296298;
        public static final int thirty_sp = 2131296327;
        public static final int thirty_two_dp = 2131296297;
        public static final int thirty_two_sp = 2131296328;
        public static final int three_dp = 2131296278;
        public static final int twelve_dp = 2131296285;
        public static final int twelve_sp = 2131296316;
        public static final int twenty_dp = 2131296291;
        public static final int twenty_eight_dp = 2131296295;
        public static final int twenty_five_dp = 2131296294;
        public static final int twenty_four_dp = 2131296293;
        public static final int twenty_four_sp = 2131296325;
        public static final int twenty_six_sp = 2131296326;
        public static final int twenty_sp = 2131296323;
        public static final int twenty_two_dp = 2131296292;
        public static final int twenty_two_sp = 2131296324;
        public static final int two_dp = 2131296277;
        public static final int two_hundred_fifty_dp = 2131296312;
    }

    public static final class drawable {
        public static final int path_white_oval = 2130837909;
        public static final int tumblr_menu_oval = 2130838105;
        public static final int tumblr_white_oval = 2130838106;
    }

    public static final class id {
        public static final int arc_layout = 2131361792;
        public static final int bottom = 2131361794;
        public static final int center = 2131361795;
        public static final int center_horizontal = 2131361796;
        public static final int center_vertical = 2131361797;
        public static final int end = 2131361798;
        public static final int left = 2131361799;
        public static final int note_text = 2131361793;
        public static final int right = 2131361800;
        public static final int start = 2131361801;
        public static final int top = 2131361802;
    }

    public static final class string {
        public static final int app_github = 2131427330;
        public static final int app_github_url = 2131427331;
        public static final int app_license = 2131427329;
        public static final int app_name = 2131427328;
        public static final int note_advanced_freeangle = 2131427354;
        public static final int note_advanced_path = 2131427356;
        public static final int note_advanced_tumblr = 2131427355;
        public static final int note_bottom = 2131427351;
        public static final int note_bottom_left = 2131427352;
        public static final int note_bottom_right = 2131427353;
        public static final int note_center = 2131427345;
        public static final int note_left = 2131427346;
        public static final int note_right = 2131427347;
        public static final int note_top = 2131427348;
        public static final int note_top_left = 2131427349;
        public static final int note_top_right = 2131427350;
        public static final int reverse = 2131427332;
        public static final int title_advanced_freeangle = 2131427342;
        public static final int title_advanced_path = 2131427344;
        public static final int title_advanced_tumblr = 2131427343;
        public static final int title_bottom = 2131427339;
        public static final int title_bottom_left = 2131427340;
        public static final int title_bottom_right = 2131427341;
        public static final int title_center = 2131427333;
        public static final int title_left = 2131427334;
        public static final int title_right = 2131427335;
        public static final int title_top = 2131427336;
        public static final int title_top_left = 2131427337;
        public static final int title_top_right = 2131427338;
    }

    public static final class style {
        public static final int AppTheme = 2131492864;
        public static final int Item = 2131492865;
        public static final int Item_Large = 2131492868;
        public static final int Item_Medium = 2131492867;
        public static final int Item_Path = 2131492870;
        public static final int Item_Small = 2131492866;
        public static final int Item_Tumblr = 2131492869;
    }

    public static final class styleable {
        public static final int arc_ArcLayout_Layout_arc_angle = 1;
        public static final int arc_ArcLayout_Layout_arc_origin = 0;
        public static final int arc_ArcLayout_arc_axisRadius = 3;
        public static final int arc_ArcLayout_arc_color = 1;
        public static final int arc_ArcLayout_arc_freeAngle = 4;
        public static final int arc_ArcLayout_arc_origin = 0;
        public static final int arc_ArcLayout_arc_radius = 2;
        public static final int arc_ArcLayout_arc_reverseAngle = 5;
        public static final int[] arc_ArcLayout = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
        public static final int[] arc_ArcLayout_Layout = {2130771968, 2130771974};
    }
}
