/*
 * Turns a group chat message stanza into fields on a caller-supplied GroupMessage and reports it
 * to the listener. The constructor wires an inner BaseXmlParser subclass to this callback, and
 * startParseMessage drives the parse. Each start tag is matched by name in onTagStart. Most values
 * are element text read with readText, while the sender and delay elements supply theirs as
 * attributes. When the document ends, onCallback picks between two listener methods based on the
 * message type snapshot taken at construction.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.bean.XmppUser;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class GroupMessageParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private GroupMessageXMLParser gParser;
	private GroupMessage gMessage;
	/**
	 * Snapshot of msg.getMsgType() from construction; it selects the listener method in
	 * onCallback.
	 */
	private MessageType type;

	public GroupMessageParser(GroupMessage msg, String stream,
			XmppListener listener) {
		this.stream = stream;
		gMessage = null;
		type = null;
		gMessage = msg;
		type = msg.getMsgType();
		mListener=listener;
		try {
			this.gParser = new GroupMessageXMLParser(stream,this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
	}

	public void startParseMessage() {
		Mylog.d("start parsing message...");
		try {
			gParser.start();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mylog.d("message parse done!");
	}

	@Override
	public void onTagStart(String name) {
		Mylog.d("节点开始了: " + name);
		try {

			// A fresh XmppUser is made for every tag, but it is attached to the message only when
			// the tag is sender.
			XmppUser fromuser = new XmppUser();
			if (name.equals("gid")) {
				gMessage.setGid(gParser.readText());
			}else if (name.equals("body")) {
				gMessage.setMsg_text(gParser.readText());
			}else if (name.equals("id")) {
				gMessage.setGMessageId(gParser.readText());
			}else if (name.equals("messageid")) {
				gMessage.setMsgIdForRevoke(gParser.readText());
			}else if (name.equals("data")) {
				gMessage.setString2ImageCode(gParser.readText());
			}else if (name.equals("link")) {
				// The link text goes to the image, voice or video field depending on the message's
				// current type; for any other type it is read from no element and dropped.
				if (gMessage.getMsgType() == MessageType.IMAGE_MSG) {
					gMessage.setLink_image(gParser.readText());
				}else if (gMessage.getMsgType() == MessageType.Voice_MSG) {
					gMessage.setLink_voice(gParser.readText());
				}else if (gMessage.getMsgType() == MessageType.VIDEO_MSG) {
					gMessage.setLink_video(gParser.readText());
				}
			}else if (name.equals("smallpicture")) {
				gMessage.setLink_smallimage(gParser.readText());
			}else if (name.equals("len")) {
				// parseInt throws NumberFormatException for non-numeric text, and neither catch
				// here handles it, so the exception leaves onTagStart.
				gMessage.setVoice_len(Integer.parseInt(gParser.readText()));
			}else if (name.equals("sender")) {
				// Sender identity comes from the uid, name and avatar attributes rather than from
				// child elements.
				fromuser.setUid(gParser.getAttValue("uid"));
				fromuser.setNick(gParser.getAttValue("name"));
				fromuser.setSmall_avatar(gParser.getAttValue("avatar"));
				gMessage.setFromUserBean(fromuser);
			}else if (name.equals("gameid")) {
				gMessage.setGameid(gParser.readText());
			}else if (name.equals("time")) {
				// Same parseInt rule as len: the time text must be a plain integer or the
				// exception escapes.
				gMessage.setTime(Integer.parseInt(gParser.readText()));
			}else if (name.equals("uid")) {
				gMessage.setUid(gParser.readText());
			}else if (name.equals("name")) {
				gMessage.setName(gParser.readText());
			}else if (name.equals("avatar")) {
				gMessage.setAvatar(gParser.readText());
			}else if (name.equals("delay")) {
				// The delay stamp is parsed with the pattern yyyy-MM-dd HH:mm:ss in the default
				// time zone and stored as epoch milliseconds.
				String date_string = gParser.getAttValue("stamp");
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(date_string);
					gMessage.setMsg_Date(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTagEnd(String name) {
		
	}

	@Override
	public void onDocumentStart() {
		
	}

	@Override
	public void onDocumentEnd() {
		onCallback();
	}

	private void onCallback() {
		// With a null type, only the sender and the server message id go back through
		// onGroupMessageReciverBackEvent; otherwise the whole message goes to
		// onGroupMessageReciverEvent.
		if (type == null || type.equals("error")) {
			if (mListener != null) {
				mListener.onGroupMessageReciverBackEvent(gMessage.getFromuser(), gMessage.getGMessageId());
			}
		} else {
			if (mListener != null) {
				mListener.onGroupMessageReciverEvent(gMessage);
			}
		}
	}
	
	/**
	 * Inner parser that connects the stream and this callback to BaseXmlParser's protected
	 * methods.
	 */
	protected class GroupMessageXMLParser extends BaseXmlParser{

		protected GroupMessageXMLParser(String mstream,
				XmlParseCallback mcallback) throws XmlPullParserException {
			super();
			createParser(mstream);
			setXmlParseCallback(mcallback);
		}
		
		protected void start() throws XmlPullParserException, IOException {
				startParse();
		}
		
		
	}

}
