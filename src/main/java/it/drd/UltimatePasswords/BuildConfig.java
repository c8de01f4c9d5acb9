package it.drd.UltimatePasswords;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.drd.UltimatePasswords";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.9.1db";
    public static final int VERSION_CODE = 12;
}
