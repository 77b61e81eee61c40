package androidx.cardview;

/**
 * Resource constants for CardView.
 */
public final class R {

    private R() {}

    /** Color resources used by the CardView defaults. */
    public static final class color {
        private color() {}

        /** Dark background color. */
        public static final int cardview_dark_background = 2131099730;

        /** Light background color. */
        public static final int cardview_light_background = 2131099731;

        /** Shadow end color. */
        public static final int cardview_shadow_end_color = 2131099732;

        /** Shadow start color. */
        public static final int cardview_shadow_start_color = 2131099733;
    }

    /** Dimension resources used by the CardView defaults. */
    public static final class dimen {
        private dimen() {}

        /** Default card elevation. */
        public static final int cardview_default_elevation = 2131165312;

        /** Default card corner radius. */
        public static final int cardview_default_radius = 2131165313;

        /** Compatibility shadow inset. */
        public static final int cardview_compat_inset_shadow = 2131165311;
    }

    /** Style resources used by the CardView defaults. */
    public static final class style {
        private style() {}

        /** Base style for CardView implementations. */
        public static final int Base_CardView = 2131951660;

        /** Default CardView style. */
        public static final int CardView = 2131951844;

        /** Dark CardView style. */
        public static final int CardView_Dark = 2131951845;

        /** Light CardView style. */
        public static final int CardView_Light = 2131951846;
    }

    /** Attribute constants used by the CardView styleable. */
    public static final class attr {
        private attr() {}

        /** CardView background color attribute. */
        public static final int cardBackgroundColor = 2130968708;

        /** CardView corner radius attribute. */
        public static final int cardCornerRadius = 2130968709;

        /** CardView elevation attribute. */
        public static final int cardElevation = 2130968710;

        /** CardView maximum elevation attribute. */
        public static final int cardMaxElevation = 2130968711;

        /** CardView corner overlap prevention attribute. */
        public static final int cardPreventCornerOverlap = 2130968712;

        /** CardView compatibility padding attribute. */
        public static final int cardUseCompatPadding = 2130968713;

        /** Default CardView style attribute. */
        public static final int cardViewStyle = 2130968714;

        /** Common content padding attribute. */
        public static final int contentPadding = 2130968786;

        /** Bottom content padding attribute. */
        public static final int contentPaddingBottom = 2130968787;

        /** Left content padding attribute. */
        public static final int contentPaddingLeft = 2130968788;

        /** Right content padding attribute. */
        public static final int contentPaddingRight = 2130968789;

        /** Top content padding attribute. */
        public static final int contentPaddingTop = 2130968790;
    }

    /** Styleable constants used to read CardView attributes. */
    public static final class styleable {
        private styleable() {}

        /** Attributes of the CardView styleable. */
        public static final int[] CardView = new int[]{
                16843071,
                16843072,
                2130968708,
                2130968709,
                2130968710,
                2130968711,
                2130968712,
                2130968713,
                2130968786,
                2130968787,
                2130968788,
                2130968789,
                2130968790
        };

        /** Standard Android minimum width index in CardView. */
        public static final int CardView_android_minWidth = 0;

        /** Standard Android minimum height index in CardView. */
        public static final int CardView_android_minHeight = 1;

        /** CardView background color index. */
        public static final int CardView_cardBackgroundColor = 2;

        /** CardView corner radius index. */
        public static final int CardView_cardCornerRadius = 3;

        /** CardView elevation index. */
        public static final int CardView_cardElevation = 4;

        /** CardView maximum elevation index. */
        public static final int CardView_cardMaxElevation = 5;

        /** CardView corner overlap prevention index. */
        public static final int CardView_cardPreventCornerOverlap = 6;

        /** CardView compatibility padding index. */
        public static final int CardView_cardUseCompatPadding = 7;

        /** CardView common content padding index. */
        public static final int CardView_contentPadding = 8;

        /** CardView bottom content padding index. */
        public static final int CardView_contentPaddingBottom = 9;

        /** CardView left content padding index. */
        public static final int CardView_contentPaddingLeft = 10;

        /** CardView right content padding index. */
        public static final int CardView_contentPaddingRight = 11;

        /** CardView top content padding index. */
        public static final int CardView_contentPaddingTop = 12;
    }
}
