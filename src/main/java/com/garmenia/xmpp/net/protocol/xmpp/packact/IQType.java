package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * IQ类型
 * 
 * @filename IQType.java
 */
public enum IQType {
	/**
	 * These four values correspond to the XMPP iq type attribute values set, get, result and
	 * error.
	 */
	SET, // 设置
	GET, // 获取
	RESULT, // 结果
	ERROR; // 错误
}
