/*
 * Holds IQ namespace strings as compile-time constants, which are copied into every class that
 * references them.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * IQ类型定义
 * 
 * @filename IQNameSpace.java
 */
public class IQNameSpace {

	/**
	 * XMPP对ping的扩展命名空间
	 */
	public static final String NS_URN_XMPP_PING = "urn:xmpp:ping";

	public static final String NS_SUGGEST = "jabber:iq:suggest";
}
