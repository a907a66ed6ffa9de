/*
 * Converts a Serializable object to a URL-encoded string and back. Java serialization bytes are
 * mapped one to one onto characters through ISO-8859-1 and then URL-encoded in the given charset,
 * and deserialize undoes these steps in reverse. Both methods return null if any step throws, and
 * both sides must use the same charset.
 */
package com.gartelor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 类序列化帮助类
 * 
 * 
 * 
 */
public class SerializeHelper {
    /**
     * 进行序列化
     * 
     * @param obj
     *            进行序列化的对象,要求必须实现可序列化接口
     * @param encode
     *            字符编码 比如:GBK,UTF-8等
     * @return
     */
    public static String serialize(Serializable obj, String encode) {
        String result = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            // ISO-8859-1 maps each byte 0-255 to one char, so no byte is lost: byte 0xAC becomes
            // U+00AC, which UTF-8 URL-encoding writes as %C2%AC and decoding turns back into byte
            // 0xAC.
            String ret = byteArrayOutputStream.toString("ISO-8859-1");
            objectOutputStream.close();
            byteArrayOutputStream.close();
            result = URLEncoder.encode(ret, encode);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将经过{@link #serialize}序列化的数据转换为类对象
     * 
     * @param data
     *            序列化数据
     * @param encode
     *            字符编码 比如:GBK,UTF-8等
     * @return
     */
    public static Object deserialize(String data, String encode) {
        Object result = null;
        try {
            String redStr = URLDecoder.decode(data, encode);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            result = objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
        }
        return result;
    }
}
