/*
 * Permission name strings kept as constants, so code can name them without retyping literals.
 */
package com.garmenia.reader;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String JPUSH_MESSAGE = "com.garmenia.reader.permission.JPUSH_MESSAGE";
    }
}
