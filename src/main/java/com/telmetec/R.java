package com.telmetec;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int backgroundTransparent=0x7f010007;
        public static final int changeAdAnimation=0x7f010006;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class color {
        public static final int black=0x7f060003;
        public static final int blue=0x7f060000;
        public static final int green=0x7f060004;
        public static final int grey=0x7f060002;
        public static final int red=0x7f060001;
    }
    public static final class drawable {
        public static final int aaicon=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg9=0x7f020002;
        public static final int bg9busy=0x7f020003;
        public static final int bg9now=0x7f020004;
        public static final int bg9nowbusy=0x7f020005;
        public static final int bgmeg=0x7f020006;
        public static final int bgwidget=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int left=0x7f02000a;
        public static final int stat_notify_marketplace_update=0x7f02000b;
        public static final int yearleft=0x7f02000c;
        public static final int yearright=0x7f02000d;
    }
    public static final class id {
        public static final int admogo_layout=0x7f080017;
        public static final int admogo_layout1=0x7f080018;
        public static final int alarmCancel=0x7f08001b;
        public static final int alarmSubmit=0x7f08001a;
        public static final int alarmTop=0x7f080021;
        public static final int backNow=0x7f080014;
        public static final int cancel=0x7f08001e;
        public static final int chinaEra=0x7f080002;
        public static final int down_tv=0x7f08001f;
        public static final int edittext=0x7f08001c;
        public static final int layout=0x7f080003;
        public static final int leftImage=0x7f080004;
        public static final int megtop=0x7f080019;
        public static final int month=0x7f08000b;
        public static final int monthleft=0x7f08000a;
        public static final int monthright=0x7f08000c;
        public static final int pb=0x7f080020;
        public static final int selected=0x7f080013;
        public static final int selecteded=0x7f080016;
        public static final int submit=0x7f08001d;
        public static final int submitOK=0x7f080023;
        public static final int tableRow1=0x7f08000d;
        public static final int tableRow2=0x7f08000e;
        public static final int tableRow3=0x7f08000f;
        public static final int tableRow4=0x7f080010;
        public static final int tableRow5=0x7f080011;
        public static final int tableRow6=0x7f080012;
        public static final int time=0x7f080000;
        public static final int top1=0x7f080005;
        public static final int top2=0x7f080006;
        public static final int viewtext=0x7f080022;
        public static final int week=0x7f080001;
        public static final int year=0x7f080008;
        public static final int yearleft=0x7f080007;
        public static final int yearright=0x7f080009;
        public static final int youmiad=0x7f080015;
    }
    public static final class layout {
        public static final int digitalclock=0x7f030000;
        public static final int main=0x7f030001;
        public static final int megmain=0x7f030002;
        public static final int notification=0x7f030003;
        public static final int nowview=0x7f030004;
    }
    public static final class raw {
        public static final int video=0x7f050000;
    }
    public static final class string {
        public static final int aaa=0x7f070006;
        public static final int alarmCancel=0x7f07000b;
        public static final int alarmSubmit=0x7f07000a;
        public static final int app_name=0x7f070001;
        public static final int app_view=0x7f070002;
        public static final int cancel=0x7f070008;
        public static final int hello=0x7f070000;
        public static final int now=0x7f070009;
        public static final int submit=0x7f070007;
        public static final int txt=0x7f070005;
        public static final int yearLeft=0x7f070003;
        public static final int yearRight=0x7f070004;
    }
    public static final class styleable {
        public static final int[] net_youmi_android_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int net_youmi_android_AdView_backgroundColor = 1;
        public static final int net_youmi_android_AdView_backgroundTransparent = 7;
        public static final int net_youmi_android_AdView_changeAdAnimation = 6;
        public static final int net_youmi_android_AdView_isGoneWithoutAd = 5;
        public static final int net_youmi_android_AdView_keywords = 3;
        public static final int net_youmi_android_AdView_refreshInterval = 4;
        public static final int net_youmi_android_AdView_testing = 0;
        public static final int net_youmi_android_AdView_textColor = 2;
    };
    public static final class xml {
        public static final int est_appwidget=0x7f040000;
    }
}
