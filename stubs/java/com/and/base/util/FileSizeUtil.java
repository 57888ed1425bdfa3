/* Stand-in for the private base library's file size helper. */
package com.and.base.util;

import java.io.File;

public class FileSizeUtil {

    /** Size of the file in bytes; 0 when it does not exist. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        return new File(path).length();
    }
}
