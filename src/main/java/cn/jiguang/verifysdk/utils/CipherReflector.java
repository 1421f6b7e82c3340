/*
 * Wraps the three Cipher steps in reflective calls, which must run in order: createCipher returns
 * the instance, init sets its mode, key and parameters (ivSpec builds an IV for this), and doFinal
 * runs the transformation. Methods are looked up on the runtime class of the object passed in. An
 * exception from the cipher method arrives wrapped in InvocationTargetException.
 */
package cn.jiguang.verifysdk.utils;

import java.lang.reflect.Method;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Calls javax.crypto.Cipher through reflection: the cipher is handed around as a plain Object.
 */
public class CipherReflector {
    private static final String CIPHER_CLASS = "javax.crypto.Cipher";

    public static Object createCipher(String transformation) throws Throwable {
        Method m = Class.forName(CIPHER_CLASS).getMethod("getInstance", String.class);
        return m.invoke(null, transformation);
    }

    public static void init(Object cipher, int mode, Key key, AlgorithmParameterSpec spec) throws Throwable {
        Method m = cipher.getClass().getMethod("init", int.class, Key.class, AlgorithmParameterSpec.class);
        m.invoke(cipher, mode, key, spec);
    }

    public static AlgorithmParameterSpec ivSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    public static byte[] doFinal(Object cipher, byte[] input) throws Throwable {
        Method m = cipher.getClass().getMethod("doFinal", byte[].class);
        return (byte[]) m.invoke(cipher, (Object) input);
    }
}
