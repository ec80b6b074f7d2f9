package com.zalbevo.video;

import android.content.Context;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals a request form for the ad server: the form is AES encrypted with the MD5 of the key, and
 * the key itself travels RSA encrypted with the server's public key. The body is
 * "k=<urlencoded base64 sealed key>&d=<urlencoded base64 sealed form>".
 */
final class InsideMethod {

    /** The ad server's 1024-bit RSA public key, X.509, Base64. */
    private static final String SERVER_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9fMrL6cwwzYBxINv/vOH1GwNfuBOLJlz/FLp+AWu/9HULckZYRJnIHUBdARUi+vFW5bnP1VEpHqkP6G5Zswu3FtpkbTOY32fHtdHpj/tvV8UnYp6l79YYFAjsRcPjKg8xQP/fIY38BOOO0+y4WQ5wIWBHYObEsz+mlA17j5LJlwIDAQAB";

    /**
     * Returns the sealed body, or "" when the platform lacks a cipher.
     */
    static String encryptByAES(Context context, String key, String form) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(keyBytes), "AES"));
            String data = Base64.encodeToString(cipher.doFinal(form.getBytes("UTF-8")), Base64.NO_WRAP);
            String sealedKey = Base64.encodeToString(RsaEncryptor.rsaEncrypt(keyBytes, SERVER_KEY), Base64.NO_WRAP);
            return "k=" + URLEncoder.encode(sealedKey, "UTF-8") + "&d=" + URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
