package com.github.barteksc;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static int pdfviewer_sb_handlerColor = 2130969210;
        public static int pdfviewer_sb_horizontal = 2130969211;
        public static int pdfviewer_sb_indicatorColor = 2130969212;
        public static int pdfviewer_sb_indicatorTextColor = 2130969213;
    }

    public static final class color {
        private color() {}
        public static int pdfviewer_colorAccent = 2131099804;
        public static int pdfviewer_colorPrimary = 2131099805;
        public static int pdfviewer_colorPrimaryDark = 2131099806;
        public static int pdfviewer_handle_bg = 2131099807;
        public static int pdfviewer_handle_stroke = 2131099808;
    }

    public static final class drawable {
        private drawable() {}
        public static int pdfviewer_default_scroll_handle_bottom = 2131231065;
        public static int pdfviewer_default_scroll_handle_left = 2131231066;
        public static int pdfviewer_default_scroll_handle_right = 2131231067;
        public static int pdfviewer_default_scroll_handle_top = 2131231068;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] pdfviewer_ScrollBar = {2130969210, 2130969211, 2130969212, 2130969213};
        public static int pdfviewer_ScrollBar_pdfviewer_sb_handlerColor = 0;
        public static int pdfviewer_ScrollBar_pdfviewer_sb_horizontal = 1;
        public static int pdfviewer_ScrollBar_pdfviewer_sb_indicatorColor = 2;
        public static int pdfviewer_ScrollBar_pdfviewer_sb_indicatorTextColor = 3;
    }
}
