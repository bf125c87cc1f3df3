package com.cynovio.android.buildinfo;

/**
 * Constants fixed when this library is built. DEBUG is false for this release build.
 */
public final class BuildInfo {

    /** The library package name. */
    public static final String LIBRARY_PACKAGE = "com.cynovio.android.push.notification";
    /** The library version name. */
    public static final String VERSION_NAME = "1.8.3";
    /** The build type. */
    public static final String BUILD_TYPE = "release";
    /** Whether this is a debug build. */
    public static final boolean DEBUG = false;
}
