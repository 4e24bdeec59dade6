package com.belvatix.photosdk;

public final class R {
    public static final class attr {
        public static final int aspectRatioX=0x7f010002;
        public static final int aspectRatioY=0x7f010003;
        public static final int fixAspectRatio=0x7f010001;
        public static final int guidelines=0x7f010000;
        public static final int imageResource=0x7f010004;
    }
    public static final class color {
        public static final int albumback=0x7f0700ca;
        public static final int aliceblue=0x7f07002c;
        public static final int antiquewhite=0x7f070022;
        public static final int aqua=0x7f070086;
        public static final int aquamarine=0x7f070067;
        public static final int azure=0x7f07002a;
        public static final int backColor=0x7f070098;
        public static final int beige=0x7f070027;
        public static final int bisque=0x7f07000d;
        public static final int black=0x7f070096;
        public static final int blanchedalmond=0x7f07000b;
        public static final int blue=0x7f070091;
        public static final int blue1=0x7f070092;
        public static final int blue_renren=0x7f0700a3;
        public static final int blue_renren_pressed=0x7f0700a2;
        public static final int blueviolet=0x7f07005f;
        public static final int brown=0x7f070054;
        public static final int btn_add_sub_bg_normal=0x7f0700c0;
        public static final int btn_bg_normal=0x7f0700bf;
        public static final int btn_press_color=0x7f0700ae;
        public static final int btn_press_yes_color=0x7f0700b0;
        public static final int btn_unpress_color=0x7f0700af;
        public static final int btn_unpress_yes_color=0x7f0700b1;
        public static final int burlywood=0x7f070034;
        public static final int cadetblue=0x7f070075;
        public static final int chartreuse=0x7f070068;
        public static final int chocolate=0x7f070041;
        public static final int colorAccent=0x7f0700c6;
        public static final int colorPrimary=0x7f0700c4;
        public static final int colorPrimaryDark=0x7f0700c5;
        public static final int color_6=0x7f07009d;
        public static final int color_d2=0x7f07009a;
        public static final int coral=0x7f070017;
        public static final int cornflowerblue=0x7f070074;
        public static final int cornk=0x7f070007;
        public static final int crimson=0x7f070038;
        public static final int crimson1=0x7f070037;
        public static final int crimson2=0x7f070039;
        public static final int custom_gray=0x7f0700b2;
        public static final int customblue=0x7f070051;
        public static final int cyan=0x7f070087;
        public static final int dark=0x7f0700a8;
        public static final int darkblue=0x7f070094;
        public static final int darkcyan=0x7f07008d;
        public static final int darkgoldenrod=0x7f07004a;
        public static final int darkgray=0x7f070052;
        public static final int darkgreen=0x7f070090;
        public static final int darkgrey=0x7f070053;
        public static final int darkkhaki=0x7f070046;
        public static final int darkmagenta=0x7f07005d;
        public static final int darkolivegreen=0x7f070076;
        public static final int darkorange=0x7f070016;
        public static final int darkorchid=0x7f070056;
        public static final int darkred=0x7f07005e;
        public static final int darksalmon=0x7f070031;
        public static final int darkseagreen=0x7f07005b;
        public static final int darkslateblue=0x7f070079;
        public static final int darkslategray=0x7f07007f;
        public static final int darkslategrey=0x7f070080;
        public static final int darkturquoise=0x7f07008b;
        public static final int darkviolet=0x7f070058;
        public static final int darkyellow=0x7f070048;
        public static final int deeppink=0x7f07001b;
        public static final int deepskyblue=0x7f07008c;
        public static final int dialog_bg=0x7f0700ad;
        public static final int dimgray=0x7f070071;
        public static final int dimgrey=0x7f070072;
        public static final int divider_color=0x7f0700ab;
        public static final int dodgerblue=0x7f070084;
        public static final int firebrick=0x7f07004b;
        public static final int floralwhite=0x7f070005;
        public static final int font_default=0x7f0700c1;
        public static final int forestgreen=0x7f070082;
        public static final int fuchsia=0x7f07001c;
        public static final int gainsboro=0x7f070036;
        public static final int ghostwhite=0x7f070024;
        public static final int gold=0x7f070011;
        public static final int goldenrod=0x7f07003b;
        public static final int gray=0x7f070062;
        public static final int gray_bg=0x7f070099;
        public static final int gray_very_light=0x7f0700c7;
        public static final int green=0x7f07008f;
        public static final int green_dark=0x7f07009b;
        public static final int green_light=0x7f07009c;
        public static final int green_weixin=0x7f07009f;
        public static final int green_weixin_pressed=0x7f07009e;
        public static final int greenyellow=0x7f07004f;
        public static final int grey=0x7f070063;
        public static final int honeydew=0x7f07002b;
        public static final int hotpink=0x7f070018;
        public static final int indianred=0x7f070043;
        public static final int indigo=0x7f070077;
        public static final int ivory=0x7f070001;
        public static final int khaki=0x7f07002d;
        public static final int lavender=0x7f070032;
        public static final int lavenderblush=0x7f070009;
        public static final int lawngreen=0x7f070069;
        public static final int lemonchiffon=0x7f070006;
        public static final int light=0x7f0700a9;
        public static final int light_blue=0x7f0700b3;
        public static final int lightblue=0x7f070050;
        public static final int lightcoral=0x7f07002e;
        public static final int lightcyan=0x7f070033;
        public static final int lightgoldenrodyellow=0x7f070020;
        public static final int lightgray=0x7f07003e;
        public static final int lightgreen=0x7f07005a;
        public static final int lightgrey=0x7f07003f;
        public static final int lightpink=0x7f070013;
        public static final int lightsalmon=0x7f070015;
        public static final int lightseagreen=0x7f070083;
        public static final int lightskyblue=0x7f070060;
        public static final int lightslategray=0x7f07006b;
        public static final int lightslategrey=0x7f07006c;
        public static final int lightsteelblue=0x7f07004d;
        public static final int lightyellow=0x7f070002;
        public static final int lime=0x7f070089;
        public static final int limegreen=0x7f07007e;
        public static final int limit_buy_border_bg=0x7f0700a4;
        public static final int linen=0x7f070021;
        public static final int login_button=0x7f0700a7;
        public static final int magenta=0x7f07001d;
        public static final int maroon=0x7f070066;
        public static final int mediumaquamarine=0x7f070073;
        public static final int mediumblue=0x7f070093;
        public static final int mediumorchid=0x7f070049;
        public static final int mediumpurple=0x7f070059;
        public static final int mediumseagreen=0x7f07007d;
        public static final int mediumslateblue=0x7f07006a;
        public static final int mediumspringgreen=0x7f07008a;
        public static final int mediumturquoise=0x7f070078;
        public static final int mediumvioletred=0x7f070044;
        public static final int midnightblue=0x7f070085;
        public static final int mintcream=0x7f070025;
        public static final int mistyrose=0x7f07000c;
        public static final int moccasin=0x7f07000e;
        public static final int msg_color=0x7f0700ac;
        public static final int navajowhite=0x7f07000f;
        public static final int navy=0x7f070095;
        public static final int oldlace=0x7f07001f;
        public static final int olive=0x7f070064;
        public static final int olivedrab=0x7f07006f;
        public static final int orange=0x7f070014;
        public static final int orangered=0x7f07001a;
        public static final int orchid=0x7f07003c;
        public static final int palegoldenrod=0x7f07002f;
        public static final int palegreen=0x7f070057;
        public static final int paleturquoise=0x7f07004e;
        public static final int palevioletred=0x7f07003a;
        public static final int papayawhip=0x7f07000a;
        public static final int peachpuff=0x7f070010;
        public static final int peru=0x7f070042;
        public static final int pink=0x7f070012;
        public static final int plum=0x7f070035;
        public static final int powderblue=0x7f07004c;
        public static final int purple=0x7f070065;
        public static final int red=0x7f07001e;
        public static final int red_weibo=0x7f0700a1;
        public static final int red_weibo_pressed=0x7f0700a0;
        public static final int rippelColor=0x7f0700cb;
        public static final int rosybrown=0x7f070047;
        public static final int royalblue=0x7f07007b;
        public static final int saddlebrown=0x7f07005c;
        public static final int salmon=0x7f070023;
        public static final int sandybrown=0x7f070029;
        public static final int seaShell=0x7f070008;
        public static final int seagreen=0x7f070081;
        public static final int search_toolbar_bg=0x7f0700a5;
        public static final int shadow=0x7f0700cc;
        public static final int sienna=0x7f070055;
        public static final int silver=0x7f070045;
        public static final int skyblue=0x7f070061;
        public static final int slateblue=0x7f070070;
        public static final int slategray=0x7f07006d;
        public static final int slategrey=0x7f07006e;
        public static final int snow=0x7f070004;
        public static final int springgreen=0x7f070088;
        public static final int steelblue=0x7f07007a;
        public static final int tan=0x7f070040;
        public static final int teal=0x7f07008e;
        public static final int text_color=0x7f0700aa;
        public static final int thistle=0x7f07003d;
        public static final int titleGreen=0x7f0700c8;
        public static final int titlebar_bg=0x7f0700be;
        public static final int toast_color=0x7f0700a6;
        public static final int tomato=0x7f070019;
        public static final int transparent=0x7f070097;
        public static final int transparentBlack=0x7f0700c9;
        public static final int turquoise=0x7f07007c;
        public static final int ui_black=0x7f0700b7;
        public static final int ui_blue=0x7f0700b4;
        public static final int ui_dark_blue=0x7f0700b5;
        public static final int ui_deep_gray=0x7f0700bb;
        public static final int ui_deep_green=0x7f0700bc;
        public static final int ui_green=0x7f0700c3;
        public static final int ui_light_blue=0x7f0700b6;
        public static final int ui_light_gray=0x7f0700c2;
        public static final int ui_orange=0x7f0700bd;
        public static final int ui_red=0x7f0700ba;
        public static final int ui_semiwhite=0x7f0700b9;
        public static final int ui_white=0x7f0700b8;
        public static final int violet=0x7f070030;
        public static final int wheat=0x7f070028;
        public static final int white=0x7f070000;
        public static final int whitesmoke=0x7f070026;
        public static final int yellow=0x7f070003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int max_dist=0x7f080002;
        public static final int warp_line=0x7f080003;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02009a;
        public static final int img_delete=0x7f0200ac;
        public static final int rotate=0x7f020106;
    }
    public static final class id {
        public static final int CropOverlayView=0x7f060092;
        public static final int ImageView_image=0x7f060091;
        public static final int action_settings=0x7f060194;
        public static final int off=0x7f060002;
        public static final int on=0x7f060000;
        public static final int onTouch=0x7f060001;
        public static final int pictureShow=0x7f0600cf;
    }
    public static final class layout {
        public static final int activity_main=0x7f030009;
        public static final int crop_image_view=0x7f03002c;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f090002;
        public static final int app_name=0x7f090000;
        public static final int hello_world=0x7f090001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int CropImageView_aspectRatioX=0x00000002;
        public static final int CropImageView_aspectRatioY=0x00000003;
        public static final int CropImageView_fixAspectRatio=0x00000001;
        public static final int CropImageView_guidelines=0x00000000;
        public static final int CropImageView_imageResource=0x00000004;
        public static final int[] CropImageView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
            0x7f010004
        };
    }
}
