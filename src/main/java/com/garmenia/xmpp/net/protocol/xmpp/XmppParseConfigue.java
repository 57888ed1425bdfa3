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
     * Maps an IQ namespace string to the callback that parses packets in that namespace. It is
     * filled only by registerIQParseMethod.
     */
    private HashMap<String, IQPackageCallback> map;

    public XmppParseConfigue() {
        map = new HashMap<String, IQPackageCallback>();
        // Registration runs in the constructor, so both namespaces are mapped before any
        // getIQParser call.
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
     * @param username   传给解析类的字符串
     * @param mlistenser 解析完放置结果的监听器
     */
    public synchronized void getIQParser(IQ packact, String username,
                                         XmppListener mlistenser) {
        // A namespace with no registered callback, including a null namespace, makes the call
        // return without parsing or logging.
        if (map.get(packact.getNameSpace()) == null)
            return;
        IQPackageCallback cb = map.get(packact.getNameSpace());
        if (cb != null) {
            Mylog.d("开始解析" + packact.getNameSpace());
                /*
                 * 解析包
				 */
            try {
                // Any exception from the callback is printed and swallowed here, so the caller
                // never sees a parse failure.
                cb.parseIQPackage(packact, username, mlistenser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 聊天消息解析
     */
    public synchronized void getMessageParser(Message msg, String username,
                                              XmppListener mlistenser) {
        // Every call builds a fresh parser. All parse methods are synchronized on this instance,
        // so packets of every type are parsed one at a time per configuration object.
        MessageParser parser = new MessageParser(msg, username, mlistenser);
        parser.startParseMessage();

    }

    /**
     * 好友会话表更新解析
     */
    public synchronized void getPresenceParser(Presence ps, String username,
                                               XmppListener mlistenser) {

        PresenceParser parser = new PresenceParser(ps, username, mlistenser);

        parser.startParsePresence();
    }

    /**
     * 群组消息解析
     */
    public synchronized void getGroupMessageParser(GroupMessage gmsg,
                                                   String username, XmppListener mlistenser) {
        GroupMessageParser parser = new GroupMessageParser(gmsg, username,
                mlistenser);
        parser.startParseMessage();

    }

    /**
     * IQ解析
     */
    public synchronized void getIQMSGParser(IQ gmsg, String username,
                                            XmppListener mlistenser) {

        IQParse parser = new IQParse(gmsg, username, mlistenser);
        parser.startParseMessage();
    }

    /**
     * SNS消息解析
     */
    public synchronized void getSNSMessageParser(String username, XmppListener mlistenser) {

        SNSMessageParser parser = new SNSMessageParser(username, mlistenser);
        parser.startParseMessage();

    }

    /**
     * 群组通知解析
     */
    public synchronized void getGroupNotifyMessageParser(String username, XmppListener mlistenser) {

        GroupNotifyMessageParser parser = new GroupNotifyMessageParser(username, mlistenser);

        parser.startParseMessage();
    }

    /**
     * The recipient string goes where the other parsers take the username.
     */
    public synchronized void getGroupChatNotifyParser(GroupMessage gcNotify,
                                                      String to, XmppListener xmppMainListener) {
        GroupChatNotifyParser parser = new GroupChatNotifyParser(gcNotify, to, xmppMainListener);

        parser.startParseMessage();
    }

    /**
     * 广场presence解析器
     */
    public synchronized void getPlazaParser(String ps, String username,
                                            XmppListener mlistenser) {

        // This takes the raw string rather than a parsed packet and starts it with
        // startParsePresence.
        PlazaParser parser = new PlazaParser(ps, username, mlistenser);

        parser.startParsePresence();
    }

    /**
     * 系统消息解析
     */
    public synchronized void getSystemMessageParser(SystemMessage gmsg, String username, XmppListener mlistenser) {
        SystemMessageParser parser = new SystemMessageParser(gmsg, username, mlistenser);
        parser.startParseMessage();
    }

    /**
     * 红包通知解析
     */
    public synchronized void getHongBaoNotifyParser(String ps, XmppListener mlistenser) {

        // This takes no username, only the raw string and the listener.
        HongBaoNotifyParser parser = new HongBaoNotifyParser(ps, mlistenser);

        parser.startParsePresence();
    }
}
