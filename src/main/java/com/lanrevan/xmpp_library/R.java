package com.lanrevan.xmpp_library;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130838356;
    }

    public static final class string {
        public static final int app_name = 2131558415;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361883;
        public static final int AppTheme = 2131361884;
    }
}
