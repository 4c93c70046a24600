package ru.sylelia.kidscards;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.sylelia.kidscards";
    public static final String APP_STORE = "google";
    public static final int APP_STORE_ID = 2;
    public static final String BUILD_TYPE = "release";
    public static final boolean COMBO_SET = false;
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "google";
    public static final boolean SUBSCRIPTIONS = false;
    public static final int VERSION_CODE = 79;
    public static final String VERSION_NAME = "1.7.8";
    public static final int ZIP_FILE_VERSION = 40;
}
