package com.zalbevo.video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA encryption using segmented PKCS1 padding (117-byte blocks).
 */
public final class RsaEncryptor {

    public static byte[] rsaEncrypt(byte[] data, String encodedKey)
            throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] bytes = KeyDecoder.decodeKey(encodedKey);
        X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(bytes);
        KeyFactory keyfactory = KeyFactory.getInstance("RSA");
        PublicKey publickey = keyfactory.generatePublic(x509encodedkeyspec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publickey);
        int i = data.length;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        int blockIndex = 0;
        for (int j = 0; i - j > 0; j = blockIndex * 117) {
            byte block[];
            if (i - j > 117)
                block = cipher.doFinal(data, j, 117);
            else
                block = cipher.doFinal(data, j, i - j);
            bytearrayoutputstream.write(block, 0, block.length);
            blockIndex++;
        }
        byte result[] = bytearrayoutputstream.toByteArray();
        bytearrayoutputstream.close();
        return result;
    }
}
