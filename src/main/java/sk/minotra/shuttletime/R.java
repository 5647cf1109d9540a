package sk.minotra.shuttletime;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int red=0x7f040000;
        public static final int white=0x7f040001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int background_lesson_gradient=0x7f020000;
        public static final int bwf_lesson_plan=0x7f020001;
        public static final int ic_action_play_over_video=0x7f020002;
        public static final int ic_arrow=0x7f020003;
        public static final int ic_basket=0x7f020004;
        public static final int ic_bwf=0x7f020005;
        public static final int ic_continue=0x7f020006;
        public static final int ic_feedback=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_menu=0x7f020009;
        public static final int ic_menu_arrow=0x7f02000a;
        public static final int ic_pdf=0x7f02000b;
        public static final int ic_web=0x7f02000c;
        public static final int ic_web_cz=0x7f02000d;
        public static final int ic_youtube=0x7f02000e;
        public static final int img_splash=0x7f02000f;
        public static final int menuitem_background=0x7f020010;
        public static final int menuitem_background_red=0x7f020011;
        public static final int menuitem_background_selected=0x7f020012;
        public static final int menuitem_background_selector=0x7f020013;
        public static final int menuitem_background_selector_red=0x7f020014;
        public static final int menuitem_text_selector=0x7f020015;
        public static final int play=0x7f020016;
        public static final int play_button_background_selector=0x7f020017;
        public static final int play_button_selector=0x7f020018;
        public static final int play_selected=0x7f020019;
    }
    public static final class id {
        public static final int banner_frame=0x7f080005;
        public static final int chbLessonPartComplete=0x7f080011;
        public static final int content_frame=0x7f080006;
        public static final int drawer_layout=0x7f080004;
        public static final int ibPartVideo=0x7f080018;
        public static final int ivBWF=0x7f08000b;
        public static final int ivLeftMenuItemImage=0x7f080019;
        public static final int ivLessonMenu=0x7f08000c;
        public static final int ivLessonMenuRight=0x7f08000f;
        public static final int ivMainMenuItemIcon=0x7f08001f;
        public static final int ivMainMenuItemImage=0x7f08001c;
        public static final int ivMenu=0x7f080009;
        public static final int ivPlayVideo=0x7f080013;
        public static final int left_drawer=0x7f080007;
        public static final int llLessonContent=0x7f080002;
        public static final int llLessonPartContent=0x7f080014;
        public static final int lvMainMenu=0x7f080003;
        public static final int right_drawer=0x7f080008;
        public static final int svLesson=0x7f080010;
        public static final int tvActivityLessonCaption=0x7f080001;
        public static final int tvActivityLessonName=0x7f080000;
        public static final int tvBlockContent=0x7f080016;
        public static final int tvBlockHeader=0x7f080015;
        public static final int tvLeftMenuItemDescription=0x7f08001b;
        public static final int tvLeftMenuItemLabel=0x7f08001a;
        public static final int tvLessonCaption=0x7f08000d;
        public static final int tvLessonDescription=0x7f08000e;
        public static final int tvLessonPartCaption=0x7f080012;
        public static final int tvMainMenuItemCaption=0x7f08001e;
        public static final int tvMainMenuItemLesson=0x7f08001d;
        public static final int tvPDFBook=0x7f08000a;
        public static final int tvPartHeader=0x7f080017;
    }
    public static final class layout {
        public static final int activity_lesson=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_main2=0x7f030002;
        public static final int content_shuttle_time=0x7f030003;
        public static final int lesson=0x7f030004;
        public static final int lesson_part=0x7f030005;
        public static final int lesson_part_block=0x7f030006;
        public static final int lesson_part_header=0x7f030007;
        public static final int listitem_leftmenu=0x7f030008;
        public static final int listitem_leftmenu_with_description=0x7f030009;
        public static final int listitem_mainmenu_image=0x7f03000a;
        public static final int listitem_mainmenuitem=0x7f03000b;
        public static final int splashscreen=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int bwf_website=0x7f06000b;
        public static final int change_language=0x7f060008;
        public static final int close=0x7f060007;
        public static final int continue_teaching=0x7f060013;
        public static final int do_you_wanna_close_app_shuttle_time=0x7f06000e;
        public static final int download=0x7f060004;
        public static final int downloading_teacher_manual_book=0x7f060005;
        public static final int error=0x7f060006;
        public static final int feedback=0x7f06000c;
        public static final int info=0x7f060011;
        public static final int lessons_plans=0x7f06000d;
        public static final int no=0x7f060010;
        public static final int pdfbook=0x7f060001;
        public static final int send_feedback=0x7f060012;
        public static final int shuttle_time=0x7f060009;
        public static final int shuttle_time_teacher_manual=0x7f060003;
        public static final int teacher_manual=0x7f06000a;
        public static final int website=0x7f060002;
        public static final int yes=0x7f06000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
