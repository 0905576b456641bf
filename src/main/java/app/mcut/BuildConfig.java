package app.mcut;

/**
 * What the Android Gradle plugin generates for each build type. This build, the one the README
 * makes and the tests run, is a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
