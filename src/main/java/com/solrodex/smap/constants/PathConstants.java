/*
 * Holds a shared path fragment; the private constructor keeps the class from being instantiated.
 */
package com.solrodex.smap.constants;

/** Paths the app stores its files under. */
public final class PathConstants {

    /** Folder of downloaded chapter files, after the storage path and the package name. */
    public static final String DATA_DIR = "/data/";

    private PathConstants() {
    }
}
