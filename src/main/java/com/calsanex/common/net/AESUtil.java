/*
 * Encrypts text with AES in ECB mode under a fresh random 16-hex-character key and hides that key
 * inside the Base64 output, so one string carries both. Decrypt reverses this by reading the key
 * back from a fixed position. EncryptAndAddFlag and Decrypt both overwrite the shared static
 * AES_ENCRYPT_KEY with the key they last used.
 */
package com.calsanex.common.net;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {


    /**
     * 产生长度为length的随机十六进制字符串
     * @param length
     * @return
     */
    public  static  String  generateRandomHexString(int length){
        // Each random byte becomes two hex digits, so only even lengths can be produced. For
        // example, length 16 uses 8 bytes.
        if(length%2!=0){
            throw new IllegalArgumentException("Length must be an even number");
        }
        SecureRandom random = new SecureRandom();
        //获取长度为length/2的随机字节数组；
        byte[] byteArray = new byte[length/2];
        random.nextBytes(byteArray);
        StringBuilder sb = new StringBuilder(length);
        for(int i = 0; i < (length/2); i++){
            // %02x pads to two lowercase digits, so byte 0x0a gives "0a". A negative byte prints
            // as its unsigned value, so -1 gives "ff".
            sb.append(String.format("%02x", byteArray[i]));
        }
        return sb.toString();
    }
    //AES加密key
    public static String AES_ENCRYPT_KEY = "";


    /**
     * AES加密字符串
     * @param content 需要被加密的字符串
     * @param encryptKey 加密需要的密码
     * @return 密文
     * @throws Exception
     */
    public static String   Encrypt(String content, String encryptKey) throws Exception {
        if (encryptKey==null){
            System.out.print("Key为空null");
            return null;
        }
        // length() counts characters, not bytes. The 16 UTF-8 bytes AES-128 needs come out only
        // when each character is one byte, as with the hex keys made here.
        if (encryptKey.length()!=16){
            System.out.print("Key长度不是16位");
            return null;
        }
        byte[] raw = encryptKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//算法/模式/补码方式
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
        return Base64.encodeToString(encrypted,Base64.DEFAULT);//此处使用BASE64做转码功能
    }

    /**
     * 对需要发送的数据进行AES加密，并对加密内容插入密码种子
     * @param content
     * @return
     */
    public static String  EncryptAndAddFlag(String content){
        // The generated key is always 16 hex characters, so Encrypt's null and length checks pass.
        // Any exception thrown along the way makes the method return null.
        try{
            String key = AES_ENCRYPT_KEY = AESUtil.generateRandomHexString(16);
            String  res = AESUtil.Encrypt(content,key);
            if(res.length()>=7){
                StringBuilder sb = new StringBuilder(res);
                // The key is spliced in after the first 7 Base64 characters. For example,
                // "ABCDEFGHIJ..." with key k becomes "ABCDEFG" + k + "HIJ...". Decrypt depends on
                // this exact offset and key length.
                sb.insert(7,key);
                res = sb.toString();
            }
            return res;
        } catch(Exception ex){
            return  null;
        }
    }
    /**
     *
     * @param sSrc 密文
     * @return  非加密信息
     */
    public static String Decrypt(String sSrc) {
        try {
            if(sSrc.length()>23){
                StringBuilder sb = new StringBuilder(sSrc);
                // Characters 7 to 22 are the 16-character key placed by EncryptAndAddFlag. Joining
                // the 7-character prefix and the tail after index 23 restores the Base64
                // ciphertext.
                String key = AES_ENCRYPT_KEY = sb.substring(7,23);
                String res = sb.substring(0,7)+sb.substring(23);
                res = res.replace(key,"");
                byte[] raw = key.getBytes("utf-8");
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] encryptedBytes = Base64.decode(res,Base64.DEFAULT);//先用base64解码
                try {
                    byte[] original  = cipher.doFinal(encryptedBytes);
                    return new String(original,"utf-8");//返回utf-8格式的字符串
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.toString());
                    return null;
                }
            }else{
                // Input too short to hold the key gets this fixed error text, while a failed
                // decryption returns null, so callers must handle both forms.
                return "{code:'1', errmsg:'Decrypt error leng < 24'}";
            }

        }catch (Exception ex){
            System.out.println(ex.toString());
            return null;
        }

    }
}
