/*
 * Hands each incoming XMPP stanza to the parser class for its kind, and passes the raw stanza text
 * and a listener along so the parser can report its result. IQ packets sent through getIQParser
 * are routed by namespace, using a map of callbacks filled in the constructor. Every other entry
 * point builds a new parser on each call and starts it at once, so no parser state carries over
 * between stanzas. All the get methods are synchronized on the instance, so only one parse runs at
 * a time through a given object.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.xmpp.net.protocol.xmpp.parser.iq.FeedBackIQPackactParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.iq.IQPackageCallback;
import com.garmenia.xmpp.net.protocol.xmpp.parser.iq.IQParse;
import com.garmenia.xmpp.net.protocol.xmpp.parser.iq.XmppPingPackactParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.GroupChatNotifyParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.GroupMessageParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.GroupNotifyMessageParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.HongBaoNotifyParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.MessageParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.PlazaParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.SNSMessageParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.message.SystemMessageParser;
import com.garmenia.xmpp.net.protocol.xmpp.parser.presence.PresenceParser;
import com.garmenia.xmpp.utils.log.Mylog;

import java.util.HashMap;

/**
 * xmpp解析配置管理类
 *
 */
public class XmppParseConfigue {

    /**
     * Maps an IQ namespace string to the callback that parses that kind of IQ. Only
     * registerIQParseMethod writes to it, and getIQParser reads it.
     */
    private HashMap<String, IQPackageCallback> map;

    public XmppParseConfigue() {
        map = new HashMap<String, IQPackageCallback>();
        // Registering here means the namespace map is ready before any getIQParser call. Calling
        // registerIQParseMethod again only replaces the existing entries for the same keys with
        // new instances.
        registerIQParseMethod();

    }


    /**
     * xmpp iq协议解析类注册
     */
    public void registerIQParseMethod() {

        // 声音，图片反馈回包
        map.put("jabber:iq:suggest", new FeedBackIQPackactParser() {
        });

		// 心跳反馈回包
		map.put("urn:xmpp:ping", new XmppPingPackactParser() {
		});

	}

    /**
     * xmpp message协议解析类注册
     */
	public void registerMessageParseMethod() {

	}

	/**
	 * xmpp presence协议解析类注册
	 */
	public void registerPresenceParseMethod() {

	}

    /**
     * 通过iq协议的NameSpace获取处理类
     *
     * @param packact    解析完的IQ包
     * @param stream     传给解析类的字符串
     * @param mlistenser 解析完放置结果的监听器
     */
    public synchronized void getIQParser(IQ packact, String stream,
                                         XmppListener mlistenser) {
        // Namespaces with no registered callback are dropped without any log or listener call. A
        // null namespace also ends here, because HashMap returns null for an absent key. For
        // example, "urn:xmpp:ping" finds the ping parser and goes on.
        if (map.get(packact.getNameSpace()) == null)
            return;
        IQPackageCallback cb = map.get(packact.getNameSpace());
        if (cb != null) {
            // Logs the namespace before parsing so that each routed IQ leaves a trace.
            Mylog.d("开始解析" + packact.getNameSpace());
                /*
                 * 解析包
				 */
            try {
                // The callback's exceptions are caught and printed, so they never reach the
                // caller. A packet that fails to parse may then produce no listener event at all.
                cb.parseIQPackage(packact, stream, mlistenser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 聊天消息解析
     */
    public synchronized void getMessageParser(Message msg, String stream,
                                              XmppListener mlistenser) {
        // A new MessageParser is created for each call and holds this message, its stream and its
        // listener only for the length of this parse.
        MessageParser parser = new MessageParser(msg, stream, mlistenser);
        parser.startParseMessage();

    }

    /**
     * 好友会话表更新解析
     */
    public synchronized void getPresenceParser(Presence ps, String stream,
                                               XmppListener mlistenser) {

        // Presence goes through startParsePresence rather than startParseMessage. The same is true
        // of the plaza and red-packet parsers.
        PresenceParser parser = new PresenceParser(ps, stream, mlistenser);

        parser.startParsePresence();
    }

    /**
     * 群组消息解析
     */
    public synchronized void getGroupMessageParser(GroupMessage gmsg,
                                                   String stream, XmppListener mlistenser) {
        // This is the same per-call pattern as chat messages, but it uses the group message type
        // and parser.
        GroupMessageParser parser = new GroupMessageParser(gmsg, stream,
                mlistenser);
        parser.startParseMessage();

    }

    /**
     * IQ解析
     */
    public synchronized void getIQMSGParser(IQ iq, String stream,
                                            XmppListener mlistenser) {

        // Unlike getIQParser, this path skips the namespace map and has no try/catch. Every IQ
        // passed here goes to IQParse, and its exceptions propagate to the caller.
        IQParse parser = new IQParse(iq, stream, mlistenser);
        parser.startParseMessage();
    }

    /**
     * SNS消息解析
     */
    public synchronized void getSNSMessageParser(String stream, XmppListener mlistenser) {

        // No packet object is passed in; the parser works only from the raw stream text.
        SNSMessageParser parser = new SNSMessageParser(stream, mlistenser);
        parser.startParseMessage();

    }

    /**
     * 群组通知解析
     */
    public synchronized void getGroupNotifyMessageParser(String stream, XmppListener mlistenser) {

        // This parser also takes only the stream and the listener, with no pre-parsed packet.
        GroupNotifyMessageParser parser = new GroupNotifyMessageParser(stream, mlistenser);

        parser.startParseMessage();
    }

    /**
     * The stanza text goes in stream, as for the other parsers.
     */
    public synchronized void getGroupChatNotifyParser(GroupMessage gcNotify,
                                                      String stream, XmppListener xmppMainListener) {
        // The notice arrives as a GroupMessage object together with its raw text.
        GroupChatNotifyParser parser = new GroupChatNotifyParser(gcNotify, stream, xmppMainListener);

        parser.startParseMessage();
    }

    /**
     * 广场presence解析器
     */
    public synchronized void getPlazaParser(String type, String stream,
                                            XmppListener mlistenser) {

        // The type string is passed through to PlazaParser unchanged; this method neither checks
        // nor uses it.
        PlazaParser parser = new PlazaParser(type, stream, mlistenser);

        parser.startParsePresence();
    }

    /**
     * 系统消息解析
     */
    public synchronized void getSystemMessageParser(SystemMessage systemMessage, String stream, XmppListener mlistenser) {
        // The caller supplies the SystemMessage instance, and the parser is given it alongside the
        // raw text.
        SystemMessageParser parser = new SystemMessageParser(systemMessage, stream, mlistenser);
        parser.startParseMessage();
    }

    /**
     * 红包通知解析
     */
    public synchronized void getHongBaoNotifyParser(String stream, XmppListener mlistenser) {

        // Unlike getPlazaParser, this takes no type, only the raw string and the listener.
        HongBaoNotifyParser parser = new HongBaoNotifyParser(stream, mlistenser);

        // This is started as a presence parse, not a message parse.
        parser.startParsePresence();
    }
}
