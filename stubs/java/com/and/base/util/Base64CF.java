/* Stand-in for the private base library's Base64 helper, over android.util.Base64. */
package com.and.base.util;

import android.util.Base64;

public class Base64CF {

    /** Decodes standard Base64 (line breaks allowed). Null or malformed input gives an empty array. */
    public static byte[] decode(String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
