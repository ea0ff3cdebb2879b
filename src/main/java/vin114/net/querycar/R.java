package vin114.net.querycar;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dlgloginbkclr=0x7f050000;
        public static final int spbkclr=0x7f050001;
        public static final int sphelpbkclr=0x7f050002;
        public static final int titlebkclr=0x7f050003;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int bkcolor=0x7f02001b;
        public static final int btnbk=0x7f020001;
        public static final int canzhao=0x7f020002;
        public static final int dlgbk=0x7f020003;
        public static final int exit=0x7f020004;
        public static final int help=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int logindlgimg=0x7f020007;
        public static final int page1=0x7f020008;
        public static final int page2=0x7f020009;
        public static final int page3=0x7f02000a;
        public static final int page4=0x7f02000b;
        public static final int pagebtnstate1=0x7f02000c;
        public static final int pagebtnstate2=0x7f02000d;
        public static final int pagebtnstate3=0x7f02000e;
        public static final int pagebtnstate4=0x7f02000f;
        public static final int paged1=0x7f020010;
        public static final int paged2=0x7f020011;
        public static final int paged3=0x7f020012;
        public static final int paged4=0x7f020013;
        public static final int query1=0x7f020014;
        public static final int query2=0x7f020015;
        public static final int querybtnstate=0x7f020016;
        public static final int tabmainl=0x7f020017;
        public static final int tabmainm=0x7f020018;
        public static final int tabmainr=0x7f020019;
        public static final int vin114logo=0x7f02001a;
    }
    public static final class id {
        public static final int ContentPageBtn=0x7f070018;
        public static final int btnExit=0x7f07000c;
        public static final int btnLogin=0x7f07000b;
        public static final int btnPageFirst=0x7f070006;
        public static final int btnPageLast=0x7f07001f;
        public static final int btnPageNext=0x7f07001e;
        public static final int btnPagePrev=0x7f07001d;
        public static final int checkBoxRememberPwd=0x7f07000a;
        public static final int editVin=0x7f070015;
        public static final int framelayout=0x7f070019;
        public static final int group1=0x7f070024;
        public static final int imageView1=0x7f070005;
        public static final int imageView2=0x7f070007;
        public static final int linearLayout1=0x7f070000;
        public static final int linearLayoutEditBtn=0x7f070014;
        public static final int listViewBroadcast=0x7f07001b;
        public static final int listViewHistory=0x7f07001c;
        public static final int menuitemabout=0x7f070022;
        public static final int menuitemaquit=0x7f070023;
        public static final int menuitemhelp=0x7f070021;
        public static final int queryBtn=0x7f070016;
        public static final int relativeLayout1=0x7f070003;
        public static final int tab=0x7f070010;
        public static final int textCurPage=0x7f070020;
        public static final int textViewContent=0x7f070002;
        public static final int textViewCurUser=0x7f07000f;
        public static final int textViewLine=0x7f07001a;
        public static final int textViewLineTop2=0x7f070011;
        public static final int textViewRegister=0x7f07000d;
        public static final int textViewTime=0x7f070001;
        public static final int textViewTitle=0x7f07000e;
        public static final int txtPassword=0x7f070009;
        public static final int txtUser=0x7f070008;
        public static final int txtViewTitle=0x7f070004;
        public static final int viewFlipper1=0x7f070012;
        public static final int viewQuery=0x7f070013;
        public static final int webView1=0x7f070017;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int help=0x7f030001;
        public static final int listview=0x7f030002;
        public static final int login=0x7f030003;
        public static final int main=0x7f030004;
    }
    public static final class menu {
        public static final int sysmenu=0x7f060000;
        public static final int sysmenupop=0x7f060001;
    }
    public static final class string {
        public static final int MenuItem_About=0x7f04001b;
        public static final int MenuItem_Help=0x7f04001d;
        public static final int MenuItem_Quit=0x7f04001c;
        public static final int app_name=0x7f040003;
        public static final int app_nameTitle=0x7f040004;
        public static final int bTxtRemember=0x7f040005;
        public static final int btnTxt_Query=0x7f040007;
        public static final int btntxt_login=0x7f040002;
        public static final int cancel=0x7f04000f;
        public static final int exit=0x7f040010;
        public static final int login_error=0x7f04001e;
        public static final int login_title=0x7f04000d;
        public static final int logining=0x7f040017;
        public static final int no=0x7f040014;
        public static final int ok=0x7f04000e;
        public static final int password=0x7f040001;
        public static final int pls_waiting=0x7f040016;
        public static final int querybroading=0x7f040019;
        public static final int queryhistorying=0x7f04001a;
        public static final int querying=0x7f040018;
        public static final int registerprompt=0x7f040015;
        public static final int txtConfirmExitContent=0x7f040012;
        public static final int txtConfirmTitle=0x7f040011;
        public static final int txtDefaultPassword=0x7f040009;
        public static final int txtDefaultUser=0x7f040008;
        public static final int txtDefaultVin=0x7f04000a;
        public static final int txtError=0x7f04000c;
        public static final int txtErrorNet=0x7f04000b;
        public static final int txtVin=0x7f040006;
        public static final int user=0x7f040000;
        public static final int yes=0x7f040013;
    }
}
