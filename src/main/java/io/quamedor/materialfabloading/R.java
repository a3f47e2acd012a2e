package io.quamedor.materialfabloading;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int fab_colorDisabled = 0x7f010086;
        public static final int fab_colorNormal = 0x7f010084;
        public static final int fab_colorPressed = 0x7f010083;
        public static final int fab_colorRipple = 0x7f010085;
        public static final int fab_shadow = 0x7f010087;
        public static final int fab_type = 0x7f010088;
        public static final int mfl_duration = 0x7f010094;
        public static final int mfl_onclickLoading = 0x7f010093;
        public static final int mfl_repeat = 0x7f010095;
    }
    public static final class styleable {
        public static final int[] FloatingActionButton = { 0x010100d4, 0x7f010034, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01017b, 0x7f01017c };
        public static final int FloatingActionButton_fab_colorDisabled = 5;
        public static final int FloatingActionButton_fab_colorNormal = 3;
        public static final int FloatingActionButton_fab_colorPressed = 2;
        public static final int FloatingActionButton_fab_colorRipple = 4;
        public static final int FloatingActionButton_fab_shadow = 6;
        public static final int FloatingActionButton_fab_type = 7;
        public static final int[] LoadingView = { 0x7f010093, 0x7f010094, 0x7f010095 };
        public static final int LoadingView_mfl_duration = 1;
        public static final int LoadingView_mfl_onclickLoading = 0;
        public static final int LoadingView_mfl_repeat = 2;
    }
    public static final class string {
        public static final int app_name = 0x7f070042;
        public static final int define_FloatingActionButton = 0x7f070051;
        public static final int library_FloatingActionButton_author = 0x7f07005a;
        public static final int library_FloatingActionButton_authorWebsite = 0x7f07005b;
        public static final int library_FloatingActionButton_isOpenSource = 0x7f07005c;
        public static final int library_FloatingActionButton_libraryDescription = 0x7f07005d;
        public static final int library_FloatingActionButton_libraryName = 0x7f07005e;
        public static final int library_FloatingActionButton_libraryVersion = 0x7f07005f;
        public static final int library_FloatingActionButton_libraryWebsite = 0x7f070060;
        public static final int library_FloatingActionButton_licenseId = 0x7f070061;
        public static final int library_FloatingActionButton_repositoryLink = 0x7f070062;
    }
    public static final class dimen {
        public static final int fab_elevation_lollipop = 0x7f080079;
        public static final int fab_scroll_threshold = 0x7f08007b;
        public static final int fab_shadow_size = 0x7f08007c;
        public static final int fab_size_mini = 0x7f08007d;
        public static final int fab_size_normal = 0x7f08007e;
    }
    public static final class drawable {
        public static final int fab_shadow = 0x7f02007c;
        public static final int fab_shadow_mini = 0x7f02007d;
    }
    public static final class id {
        public static final int mini = 0x7f0e002e;
        public static final int normal = 0x7f0e000f;
    }
    public static final class color {
        public static final int material_blue_500 = 0x7f0d0052;
    }
}
