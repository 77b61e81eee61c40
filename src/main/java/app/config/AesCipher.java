package app.config;

import android.content.Context;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The type Aes cipher.
 */
public class AesCipher {

    private static String keyMaterial = "";
    private static String algorithm = "";
    private static String transformation = "";

    /**
     * Decrypt value from string based on the given context
     *
     * @param context   the context
     * @param value     the value
     * @param refString the ref string
     * @return the string
     * @throws Exception the exception
     */
    public static String decrypt(Context context, String value, int refString) throws Exception {
        // These shared statics are overwritten on every call, so concurrent calls read and write
        // the same fields.
        keyMaterial = context.getString(2131886455);
        algorithm = context.getString(2131886532);
        transformation = context.getString(2131886533);
            // Both methods run only when the resource named by refString equals the key material;
            // otherwise they return an empty string instead of throwing.
            if (keyMaterial.equals(context.getString(refString))) {

                SecretKeySpec k = new SecretKeySpec(keyMaterial.getBytes(), algorithm);
                Cipher cipher = Cipher.getInstance(transformation);
                // The input is the hex IV followed by the hex ciphertext, so the first blockSize*2
                // characters are the IV; with a 16-byte block that is 32 characters.
                byte[] iv = hexStringToByteArray(value.substring(0, (cipher.getBlockSize() * 2)));
                cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
                byte[] decryptedValue64 = cipher.doFinal(hexStringToByteArray(value.substring(cipher.getBlockSize() * 2)));

                // trim strips the zero characters added by padString, along with any leading or
                // trailing whitespace in the original text.
                return new String(decryptedValue64).trim();

            }
            return "";
    }

    /**
     * Encrypt value to string: the hex IV followed by the hex ciphertext
     *
     * @param context    the context
     * @param valueToEnc the value to encrypt
     * @param refString  the ref string
     * @return the string
     * @throws Exception the exception
     */
    public static String encrypt(Context context, String valueToEnc, int refString) throws Exception {
        keyMaterial = context.getString(2131886455);
        algorithm = context.getString(2131886532);
        transformation = context.getString(2131886533);
            String eValue = valueToEnc;

            if (keyMaterial.equals(context.getString(refString))) {
                SecretKeySpec key = new SecretKeySpec(keyMaterial.getBytes(), algorithm);
                Cipher c = Cipher.getInstance(transformation);
                // A fresh random IV per call means encrypting the same text twice yields different
                // output.
                byte[] iv = new byte[c.getBlockSize()];
                new SecureRandom().nextBytes(iv);
                IvParameterSpec ps = new IvParameterSpec(iv);
                c.init(Cipher.ENCRYPT_MODE, key, ps);
                // Bytes come from the platform default charset, so decrypt must run with the same
                // charset to round-trip.
                byte[] encryptedValue = c.doFinal(padString(eValue).getBytes());

                return toHex(ps.getIV()) + toHex(encryptedValue);


            }
            return "";

    }

    private static String toHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255; for example, byte -1 becomes
            // "ff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append("0");
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Convert a hex string to bytes
     *
     * @param s the s
     * @return the byte [ ], or null when s is null or shorter than two characters
     */
    public static byte[] hexStringToByteArray(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() < 2) {
            return null;
        }
        // An odd trailing character is dropped; "abc" gives one byte from "ab".
        int len = s.length() / 2;

        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }

        return buffer;
    }

    // Pads with zero characters up to the next multiple of 16.
    private static String padString(String str) {
        // A length that is already a multiple of 16 still gains a full 16 characters, so ""
        // becomes 16 zeros and a 20-character string becomes 32.
        int len = 16 - str.length() % 16;
        for (int i = 0; i < len; i++) {
            str += (char) 0x00;
        }
        return str;
    }
}
