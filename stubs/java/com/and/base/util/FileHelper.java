/* Stand-in for the private base library's file name helper. */
package com.and.base.util;

public class FileHelper {

    /** The part of the path after the last "/" (the whole string when there is none). */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
