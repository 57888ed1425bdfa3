/* Stand-in for the private base library's DES helper.
 * Scheme (the server side must use the same): DES/CBC/PKCS5Padding, key = the first 8 UTF-8 bytes
 * of the key string, IV = bytes {1,2,3,4,5,6,7,8}, plaintext UTF-8, output Base64 without line
 * breaks. */
package com.and.base.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {

    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(encryptKey.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
