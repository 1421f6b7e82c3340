/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a 16-character key
 * and an IV derived from the timestamp and the key. Both methods derive the IV the same way, so a
 * ciphertext decrypts only with the same timestamp and key it was made with.
 */
package cn.jiguang.verifysdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcCipher {

    /**
     * 需要传输的字符串内容
     *
     * @param plainText
     * @return
     */
    public static String encrypt(String plainText, String timestamp, String key) throws Exception {
        String targetStr = null;
        // A null key or one that is not exactly 16 characters returns null instead of throwing;
        // any other failure propagates to the caller.
        if (key == null || key.length() != 16) {
            return targetStr;
        }
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES" + "/CBC/PKCS5Padding");
        String ivString = StringUtil.hash(timestamp + ":" + key);
        // Takes characters 8 to 23 of the lowercased hash as the 16-byte IV; a hash shorter than
        // 24 characters makes substring throw.
        byte[] ivBytes = ivString.toLowerCase().substring(8, 24).getBytes();
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));
        byte[] encrypted = cipher.doFinal(plainText.getBytes());
        targetStr = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        return targetStr;
    }

    /**
     * 解密
     *
     * @param cipherText
     * @return
     * @throws Exception
     */
    public static String decrypt(String cipherText, String timestamp, String key) throws Exception {

        // Mirrors encrypt and decodes the Base64 before decrypting, but every Exception inside is
        // swallowed, so bad padding or malformed Base64 returns null.
        String originalString = null;
        try {

            if (key == null || key.length() != 16) {
                return originalString;
            }
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES" + "/CBC/PKCS5Padding");
            String ivString = StringUtil.hash(timestamp + ":" + key);
            byte[] ivBytes = ivString.toLowerCase().substring(8, 24).getBytes();
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));
            byte[] decryptByte = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            originalString = new String(decryptByte);
        } catch (Exception e) {

        }

        return originalString;
    }
}
