/*
 * Encrypts a string with a 16-character key and returns single-line Base64, creating and running
 * the cipher through CipherReflector instead of calling Cipher directly.
 */
package cn.jiguang.verifysdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 这里加密需要固定16字节长度的key，然后加密要传输的字符串
 */
public class AesEncrypter {

    /**
     * The transformation name is kept Base64-encoded and decoded once when the class loads.
     */
    private final static String cipherName = new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP));

    /**
     * 需要传输的字符串内容
     *
     * @param input
     * @return
     */
    public static String encrypt(String input, String key) throws Throwable {
        String res = null;
        // A null key or one that is not exactly 16 characters returns null; other failures
        // propagate as Throwable.
        if (key == null || key.length() != 16) {
            return res;
        }
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        //此处相当于 Cipher.getInstance
        Object cipher = CipherReflector.createCipher(cipherName);
        CipherReflector.init(cipher, Cipher.ENCRYPT_MODE, skeySpec, CipherReflector.ivSpec("irl203080506aPk&".getBytes()));
        byte[] encrypted = CipherReflector.doFinal(cipher, input.getBytes());
        res = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        return res;

    }

}
