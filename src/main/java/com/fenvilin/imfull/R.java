package com.fenvilin.imfull;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 2131034145;
        public static int blue = 2131034146;
        public static int bubble_me = 2131034153;
        public static int bubble_other = 2131034154;
        public static int card = 2131034159;
        public static int card2 = 2131034160;
        public static int line = 2131034213;
        public static int sub = 2131034854;
        public static int text = 2131034861;
        public static int white = 2131034864;

        private color() {}
    }

    public static final class drawable {
        public static int bubble_me = 2131165314;
        public static int bubble_other = 2131165315;
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;
        public static int ic_menu = 2131165336;
        public static int title_bar_bg = 2131165415;

        private drawable() {}
    }

    public static final class id {
        public static int actionBtn = 2131230768;
        public static int anonCheck = 2131230799;
        public static int bubbleRow = 2131230820;
        public static int bubbleText = 2131230821;
        public static int chatPanel = 2131230835;
        public static int convBadge = 2131230854;
        public static int convList = 2131230855;
        public static int convSub = 2131230856;
        public static int convTitle = 2131230857;
        public static int delBtn = 2131230871;
        public static int drawerLayout = 2131230895;
        public static int drawerPanel = 2131230896;
        public static int editBtn = 2131230903;
        public static int errorText = 2131230911;
        public static int inputBar = 2131230956;
        public static int inputText = 2131230957;
        public static int likeBtn = 2131230970;
        public static int loginBtn = 2131230976;
        public static int logoutBtn = 2131230977;
        public static int menuBtn = 2131231004;
        public static int msgList = 2131231015;
        public static int msgRow = 2131231016;
        public static int nameInput = 2131231041;
        public static int nameText = 2131231042;
        public static int rdpAuthBtn = 2131231101;
        public static int rdpAuthView = 2131231102;
        public static int rdpCanvasWrap = 2131231103;
        public static int rdpDesktop = 2131231104;
        public static int rdpErr = 2131231105;
        public static int rdpImage = 2131231106;
        public static int rdpLogout = 2131231107;
        public static int rdpPanel = 2131231108;
        public static int rdpPwd = 2131231109;
        public static int rdpStatus = 2131231110;
        public static int rdpUser = 2131231111;
        public static int repliesBox = 2131231113;
        public static int replyBtn = 2131231114;
        public static int scrim = 2131231128;
        public static int sendBtn = 2131231147;
        public static int sidInput = 2131231154;
        public static int subText = 2131231184;
        public static int timeText = 2131231219;
        public static int titleText = 2131231222;
        public static int ttAddBtn = 2131231236;
        public static int ttClearBtn = 2131231237;
        public static int ttList = 2131231238;
        public static int ttPanel = 2131231239;
        public static int ttSub = 2131231240;
        public static int ttTitle = 2131231241;
        public static int userIdText = 2131231247;
        public static int userNameText = 2131231248;
        public static int wallBody = 2131231258;
        public static int wallInput = 2131231259;
        public static int wallList = 2131231260;
        public static int wallName = 2131231261;
        public static int wallPanel = 2131231262;
        public static int wallPostBar = 2131231263;
        public static int wallPostBtn = 2131231264;
        public static int wallTime = 2131231265;

        private id() {}
    }

    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int item_conv = 2131427374;
        public static int item_msg = 2131427375;
        public static int item_tt = 2131427376;
        public static int item_wall = 2131427377;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int anonymous = 2131689500;
        public static int app_name = 2131689501;
        public static int empty_online = 2131689520;
        public static int empty_room = 2131689521;
        public static int global_group = 2131689527;
        public static int input_hint = 2131689530;
        public static int invite = 2131689531;
        public static int kick = 2131689533;
        public static int login = 2131689534;
        public static int logout = 2131689535;
        public static int match_cancel = 2131689552;
        public static int match_start = 2131689553;
        public static int match_waiting = 2131689554;
        public static int name_hint = 2131689639;
        public static int new_room = 2131689640;
        public static int reply_hint = 2131689646;
        public static int send = 2131689651;
        public static int sid_hint = 2131689652;
        public static int tab_chat = 2131689656;
        public static int tab_wall = 2131689657;
        public static int wall_post = 2131689658;
        public static int wall_reply = 2131689659;

        private string() {}
    }

    public static final class style {
        public static int Theme_ImFull = 2131755559;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;

        private xml() {}
    }
}
