package androidx.viewpager;

public final class R {
    private R(){}

    public final static class attr {
        private attr(){}
        public static int font = 0x7f040161;
        public static int fontProviderAuthority = 0x7f040163;
        public static int fontProviderCerts = 0x7f040164;
        public static int fontProviderFetchStrategy = 0x7f040166;
        public static int fontProviderFetchTimeout = 0x7f040167;
        public static int fontProviderPackage = 0x7f040168;
        public static int fontProviderQuery = 0x7f040169;
        public static int fontStyle = 0x7f04016b;
        public static int fontVariationSettings = 0x7f04016c;
        public static int fontWeight = 0x7f04016d;
        public static int ttcIndex = 0x7f04036c;
        public static int alpha = 0x7f040034;
    }

    public final static class color{
        private color(){}
        public static int notification_action_color_filter = 0x7f060099;
        public static int notification_icon_bg_color = 0x7f06009a;
        public static int ripple_material_light = 0x7f0600aa;
        public static int secondary_text_default_material_light = 0x7f0600ac;
    }

    public final static class dimen{
        private dimen(){}
        public static int compat_button_inset_horizontal_material = 0x7f070057;
        public static int compat_button_inset_vertical_material = 0x7f070058;
        public static int compat_button_padding_horizontal_material = 0x7f070059;
        public static int compat_button_padding_vertical_material = 0x7f07005a;
        public static int compat_control_corner_material = 0x7f07005b;
        public static int compat_notification_large_icon_max_height = 0x7f07005c;
        public static int compat_notification_large_icon_max_width = 0x7f07005d;
        public static int notification_action_icon_size = 0x7f0700d3;
        public static int notification_action_text_size = 0x7f0700d4;
        public static int notification_big_circle_margin = 0x7f0700d5;
        public static int notification_content_margin_start = 0x7f0700d6;
        public static int notification_large_icon_height = 0x7f0700d7;
        public static int notification_large_icon_width = 0x7f0700d8;
        public static int notification_main_column_padding_top = 0x7f0700d9;
        public static int notification_media_narrow_margin = 0x7f0700da;
        public static int notification_right_icon_size = 0x7f0700db;
        public static int notification_right_side_padding_top = 0x7f0700dc;
        public static int notification_small_icon_background_padding = 0x7f0700dd;
        public static int notification_small_icon_size_as_large = 0x7f0700de;
        public static int notification_subtext_size = 0x7f0700df;
        public static int notification_top_pad = 0x7f0700e0;
        public static int notification_top_pad_large_text = 0x7f0700e1;
    }

    public final static class drawable{
        private drawable(){}
        public static int notification_action_background = 0x7f08014a;
        public static int notification_bg = 0x7f08014b;
        public static int notification_bg_low = 0x7f08014c;
        public static int notification_bg_low_normal = 0x7f08014d;
        public static int notification_bg_low_pressed = 0x7f08014e;
        public static int notification_bg_normal = 0x7f08014f;
        public static int notification_bg_normal_pressed = 0x7f080150;
        public static int notification_icon_background = 0x7f080151;
        public static int notification_template_icon_bg = 0x7f080153;
        public static int notification_template_icon_low_bg = 0x7f080154;
        public static int notification_tile_bg = 0x7f080155;
        public static int notify_panel_notification_icon_bg = 0x7f080156;
    }

    public final static class id{
        private id(){}
        public static int action_container = 0x7f0900da;
        public static int action_divider = 0x7f0900dc;
        public static int action_image = 0x7f0900dd;
        public static int action_text = 0x7f0900e3;
        public static int actions = 0x7f0900e4;
        public static int async = 0x7f09012b;
        public static int blocking = 0x7f090157;
        public static int chronometer = 0x7f090247;
        public static int forever = 0x7f0903a6;
        public static int icon = 0x7f0903df;
        public static int icon_group = 0x7f0903e0;
        public static int info = 0x7f090414;
        public static int italic = 0x7f090422;
        public static int line1 = 0x7f090436;
        public static int line3 = 0x7f090437;
        public static int normal = 0x7f0904ee;
        public static int notification_background = 0x7f0904f0;
        public static int notification_main_column = 0x7f0904f1;
        public static int notification_main_column_container = 0x7f0904f2;
        public static int right_icon = 0x7f090598;
        public static int right_side = 0x7f090599;
        public static int tag_transition_group = 0x7f090635;
        public static int tag_unhandled_key_event_manager = 0x7f090636;
        public static int tag_unhandled_key_listeners = 0x7f090637;
        public static int text = 0x7f090640;
        public static int text2 = 0x7f090641;
        public static int time = 0x7f0906c3;
        public static int title = 0x7f0906cc;
    }

    public final static class integer{
        private integer(){}
        public static int status_bar_notification_info_maxnum = 0x7f0a0010;
    }

    public final static class layout{
        private layout(){}
        public static int notification_action = 0x7f0c0179;
        public static int notification_action_tombstone = 0x7f0c017a;
        public static int notification_template_custom_big = 0x7f0c0181;
        public static int notification_template_icon_group = 0x7f0c0182;
        public static int notification_template_part_chronometer = 0x7f0c0186;
        public static int notification_template_part_time = 0x7f0c0187;
    }

    public final static class string{
        private string(){}
        public static int status_bar_notification_info_overflow = 0x7f110083;
    }

    public final static class style{
        private style(){}
        public static int TextAppearance_Compat_Notification = 0x7f120121;
        public static int TextAppearance_Compat_Notification_Info = 0x7f120122;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f120124;
        public static int TextAppearance_Compat_Notification_Time = 0x7f120127;
        public static int TextAppearance_Compat_Notification_Title = 0x7f120129;
        public static int Widget_Compat_NotificationActionContainer = 0x7f1201d4;
        public static int Widget_Compat_NotificationActionText = 0x7f1201d5;
    }

    public final static class styleable{
        private styleable(){}
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamily = new int[]{0x7f040163,
                0x7f040164,
                0x7f040165,
                0x7f040166,
                0x7f040167,
                0x7f040168,
                0x7f040169,
                0x7f04016a,
                };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] FontFamilyFont = new int[]{0x01010532,
                0x01010533,
                0x0101053f,
                0x0101056f,
                0x01010570,
                0x7f040161,
                0x7f04016b,
                0x7f04016c,
                0x7f04016d,
                0x7f04036c,
                };
        public static int[] ColorStateListItem = new int[]{0x010101a5,
                0x0101031f,
                0x01010647,
                0x7f040034,
                0x7f0401b6,
                };
        public static int[] GradientColorItem = new int[]{0x010101a5,
                0x01010514,
                };
        public static int[] GradientColor = new int[]{0x0101019d,
                0x0101019e,
                0x010101a1,
                0x010101a2,
                0x010101a3,
                0x010101a4,
                0x01010201,
                0x0101020b,
                0x01010510,
                0x01010511,
                0x01010512,
                0x01010513,
        };
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
    }

}
