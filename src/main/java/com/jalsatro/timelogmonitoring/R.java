package com.jalsatro.timelogmonitoring;

/** Resource IDs for the app module. */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int app_bg = 0x7f05001e;
        public static int app_primary = 0x7f050020;
        public static int app_primary_dark = 0x7f050021;
        public static int app_accent = 0x7f05001d;
        public static int app_surface = 0x7f050022;
        public static int app_text_primary = 0x7f050024;
        public static int app_text_secondary = 0x7f050025;
        public static int app_border = 0x7f05001f;
        public static int app_text_inverse = 0x7f050023;
        public static int splash_bg = 0x7f050307;
    }

    public static final class drawable {
        private drawable() {}
        public static int splash_background = 0x7f0700e2;
        public static int ic_launcher_foreground = 0x7f070090;
        public static int jalsatro_logo = 0x7f0700e1;
    }

    public static final class id {
        private id() {}
        public static int webView = 0x7f0801f0;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
        public static int splash_screen = 0x7f0b006d;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int app_webview_url = 0x7f0f001d;
        public static int download_apk = 0x7f0f0031;
        public static int tagline = 0x7f0f00ad;
    }

    public static final class style {
        private style() {}
        public static int Theme_TimeLogMonitoring = 0x7f100271;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int splash_screen = 0x7f120002;
    }
}
