package rendaro.ttrview;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131035083;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_brent = 2131165341;
        public static int ic_dollar = 2131165350;
        public static int ic_gold = 2131165353;
        public static int ic_launcher_background = 2131165355;
        public static int ic_launcher_foreground = 2131165356;
        public static int ic_launcher_foreground_background = 2131165357;
        public static int ic_tether = 2131165367;
        public static int offline_connection = 2131165500;
        public static int test = 2131165501;
        public static int tether_logo = 2131165503;
        public static int tlogo_background = 2131165504;
        public static int ttrview_logo_new_background = 2131165507;

        private drawable() {
        }
    }

    public static final class font {
        public static int iranyekanwebbold = 2131230720;
        public static int iranyekanwebmedium = 2131230721;
        public static int iranyekanwebregular = 2131230722;

        private font() {
        }
    }

    public static final class id {
        public static int brentCard = 2131296363;
        public static int brentLastUpdate = 2131296364;
        public static int brentPrice = 2131296365;
        public static int dollarCard = 2131296427;
        public static int dollarLastUpdate = 2131296428;
        public static int dollarPrice = 2131296429;
        public static int goldCard = 2131296476;
        public static int goldLastUpdate = 2131296477;
        public static int goldPrice = 2131296478;
        public static int logoImage = 2131296524;
        public static int offlineImage = 2131296611;
        public static int offlineMessage = 2131296612;
        public static int offlineTitle = 2131296613;
        public static int offlineWarning = 2131296614;
        public static int retryButton = 2131296662;
        public static int swipeRefresh = 2131296732;
        public static int tetherCard = 2131296749;
        public static int tetherLastUpdate = 2131296750;
        public static int tetherPrice = 2131296751;
        public static int webView = 2131296805;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int activity_offline = 2131492893;
        public static int activity_splash = 2131492894;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_foreground_foreground = 2131623938;
        public static int ic_launcher_foreground_round = 2131623939;
        public static int ic_launcher_round = 2131623940;
        public static int tlogo = 2131623941;
        public static int tlogo_foreground = 2131623942;
        public static int tlogo_round = 2131623943;
        public static int ttrview_logo_new = 2131623944;
        public static int ttrview_logo_new_foreground = 2131623945;
        public static int ttrview_logo_new_round = 2131623946;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int gcm_defaultSenderId = 2131820620;
        public static int google_api_key = 2131820621;
        public static int google_app_id = 2131820622;
        public static int google_crash_reporting_api_key = 2131820623;
        public static int google_storage_bucket = 2131820624;
        public static int project_id = 2131820753;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_TetherView = 2131886207;
        public static int Theme_TetherView = 2131886929;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
