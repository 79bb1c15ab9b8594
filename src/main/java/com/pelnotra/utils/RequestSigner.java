/*
 * Builds a salt and a matching MD5 signature that Gson serializes as "salt" and "sign", plus
 * static MD5-hex and Base64 helpers.
 */
package com.pelnotra.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {
    @SerializedName("salt")
    @Expose
    private String salt;
    @SerializedName("sign")
    @Expose
    private String sign;

    public RequestSigner(){
        salt = ""+randomSalt();
        sign = md5Hex("YOUR_SIGN_SALT" + salt);

    }

    /**
     * Returns a value from 0 to 899, which the constructor turns into a decimal string without
     * padding.
     */
    private int randomSalt(){
        Random rn = new Random();
        return rn.nextInt(900);
    }

    public static String md5Hex(String s) {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(s.getBytes());
            byte[] md5 = mdEnc.digest();
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0-255 and printed as two lowercase hex digits, so -1 becomes
            // "ff" and the result is 32 characters long.
            for(int i = 0; i < md5.length; i++){
                sb.append(String.format("%02x", md5[i] & 0xff));
            }
            return sb.toString();
        }catch (NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String s){
         // Base64.DEFAULT breaks the output into lines and ends it with a newline.
         byte[] bytesEncoded = Base64.encode(s.getBytes() ,Base64.DEFAULT);
         return new String(bytesEncoded);
    }
}
