package com.manuelpeinado.multichoiceadapter;

public final class R {

    public static final class attr {
        public static final int checkableImageViewStyle = 2130771970;
        public static final int itemClickInActionMode = 2130771968;
        public static final int multiChoiceAdapterStyle = 2130771969;
    }

    public static final class color {
        public static final int mca__holo_blue_light = 2131165184;
        public static final int mca__holo_blue_light_transparent = 2131165185;
        public static final int mca__list_item_bg_checked = 2131165187;
        public static final int mca__list_item_bg_normal = 2131165186;
        public static final int mca__list_item_bg_pressed = 2131165188;
    }

    public static final class dimen {
        public static final int mca__listPreferredItemPaddingLeft = 2131230720;
    }

    public static final class drawable {
        public static final int mca__gallery_selector = 2130838413;
        public static final int mca__grid_item_fg_pressed = 2130838414;
        public static final int mca__list_item_selector = 2130838415;
    }

    public static final class id {
        public static final int openItem = 2131099649;
        public static final int selectItem = 2131099648;
    }

    public static final class layout {
        public static final int mca__simple_list_item_checkable_1 = 2130903182;
        public static final int mca__simple_list_item_checkable_2 = 2130903183;
    }

    public static final class plurals {
        public static final int selected_items = 2131296256;
    }

    public static final class style {
        public static final int MultiChoiceAdapter_DefaultCheckableImageViewStyle = 2131361793;
        public static final int MultiChoiceAdapter_DefaultSelectedItemStyle = 2131361792;
    }

    public static final class styleable {
        public static final int[] CheckableImageView = {16843017};
        public static final int CheckableImageView_android_foreground = 0;
        public static final int[] MultiChoiceAdapter = {R.attr.itemClickInActionMode};
        public static final int MultiChoiceAdapter_itemClickInActionMode = 0;
    }
}
