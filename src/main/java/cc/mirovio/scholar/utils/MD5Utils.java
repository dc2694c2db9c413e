/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex digits, or an empty string
 * when no MD5 algorithm is available.
 */
package cc.mirovio.scholar.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String encode(String str){
        try {
            MessageDigest m=MessageDigest.getInstance("md5");
            // getBytes uses the platform's default charset, so the digest covers the text as
            // encoded in that charset.
            byte[] a=m.digest(str.getBytes());
            //把byte转成字符串
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <a.length ; i++) {
                // Masking with 255 turns the signed byte into 0 to 255, so byte -1 gives "ff"
                // rather than the sign-extended "ffffffff".
                int u = a[i] & 255 ;
                String str1 = Integer.toHexString(u);
                //判断字符的位数；2 代表两位  ; 1代表1位
                if (str1.length() == 1){
                    //手动补齐 0  09 0A 1B 1c
                    sb.append("0" + str1);
                }else {
                    sb.append(str1);
                }
            }
            //变成大写后返回
            return sb.toString().toUpperCase();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
    }


}
