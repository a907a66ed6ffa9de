/*
 * Turns a Serializable object into a URL-encoded string and back, returning null when either
 * direction fails.
 */
package com.gartelor.fav;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 对象与字符串之间的序列化工具
 * 
 */
public class SerializeHelper {
	/**
	 * 序列化对象
	 */
	public static String serialize(Serializable objectToSerialize,
			String charset) {
		String result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();// 输出流（序列化对象，转换为流）
			ObjectOutputStream objectOutStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutStream.writeObject(objectToSerialize);
			// ISO-8859-1 maps each byte to one char, so every byte survives; e.g. byte 0xAC
			// becomes U+00AC, which UTF-8 URL-encoding writes as %C2%AC.
			String serStr = byteArrayOutputStream.toString("ISO-8859-1");// 将对象转换为字符串
			objectOutStream.close();
			byteArrayOutputStream.close();
			result = URLEncoder.encode(serStr, charset);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 反序列化 获取对象
	 */
	public static Object deserialize(String serializedStr, String charset) {
		Object result = null;
		try {
			// Must use the same charset that was given to serialize, so the decoded chars turn
			// back into the original bytes.
			String redStr = URLDecoder.decode(serializedStr, charset);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					redStr.getBytes("ISO-8859-1"));
			ObjectInputStream objectInStream = new ObjectInputStream(
					byteArrayInputStream);
			result = objectInStream.readObject(); // 读入流，转换为对象

			objectInStream.close();
			byteArrayInputStream.close();

		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
