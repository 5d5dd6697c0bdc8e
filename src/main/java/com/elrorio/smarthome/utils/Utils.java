/*
 * Stateless helpers that convert between bytes and hex text, character bytes, strings and unsigned
 * ints, alongside two mutable static index bytes.
 */
package com.elrorio.smarthome.utils;

import java.util.ArrayList;
import java.util.Locale;

public class Utils {
    public static byte allDeviceOpenIndex = (byte)0xA0;	//全开灯发送的index
    public static byte allDeviceCloseIndex = (byte)0xA1;	//一键关灯发送的index
    public static String convertToHexString (byte[] b){
        if (b==null){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<b.length; i++){
            // The 0xff mask stops sign extension, which would otherwise print -1 as ffffffff. For
            // example, {0x0A, (byte)0xFF} yields "0AFF".
            String s = Integer.toHexString(b[i] & 0xff);
            if (s.length()<2){
                s = "0" + s;
            }
            buffer.append(s);
        }
        return buffer.toString().toUpperCase(new Locale("zh_CN"));
    }

    /**
     * Bytes equal to 0xFF are dropped. If the signed sum of the rest is 0 (as for all-0xFF input,
     * or for 0x02 with 0xFE), the result is empty; otherwise the kept bytes are decoded with the
     * default charset and trimmed. Null data throws NullPointerException.
     */
    public static String convertToString(byte[] data){
        ArrayList<Byte> list = new ArrayList<Byte>();
        int count = 0;
        for (int i = 0; i<data.length; i++){
            if (data[i] != (byte)0xff){
                list.add(data[i]);
                count += data[i];
            }
        }
        if (count!=0){
            byte[] dst = new byte[list.size()];
            for (int i=0; i<list.size(); i++){
                dst[i] = list.get(i);
            }
            return new String(dst).trim();
        }else {
            return "";
        }
    }
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd-length string loses its last character, e.g. "1A2" gives {0x1A}. Lower-case
        // digits work because of toUpperCase.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte[] intStringToBytes(String intString) {
        if (intString == null || intString == "") {
            return null;
        }
        byte[] bs = new byte[intString.length()];
        for (int i = 0; i < intString.length(); i++) {
            // Each char keeps only its low 8 bits, e.g. "12" gives {0x31, 0x32}.
            bs[i] = (byte) intString.charAt(i);
        }
        return bs;
    }



    private static byte charToByte(char c) {
        // Returns -1 for any character outside 0-9 and A-F.
        return (byte) ("0123456789ABCDEF".indexOf(c));
    }

    public static int convertToInt(byte src){
        int dst = src;
        // Adding 256 to a negative value reads the byte as unsigned, e.g. (byte)0xC2 = -62 gives
        // 194.
        if (dst<0){
            dst += 256;
        }
        return dst;
    }
}
