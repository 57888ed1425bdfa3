/*
 * Runs one client connection to an XMPP-style server on its own thread. run opens the socket, logs
 * in when the connection mode asks for it, then stays in parse reading top-level stanzas until the
 * stream ends, and finally tears the connection down. Outgoing stanzas are built with XMLGenerator
 * and written through the shared writer, while the stream header, the auth request and the closing
 * tag go straight to the raw output stream. Incoming stanzas are read by XmlReader, whose buffer
 * gathers the raw text of the current stanza; each parse method passes that text and the listener
 * to XmppParseConfigue, then clears it through printRecvMsg. State changes and failures go to the
 * single XmppListener, and the send methods need the writer that run creates.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.bean.XmppUser;
import com.garmenia.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.xmpp.net.protocol.xmpp.util.PackactIdGenerator;
import com.garmenia.xmpp.utils.ThreadUtils;
import com.garmenia.xmpp.utils.log.Mylog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to control the XMPP protocol The client uses this class to send the XMPP
 * command to the server.
 *
 */
public class XmppProtocol extends Thread {

    private final String TAG = XmppProtocol.class.getSimpleName();

    /**
     * Socket, raw streams, reader and writer are all null until run connects; logoff and the two
     * connectionFailed methods close them again.
     */
    private Socket socket;
    private InputStream is;
    private OutputStream os;
    private XmlReader reader;
    private XmlWriter writer;

    /**
     * Starts idle, and run refuses to connect unless the state is idle, so this field is what
     * stops a second connect on the same instance.
     */
    private XmppConnectionState connectionState = XmppConnectionState.XMPP_STATE_IDLE;
    /**
     * Becomes true only when login reads the closing success tag; logout, logoff and every failure
     * path clear it, and run stops after login while it is false.
     */
    private boolean authenticated = false;

    /**
     * Supplies host, port, domain, credentials, device info and connection mode; run and login
     * read it at connect time, and many senders read it to build from and to addresses.
     */
    private XmppData mData;

    Context context;
    /**
     * Receives every state change, auth result and failure; setConnectionState and the failure
     * paths call it without a null check.
     */
    private XmppListener listener = null;

    /**
     * Turns the buffered raw text of a received stanza into listener callbacks; each protocol
     * instance creates its own.
     */
    private XmppParseConfigue mParseConfigure;

    /**
     * Nothing is opened here; the connection starts only when the thread runs, and since a Java
     * thread can be started only once, a reconnect needs a new instance.
     */
    public XmppProtocol(Context context, XmppData data, XmppListener listener) {
        this.context = context;
        this.mData = data;
        this.listener = listener;
        mParseConfigure = new XmppParseConfigue();
    }

    /**
     * Takes effect on the next read of the data; host and port are read only when run starts.
     */
    public void setXmppData(XmppData data) {
        this.mData = data;
    }

    public XmppData getXmppData() {
        return mData;
    }

    public XmppConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Change local connection state and callback
     */
    synchronized public void setConnectionState(XmppConnectionState newConnState) {
        // The previous label and state are captured before the field is overwritten, so both the
        // log and the callback can report old and new; because the method is synchronized,
        // concurrent transitions run one after another.
        String lastState = connectionState2String();
        XmppConnectionState lastConnState = connectionState;
        connectionState = newConnState;
        Mylog.e("connection state change to " + connectionState2String() + " last state is " + lastState);
        listener.onJxaConnStateChange(newConnState, lastConnState);
    }

    /**
     * Maps the current state to a log label; any state not listed below gives the empty string.
     */
    public String connectionState2String() {

        XmppConnectionState state = connectionState;

        String statestring = "";
        switch (state) {
            case XMPP_STATE_IDLE:
                statestring = "offline";
                break;

            case XMPP_STATE_CONNECTING_SOCKET:
                statestring = "connecting socket...";
                break;

            case XMPP_STATE_SOCKET_CONNECTED:
                statestring = "socket connected";
                break;

            case XMPP_STATE_OPENNING_STREAM:
                statestring = "opening stream to server...";
                break;

            case XMPP_STATE_CHECKING_LOGIN_PROTOCOL:
                statestring = "verifying...";
                break;

            case XMPP_STATE_CONNECTION_ESTABLISHED:
                statestring = "Logged in";
                break;
        }

        return statestring;
    }

    /**
     * Logs the buffered text of the last stanza, then clears the buffer so the next stanza starts
     * empty. Before that it looks for a group member deletion: if the text holds both uid=' and
     * action='delete', the value after the first uid=' up to the next quote is wrapped in an IQ
     * and passed to sendGroupDeleteMemberBack. For example, text containing uid='42'
     * action='delete' splits into a piece starting 42' and then into 42.
     */
    private void printRecvMsg() {
        Mylog.e("RECV: " + reader.buf.toString());
        String str = reader.buf.toString();
        if (str.contains("uid='")) {
            if (str.contains("action='delete'")) {
                String spStr[] = str.split("uid='");
                System.out.println(spStr[1]);
                String spStr2[] = spStr[1].split("'");
                System.out.println(spStr2[0]);
                String id = "";
                // The second IQ argument is always empty here; only the uid is carried.
                IQ iq = new IQ(spStr2[0], id);
                listener.sendGroupDeleteMemberBack(iq);
            }
        }
        // Must come after any parser has read the buffer, since every parser receives buf as a
        // string and would otherwise see an empty stanza.
        reader.buf.setLength(0);
    }

    @Override
    public void run() {

        // Only an idle instance connects; a repeated start while a connection is in progress just
        // logs and returns.
        if (getConnectionState() != XmppConnectionState.XMPP_STATE_IDLE) {
            Mylog.w("正在连接中");
            return;
        }

        // Reset so that a new run begins unauthenticated even if an earlier login succeeded.
        authenticated = false;

        try {
            setConnectionState(XmppConnectionState.XMPP_STATE_CONNECTING_SOCKET);
            // The port is stored as text and parsed here; connect waits at most 10 seconds (10 *
            // 1000 ms) before throwing.
            InetSocketAddress sa = new InetSocketAddress(mData.getHost(), Integer.parseInt(mData.getPort()));
            socket = new Socket();
            socket.connect(sa, 10 * 1000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            // Reader and writer wrap the socket streams; the send methods write through writer, so
            // they only work after this point.
            reader = new XmlReader(is);
            writer = new XmlWriter(os);

        } catch (IOException e) {
            // A connect failure puts the state back to idle before reporting, so a later run
            // passes the idle guard again.
            Mylog.e("Connect To Server Failed: " + e.toString());
            setConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
            connectionFailed(e.toString());
            return;
        }

        setConnectionState(XmppConnectionState.XMPP_STATE_SOCKET_CONNECTED);

        try {

            // Mode 1000 opens the stream and authenticates first; any other mode goes straight to
            // parsing without logging in.
            switch (mData.getConnectionMode()) {
                case 1000:
                    login();
                    // login has already reported the failure and scheduled logoff, so run just
                    // ends.
                    if (!authenticated) {
                        return;
                    }
                    break;

                default:
                    break;
            }

            // Blocks reading stanzas until the stream yields something other than a start tag,
            // such as the server closing the stream.
            parse();
            // Whatever is left in the buffer after parse returns is the tail of the stream, used
            // here to tell a conflict from a plain disconnect.
            String str = reader.buf.toString();

            // A conflict is reported with its own reason only when the session was established; in
            // any other state this branch reports nothing.
            if (str.contains("conflict")) {
                if (getConnectionState() == XmppConnectionState.XMPP_STATE_CONNECTION_ESTABLISHED) {
                    connectionFailed("conflict");
                    setConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
                }
            } else {
                // Any other end of the stream sets idle and reports a failure without a message.
                setConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
                connectionFailed();
            }
            // Logs and clears whatever text is left in the buffer.
            printRecvMsg();
        } catch (IOException e) {
            Mylog.e("Connection Close: " + e.toString());
            // An Invalid argument error also sends the stream close tag and closes the socket
            // through logoff, which runs on a worker thread.
            if (e.toString().contains("Invalid argument")) {
                logoff();
            }
            setConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
            connectionFailed(e.toString());
        }
    }

    /**
     * Replaces the listener rather than adding one; only a single listener is held.
     */
    public void addListener(XmppListener xl) {
        listener = xl;
    }

    /**
     * Clears the single listener whatever argument is passed; one must be set again before any
     * further state change or failure, because those callbacks do no null check.
     */
    public void removeListener(XmppListener xl) {
        listener = null;
    }


    /**
     * Holds the character read just before the current one in parseOpenStream; it is a field so
     * the loop can compare the two.
     */
    int previousChar = -1;

    /**
     * Reads until the end of the server's opening stream tag ("'>").
     */
    private boolean parseOpenStream() {

        // Stops at the first > that directly follows a single quote, which ends an opening tag
        // whose last attribute is quoted; for ...version='1.0'> it stops at the final >. A -1 from
        // the reader keeps the loop going, and a read error is printed and returns false.
        int read = -1;
        do {
            previousChar = read;
            try {
                read = reader.getNextCharacter();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } while (read == -1 || (read != '>' || previousChar != '\''));

        Mylog.e("open stream parse completed");
        return true;
    }

    /**
     * logout iq message
     *
     * @throws IOException
     */
    private void logoutIq() throws IOException {
        // Sends a set iq with an empty query in the jabber:moblove:logout namespace to the
        // customaccount service of the domain, with a fresh generated id. The socket stays open;
        // only the authenticated flag is cleared, after the write succeeds.
        XMLGenerator xml = new XMLGenerator();

        xml.startTag("iq");

        xml.attribute("to", "customaccount." + mData.getDomain());

        // type set or get
        xml.attribute("type", "set");

        // id packact id
        xml.attribute("id", PackactIdGenerator.getPackactIdGenerator().getPackactId(8));

        // query
        xml.startTag("query");

        // xmlns
        xml.attribute("xmlns", "jabber:moblove:logout");
        xml.endTag();

        xml.endTag();

        writer.write(xml.getXml());
        authenticated = false;
    }

    /**
     * Sends a Feedback
     */
    private boolean feedBackMsg(String comment, String email) {
        // Builds a set iq to the suggest service of the domain. Its query holds, in this order,
        // the comment, client version, OS, device model, download source, SDK version and email.
        // Device info must be present, because its getters are called directly. A write failure
        // tears the connection down and returns false.
        XMLGenerator xml = new XMLGenerator();
        try {
            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "suggest." + mData.getDomain());
            xml.attribute("id", PackactIdGenerator.getPackactIdGenerator().getPackactId(8));
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:iq:suggest");
            xml.startTag("body");
            xml.text(comment);
            xml.endTag();
            xml.startTag("version");
            xml.text(mData.getDevInfo().getClientVersion());
            xml.endTag();
            xml.startTag("os");
            xml.text("Android");
            xml.endTag();
            xml.startTag("model");
            xml.text(mData.getDevInfo().getDeviceModel());
            xml.endTag();
            xml.startTag("downfrom");
            xml.text(mData.getDevInfo().getDownloadSource());
            xml.endTag();
            xml.startTag("firmware");
            xml.text(mData.getDevInfo().getSdkVersion());
            xml.endTag();
            xml.startTag("email");
            xml.text(email);
            xml.endTag();
            // These two closing tags end query and then iq; body and the other children were each
            // closed right after their text.
            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
            return true;
        } catch (IOException e) {
            Mylog.e("Send Feedback Failed: " + e.toString());
            connectionFailed(e.toString());
        }
        return false;
    }

    /**
     * A write failure is only printed and returns false; unlike most other public senders, it
     * leaves the connection open.
     */
    public boolean logout() {
        try {
            logoutIq();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delegates to feedBackMsg, which reports write failures to the listener as a lost connection.
     */
    public boolean sendFeedBack(String comment, String email) {
        return feedBackMsg(comment, email);
    }

    /**
     * Answers a server ping: the id echoes the request, and from and to are swapped so the reply
     * goes back to the sender, with the original addressee as its from.
     */
    private void sendPingResponseIq(String id, String from, String to) throws IOException {
        XMLGenerator xml = new XMLGenerator();

        xml.startTag("iq");
        xml.attribute("type", "result");
        xml.attribute("id", id);
        xml.attribute("to", from);
        xml.attribute("from", to);
        xml.startTag("ping");
        xml.attribute("xmlns", "urn:xmpp:ping");
        xml.endTag();
        xml.endTag();

        writer.write(xml.getXml());

    }

    /**
     * send ping request
     *
     * @throws IOException
     */
    private void sendPingRequestIq() throws IOException {
        // Pings the server domain with a fresh id from the shared generator; from is built as
        // username@domain.
        XMLGenerator xml = new XMLGenerator();

        xml.startTag("iq");
        xml.attribute("type", "get");
        xml.attribute("id", PackactIdGenerator.getPackactIdGenerator().getPackactId(5));
        xml.attribute("to", mData.getDomain());
        xml.attribute("from", mData.getUsername() + "@" + mData.getDomain());
        xml.startTag("ping");
        xml.attribute("xmlns", "urn:xmpp:ping");
        xml.endTag();
        xml.endTag();

        writer.write(xml.getXml());
    }

    /**
     * A failed ping write is treated as a lost connection: streams and socket are closed and the
     * listener is told.
     */
    public boolean sendPingRequest() {
        try {
            sendPingRequestIq();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            connectionFailed(e.toString());
            return false;
        }
    }

    /**
     * Same failure handling as sendPingRequest; id, from and to come from the received ping.
     */
    public boolean sendPingResponse(String id, String from, String to) {
        try {
            sendPingResponseIq(id, from, to);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            connectionFailed(e.toString());
            return false;
        }
    }

    /**
     * Opens the stream and authenticates, writing to the raw output stream rather than through
     * writer. The steps must run in this order: send the stream header, consume the server's
     * header with parseOpenStream, then send the auth element and read the reply. On success it
     * reads the reply through to the closing success tag, broadcasts loginsuccess, sets the state
     * to established and calls onJxaAuth. On failure it skips the reply, goes idle, calls
     * onJxaAuthFailed and schedules logoff.
     */
    public void login() throws IOException {
        // The current time in milliseconds goes into the stream header as its timestamp attribute.
        String timeStamp = "" + System.currentTimeMillis();
        String deviceid = null;
        // The device id prefers the IMEI and falls back to the UUID; with neither, or with no
        // device info at all, the deviceid attribute is left out.
        if (mData.getDevInfo() != null) {
            if(!TextUtils.isEmpty(mData.getDevInfo().getIMEI())){
                deviceid = mData.getDevInfo().getIMEI();
            }else if(!TextUtils.isEmpty(mData.getDevInfo().getUuid())){
                deviceid = mData.getDevInfo().getUuid();
            }
        }
        // With domain d, timestamp 5 and no device id, this gives <stream:stream ... to='d'
        // timestamp='5' version='1.0'>. The header ends with a quote followed by >, the same
        // pattern parseOpenStream waits for in the server's reply.
        String msg = "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='"
                + mData.getDomain();

        msg += "' timestamp='" + timeStamp + "'";
        if (!TextUtils.isEmpty(deviceid)){
            msg += " deviceid='" + deviceid + "'";
        }
        msg += " version='1.0'>";
        // The header is flushed at once so the server can answer it before the auth element is
        // sent.
        os.write(msg.getBytes());
        os.flush();

        setConnectionState(XmppConnectionState.XMPP_STATE_OPENNING_STREAM);
        Mylog.e("SEND: " + msg);

        // Consumes the server's stream header character by character; printRecvMsg then logs and
        // clears whatever the reader buffered, so the auth reply starts in an empty buffer.
        parseOpenStream();
        printRecvMsg();

        // Authenticate with the token
        setConnectionState(XmppConnectionState.XMPP_STATE_CHECKING_LOGIN_PROTOCOL);
        // PLAIN is named as the mechanism, but the payload is these custom child elements:
        // version, uid, token and resource.
        msg = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>";
        // the device info may be absent, as for the stream header above: its fields are then empty
        DeviceInfo devInfo = mData.getDevInfo();
        msg += "<version>" + (devInfo != null ? devInfo.getClientVersion() : "") + "</version>";
        msg += "<uid>" + mData.getUsername() + "</uid>";
        String token = mData.getToken();
        msg += "<token>" + token + "</token>";
        // The resource is android- followed by the network type; a network type of X gives
        // android-X.
        msg += "<resource>android-" + (devInfo != null ? devInfo.getNetworkType() : "") + "</resource>";
        msg += "</auth>";

        os.write(msg.getBytes());
        os.flush();
        // the token is masked in the log
        Mylog.e("SEND: " + msg.replace("<token>" + token + "</token>", "<token>***</token>"));
        // The first event of the reply decides the outcome: a tag named success means
        // authenticated, anything else means failure.
        reader.next();
        if (reader.getName().equals("success")) {
            // Keeps reading until the name success comes up again, which closes the success
            // element. A jid tag seen on the way sets the jid to username@ai, e.g. u1@ai for
            // username u1.
            while (true) {
                reader.next();
                String tagname = reader.getName();
                // Events without a name, such as text, are skipped.
                if (tagname == null)
                    continue;
                if (tagname.equals("jid")) {
                    mData.setJid(mData.getUsername() + "@ai");
                }
                if (tagname.equals("success")) {
                    Mylog.e("登陆成功!!");
                    Intent intent = new Intent();
                    intent.setAction("loginsuccess");
                    // Other components learn of the login through this broadcast, separately from
                    // the listener callback further down.
                    context.sendBroadcast(intent);
                    printRecvMsg();
                    authenticated = true;
                    break;
                }
            }
        } else {
            // Skips the rest of the failure element so that the buffer holds all of it for the
            // log.
            parseIgnore();
            printRecvMsg();
            setConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
            listener.onJxaAuthFailed("failed authentication");
            authenticated = false;

            // Closes the stream on a worker thread; run sees authenticated is false and returns.
            logoff();
            return;
        }

        // The state becomes established only after the success element has been read; the listener
        // then gets the jid, the stored password and a null third argument.
        setConnectionState(XmppConnectionState.XMPP_STATE_CONNECTION_ESTABLISHED);
        // success
        listener.onJxaAuth(mData.getJid(), mData.getPassword(), null);
    }

    /**
     * Sends the closing stream tag and closes writer, reader and socket on the ThreadUtils worker,
     * so this returns before anything is closed. Each resource is null-checked, so it can run
     * before run has connected. On a write or close error the state goes idle and the failure is
     * reported; the authenticated flag is cleared either way.
     */
    public void logoff() {
        ThreadUtils.getInstance().excute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (os != null) {
                        // Written on the raw stream rather than through writer, like the opening
                        // header.
                        String msg = "</stream:stream>";
                        os.write(msg.getBytes());
                        os.flush();
                        Mylog.e("SEND: " + msg);
                    }

                    if (writer != null) {
                        writer.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    Mylog.e("logoff Failed: " + e.toString());
                    setConnectionState(XmppConnectionState.XMPP_STATE_IDLE);
                    connectionFailed(e.toString());
                }
                authenticated = false;
            }
        });

    }

    /**
     * Builds a chat message with to, from and id from msg, then adds children by message type.
     * Text gets messageid and body; voice adds media=audio, messageid, link and len; image adds
     * media=image, messageid, link, smallpicture and data; video adds media=video, messageid, link
     * and data. Any other type sends the bare element with its attributes only. A write failure
     * closes the connection through connectionFailed() and returns false.
     */
    public boolean sendChatMessage(Message msg) {
        XMLGenerator xml = new XMLGenerator();
        try {
            xml.startTag("message");
            xml.attribute("type", "chat");
            xml.attribute("to", msg.getTo());
            xml.attribute("from", msg.getFrom());
            xml.attribute("id", msg.getMsgId());
            switch (msg.getType()) {
                case TEXT_MSG:
                    xml.startTag("messageid");
                    xml.text(msg.getMsgIdForRevoke());
                    xml.endTag();
                    xml.startTag("body");
                    xml.text(msg.getBody());
                    xml.endTag();
                    break;
                case Voice_MSG:
                    // The media attribute belongs to the message element, so it is set before the
                    // first child tag is opened.
                    xml.attribute("media", "audio");
                    xml.startTag("messageid");
                    xml.text(msg.getMsgIdForRevoke());
                    xml.endTag();
                    xml.startTag("link");
                    xml.text(msg.getVoiceUrl());
                    xml.endTag();
                    xml.startTag("len");
                    // Appending the empty string turns the numeric duration into its decimal text.
                    xml.text(msg.getDuration() + "");
                    xml.endTag();
                    break;
                case IMAGE_MSG:
                    xml.attribute("media", "image");
                    xml.startTag("messageid");
                    xml.text(msg.getMsgIdForRevoke());
                    xml.endTag();
                    xml.startTag("link");
                    xml.text(msg.getImageUrl());
                    xml.endTag();
                    xml.startTag("smallpicture");
                    xml.text(msg.getSmallpicture());
                    xml.endTag();
                    xml.startTag("data");
                    xml.attribute("xmlns", "rn:xmpp:bob");
                    xml.text(msg.getBob());
                    xml.endTag();
                    break;
                case VIDEO_MSG:
                    xml.attribute("media", "video");
                    xml.startTag("messageid");
                    xml.text(msg.getMsgIdForRevoke());
                    xml.endTag();
                    xml.startTag("link");
                    xml.text(msg.getVideoUrl());
                    xml.endTag();
                    xml.startTag("data");
                    xml.attribute("xmlns", "rn:xmpp:bob");
                    xml.text(msg.getBob());
                    xml.endTag();
                    break;
            }
            // Closes the message element; each child was closed in its own case.
            xml.endTag();
            writer.write(xml.getXml());
            return true;
        } catch (IOException e) {
            Mylog.e("Send Message Failed: " + e.toString());
            connectionFailed();
            return false;
        }
    }

    /**
     * Sends a message of type live carrying the sender's nick and the body; there is no handling
     * by media type here.
     */
    public boolean sendDanMuMessage(Message msg) {
        XMLGenerator xml = new XMLGenerator();
        try {
            xml.startTag("message");
            xml.attribute("type", "live");
            xml.attribute("to", msg.getTo());
            xml.attribute("from", msg.getFrom());
            xml.attribute("id", msg.getMsgId());
            xml.startTag("nick");
            xml.text(msg.getFromNick());
            xml.endTag();
            xml.startTag("body");
            xml.text(msg.getBody());
            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
            return true;
        } catch (IOException e) {
            Mylog.e("Send Message Failed: " + e.toString());
            connectionFailed();
            return false;
        }
    }

    /**
     * Group messages go out as a set iq to groupchat.ai with a jabber:groupchat:send query, not as
     * message stanzas. messageid comes first for every type, followed by media for non-text types,
     * then gid and the fields specific to the type. Appending the empty string turns a null value
     * into the text null, so a missing field is sent as that text.
     */
    public boolean sendGroupMessage(GroupMessage msg) {
        XMLGenerator xml = new XMLGenerator();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "groupchat.ai");
            // The iq id is taken from the group message id rather than from the id generator.
            xml.attribute("id", msg.getGMessageId() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:groupchat:send");
            xml.startTag("messageid");
            xml.text(msg.getMsgIdForRevoke() + "");
            xml.endTag();

            // Types other than these four add nothing after messageid.
            switch (msg.getMsgType()) {
                case TEXT_MSG:
                    xml.startTag("gid");
                    xml.text(msg.getGid() + "");
                    xml.endTag();
                    xml.startTag("body");
                    xml.text(msg.getMsg_text() + "");
                    xml.endTag();
                    break;
                case Voice_MSG:
                    xml.startTag("media");
                    xml.text("audio");
                    xml.endTag();
                    xml.startTag("gid");
                    xml.text(msg.getGid() + "");
                    xml.endTag();
                    xml.startTag("link");
                    xml.text(msg.getLink_voice() + "");
                    xml.endTag();
                    xml.startTag("len");
                    xml.text(msg.getVoice_len() + "");
                    xml.endTag();
                    break;
                case IMAGE_MSG:
                    xml.startTag("media");
                    xml.text("image");
                    xml.endTag();
                    xml.startTag("gid");
                    xml.text(msg.getGid() + "");
                    xml.endTag();
                    xml.startTag("link");
                    xml.text(msg.getLink_image() + "");
                    xml.endTag();
                    xml.startTag("smallpicture");
                    xml.text(msg.getLink_smallimage() + "");
                    xml.endTag();
                    xml.startTag("data");
                    xml.attribute("xmlns", "urn:xmpp:bob");
                    // Image and video both send getString2ImageCode as the data payload.
                    xml.text(msg.getString2ImageCode() + "");
                    xml.endTag();
                    break;
                case VIDEO_MSG:
                    xml.startTag("media");
                    xml.text("video");
                    xml.endTag();
                    xml.startTag("gid");
                    xml.text(msg.getGid() + "");
                    xml.endTag();
                    xml.startTag("link");
                    xml.text(msg.getLink_video() + "");
                    xml.endTag();
                    xml.startTag("data");
                    xml.attribute("xmlns", "urn:xmpp:bob");
                    xml.text(msg.getString2ImageCode() + "");
                    xml.endTag();
                    break;

                default:
                    break;
            }
            // Closes query and then iq.
            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
            return true;
        } catch (IOException e) {
            Mylog.e("Send Message Failed: " + e.toString());
            connectionFailed();
            return false;
        }
    }

    // 创建群聊
    public boolean sendCreateGroup(IQ mMessage) {
        // When the group state is 1, the full create request is sent: status, name, type, both
        // avatar URLs and the members. Any other state sends only status and members. Both go as a
        // set iq to group.ai in the jabber:group:create namespace. The IQ must carry a group with
        // a member list, and an empty list gives an empty member element.
        XMLGenerator xml = new XMLGenerator();
        Group group = mMessage.getGroup();
        try {
            if (group.getState() == 1) {
                // createStatic type iq
                xml.startTag("iq");
                xml.attribute("type", "set");
                xml.attribute("to", "group.ai");
                xml.attribute("id", mMessage.getId());
                xml.attribute("from", mMessage.getFrom());
                xml.startTag("query");
                xml.attribute("xmlns", "jabber:group:create");
                // status
                xml.startTag("status");
                xml.text(group.getState() + "");
                xml.endTag();
                // name
                xml.startTag("name");
                xml.text(group.getName() + "");
                xml.endTag();
                // groupType
                xml.startTag("type");
                xml.text(group.getGroupType() + "");
                xml.endTag();
                // smallAvatar
                xml.startTag("smallavatar");
                xml.text(group.getHeadsmallImageUrl() + "");
                xml.endTag();
                // largeAvatar
                xml.startTag("largeavatar");
                xml.text(group.getHeadlargerImageUrl() + "");
                xml.endTag();
                // member >>> uid
                xml.startTag("member");
                ArrayList<XmppUser> userList = group.getMembers();
                // Writes one uid child per member, in list order; members with uids 3 and 9 give a
                // uid of 3 followed by a uid of 9.
                for (int i = 0; i < group.getMembers().size(); i++) {
                    xml.startTag("uid");
                    xml.text(userList.get(i).getUid() + "");
                    xml.endTag();
                }
                // Three closes: member, query, iq.
                xml.endTag();
                xml.endTag();
                xml.endTag();
                writer.write(xml.getXml());
            } else {
                // createDynamic type iq
                xml.startTag("iq");
                xml.attribute("type", "set");
                xml.attribute("to", "group.ai");
                xml.attribute("id", mMessage.getId());
                xml.attribute("from", mMessage.getFrom());
                xml.startTag("query");
                xml.attribute("xmlns", "jabber:group:create");
                // status
                xml.startTag("status");
                xml.text(group.getState() + "");
                xml.endTag();
                // member >>> uid
                xml.startTag("member");
                ArrayList<XmppUser> userList = group.getMembers();
                for (int i = 0; i < group.getMembers().size(); i++) {
                    xml.startTag("uid");
                    xml.text(userList.get(i).getUid() + "");
                    xml.endTag();
                }
                xml.endTag();
                xml.endTag();
                xml.endTag();
                writer.write(xml.getXml());
            }
            // Returns true after either branch has written; only a write failure returns false,
            // after the connection is closed.
            return true;
        } catch (IOException e) {
            Mylog.e("Send Message Failed: " + e.toString());
            connectionFailed();
            return false;
        }
    }

    /**
     * 群聊添加成员
     */
    public void sendGroupAddMember(IQ mMessage) {
        // Adds members to an existing group: the gid of the IQ's group, then one uid per member.
        // Like the other group and friend senders below, a write failure is only printed: the
        // connection stays open, the listener is not told and the caller gets no result.
        XMLGenerator xml = new XMLGenerator();
        Group group = mMessage.getGroup();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:add:member");

            xml.startTag("gid");
            xml.text(group.getGroupId() + "");
            xml.endTag();
            xml.startTag("member");
            // add member
            ArrayList<XmppUser> memberList = group.getMembers();
            for (int i = 0; i < memberList.size(); i++) {
                XmppUser user = memberList.get(i);
                xml.startTag("uid");
                xml.text(user.getUid() + "");
                xml.endTag();
            }
            xml.endTag();
            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendGroupDeleteMember(IQ mMessage) {
        // Reads the uid and gid from the IQ's map under the keys uid and gid, whereas several
        // later group senders read the group from the key groupId.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:delete:member");

            // delete uid
            xml.startTag("uid");
            xml.text(map.get("uid"));
            xml.endTag();
            // gid
            xml.startTag("gid");
            xml.text(map.get("gid"));
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 退出群聊
    public void sendGroupQuiet(IQ mMessage) {
        // Only the gid child is sent in the jabber:group:quite namespace; the member is identified
        // by the from attribute.
        XMLGenerator xml = new XMLGenerator();
        Group group = mMessage.getGroup();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:quite");

            xml.startTag("gid");
            xml.text(group.getGroupId() + "");
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 群聊升级
    public void sendGroupLeveUp(IQ mMessage) {
        // Same shape as the quit request, in the jabber:group:levelup namespace.
        XMLGenerator xml = new XMLGenerator();
        Group group = mMessage.getGroup();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:levelup");

            xml.startTag("gid");
            xml.text(group.getGroupId() + "");
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 邀请进入群聊item
    public void sendGroupHarmastInvited(IQ mMessage) {
        // Invites members into a group: the gid plus one uid for each member of the IQ's group.
        XMLGenerator xml = new XMLGenerator();
        Group group = mMessage.getGroup();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:invite");

            xml.startTag("gid");
            xml.text(group.getGroupId() + "");
            xml.endTag();

            xml.startTag("member");
            ArrayList<XmppUser> memberList = group.getMembers();
            for (int i = 0; i < memberList.size(); i++) {
                XmppUser user = memberList.get(i);
                xml.startTag("uid");
                xml.text(user.getUid() + "");
                xml.endTag();
            }

            xml.endTag();
            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 回复别人邀请进入群聊item
    public void sendGroupInvitedReBack(IQ mMessage) {
        // Answers an invitation with map keys groupId, process and post, each sent as text.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:invite:process");

            xml.startTag("gid");
            xml.text(map.get("groupId"));
            xml.endTag();

            xml.startTag("process"); // 处理
            xml.text(map.get("process"));
            xml.endTag();
            xml.startTag("post");
            xml.text(map.get("post"));
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 申请加入群聊item
    public void sendGroupRequestAdd(IQ mMessage) {
        // Join request built from map keys groupId and post.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:join:request");

            xml.startTag("gid");
            xml.text(map.get("groupId"));
            xml.endTag();
            xml.startTag("post");
            xml.text(map.get("post"));
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 处理 申请加入群聊 item
    public void sendGroupRequestDealWith(IQ mMessage) {
        // Handles another user's join request with map keys groupId, uid, process and post,
        // written in that order.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {

            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "group.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:group:join:process");

            xml.startTag("gid");
            xml.text(map.get("groupId"));
            xml.endTag();
            xml.startTag("uid");
            xml.text(map.get("uid"));
            xml.endTag();
            xml.startTag("process"); // 处理
            xml.text(map.get("process"));
            xml.endTag();
            xml.startTag("post");
            xml.text(map.get("post"));
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取群离线消息
    public void sendGroupGetOfflinMessage(IQ mMessage) {
        // Sends a set iq to groupchat.ai for a group's offline messages, with the gid from map key
        // groupId; getGroupOffLineMessage below uses the same namespace as a get with map key gid.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "groupchat.ai");
            xml.attribute("id", mMessage.getId() + "");
            xml.attribute("from", mMessage.getFrom() + "");
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:groupchat:offline:message");

            xml.startTag("gid");
            xml.text((map.get("groupId")));
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 话题聊天 -加好友
    public void sendGroupMakeFriend(IQ mMessage) {
        // Friend requests go to sns.ai; the map holds the target uid and the post text.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "sns.ai");
            xml.attribute("id", mMessage.getId());
            xml.attribute("from", mMessage.getFrom());
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:sns:add:friend");

            xml.startTag("uid");
            xml.text(map.get("uid"));
            xml.endTag();
            xml.startTag("post");
            xml.text(map.get("post")); // 验证消息
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 话题聊天 -同意别人的好友请求
    public void sendGroupAgreeFriend(IQ mMessage) {
        // Answers a friend request with map keys uid, post and process.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "sns.ai");
            xml.attribute("id", mMessage.getId());
            xml.attribute("from", mMessage.getFrom());
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:sns:request:process");

            xml.startTag("uid");
            xml.text(map.get("uid"));
            xml.endTag();
            xml.startTag("post");
            xml.text(map.get("post")); // 验证消息
            xml.endTag();
            xml.startTag("process");
            xml.text(map.get("process")); // 同意进程
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 话题聊天 删除好友
    public void sendGroupDeleteFriend(IQ mMessage) {
        // Only the uid of the friend to delete is sent.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = mMessage.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("type", "set");
            xml.attribute("to", "sns.ai");
            xml.attribute("id", mMessage.getId());
            xml.attribute("from", mMessage.getFrom());
            xml.startTag("query");
            xml.attribute("xmlns", "jabber:sns:delete:friend");

            xml.startTag("uid");
            xml.text(map.get("uid"));
            xml.endTag();

            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取群能获到的离线消息数
    public void getGroupOffLineMessageNumble(IQ iq) {
        // Asks for offline message counts with a get iq whose query has no children; only the IQ's
        // id is used.
        XMLGenerator xml = new XMLGenerator();
        iq.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("id", iq.getId());
            xml.attribute("to", "groupchat.ai");
            xml.attribute("type", "get");

            xml.startTag("query");
            xml.attribute("xmlns", "jabber:groupchat:offline:message:count");
            xml.endTag();

            xml.endTag();

            writer.write(xml.getXml());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取群离线消息
    public void getGroupOffLineMessage(IQ iq) {
        // Unlike the senders above, it catches any Exception, so a missing map or any runtime
        // error while building is also only printed.
        XMLGenerator xml = new XMLGenerator();
        HashMap<String, String> map = iq.getMap();
        try {
            xml.startTag("iq");
            xml.attribute("id", iq.getId());
            xml.attribute("to", "groupchat.ai");
            xml.attribute("type", "get");

            xml.startTag("query");
            xml.attribute("xmlns", "jabber:groupchat:offline:message");

            xml.startTag("gid");
            xml.text(map.get("gid"));
            xml.endTag();

            xml.endTag();

            xml.endTag();

            writer.write(xml.getXml());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a received message. from is this user, and inside an x element in the
     * jabber:x:event namespace go the acknowledged id and an empty element named after type.
     * parseMessage passes delivered, so id 7 gives an id child of 7 followed by an empty delivered
     * element. A write failure tears the connection down and returns false.
     */
    public boolean sendReceipt(String to, String id, String type) {
        XMLGenerator xml = new XMLGenerator();
        try {
            xml.startTag("message");
            xml.attribute("from", mData.getUsername() + "@" + mData.getDomain());
            xml.attribute("to", to);
            xml.startTag("x");
            xml.attribute("xmlns", "jabber:x:event");
            xml.startTag("id");
            xml.text(id);
            xml.endTag();
            xml.startTag(type);
            xml.endTag();
            xml.endTag();
            xml.endTag();
            writer.write(xml.getXml());
            return true;
        } catch (IOException e) {
            Mylog.e("Send Receipt Fialed: " + e.toString());
            connectionFailed(e.toString());
            return false;
        }
    }

    /**
     * Answers a set iq by echoing its id back to the sender; when a namespace is known an empty
     * query in that namespace is added, otherwise the result iq has no child.
     */
    private void sendIqResultWithNs(String id, String from, String ns) throws IOException {
        XMLGenerator xml = new XMLGenerator();
        xml.startTag("iq");
        xml.attribute("type", "result");
        xml.attribute("id", id);
        xml.attribute("to", from);
        if (!TextUtils.isEmpty(ns)) {
            xml.startTag("query");
            xml.attribute("xmlns", ns);
            xml.endTag();
        }
        xml.endTag();
        writer.write(xml.getXml());

    }

    /**
     * Every argument is optional: a null type, to, show or status leaves that attribute or child
     * out, and a priority of 0 leaves out the priority element. So subscribe(x) sends a presence
     * with type subscribe, to x and no children, while setStatus(null, null, 0) sends a bare
     * presence.
     */
    private boolean sendPresence(String to, String type, String show, String status, int priority) {
        XMLGenerator xml = new XMLGenerator();

        try {
            xml.startTag("presence");

            if (type != null) {
                xml.attribute("type", type);
            }

            if (to != null) {
                xml.attribute("to", to);
            }

            if (show != null) {
                xml.startTag("show");
                xml.text(show);
                xml.endTag();
            }

            if (status != null) {
                xml.startTag("status");
                xml.text(status);
                xml.endTag();
            }

            if (priority != 0) {
                xml.startTag("priority");
                // Written as decimal text, negative values included.
                xml.text(Integer.toString(priority));
                xml.endTag();
            }
            xml.endTag();
            writer.write(xml.getXml());
            return true;
        } catch (IOException e) {
            Mylog.e("Send Presence Failed: " + e.toString());
            connectionFailed();
            return false;
        }
    }

    /**
     * Presence with no to or type; the result of sendPresence is dropped here and in the two void
     * methods below.
     */
    public void setStatus(String show, String status, int priority) {
        sendPresence(null, null, show, status, priority);
    }

    public boolean subscribe(String to) {
        return sendPresence(to, "subscribe", null, null, 0);
    }

    public boolean unSubscribe(String to) {
        return sendPresence(to, "unsubscribe", null, null, 0);
    }

    public void subscribed(String to) {
        sendPresence(to, "subscribed", null, null, 0);
    }

    public void unsubscribed(String to) {
        sendPresence(to, "unsubscribed", null, null, 0);
    }

    /**
     * Unlike most senders, a write failure is thrown to the caller instead of closing the
     * connection.
     */
    public void getRoster() throws IOException {
        XMLGenerator xml = new XMLGenerator();
        xml.startTag("iq");
        xml.attribute("id", PackactIdGenerator.getPackactIdGenerator().getPackactId(8));
        xml.attribute("type", "get");

        xml.startTag("query");
        xml.attribute("xmlns", "jabber:iq:roster");
        xml.endTag();

        xml.endTag();

        writer.write(xml.getXml());
    }

    /**
     * Bare result iq that echoes the id back to from, without a query child.
     */
    private void sendIqResult(String id, String from) throws IOException {
        XMLGenerator xml = new XMLGenerator();

        xml.startTag("iq");
        xml.attribute("type", "result");
        xml.attribute("id", id);
        xml.attribute("to", from);
        xml.endTag();

        writer.write(xml.getXml());

    }

    /**
     * Main read loop: each top-level start tag goes to its stanza parser, which must read through
     * that stanza's end tag so the next call to next() lands on the following stanza. Unknown and
     * unnamed tags are skipped whole. The loop ends at the first event that is not a start tag,
     * and the reader is then closed.
     */
    private void parse() throws IOException {
        while (reader.next() == XmlReader.START_TAG) {
            String tagname = reader.getName();
            if (tagname == null) {
                parseIgnore();
            } else if (tagname.equals("message")) {
                parseMessage();
            } else if (tagname.equals("presence")) {
                parsePresence();
            } else if (tagname.equals("iq")) {
                parseIq();
            } else {
                parseIgnore();
            }
        }
        Mylog.e("leave parse() " + reader.getName());
        reader.close();
    }

    /**
     * The attributes are taken before the first next(), while the current element is still the iq
     * start tag.
     */
    private void parseIq() throws IOException {
        String type = reader.getAttribute("type");
        String id = reader.getAttribute("id");
        String from = reader.getAttribute("from");
        String to = reader.getAttribute("to");
        String ns = null;
        IQ iqPackact = new IQ(from, to, id);
        iqPackact.setType(getIQType(type));

        String tagname;
        // Reads every event up to the iq end tag; a query start tag or a ping end tag supplies the
        // namespace, and the last one seen wins.
        while (true) {
            reader.next();
            tagname = reader.getName();
            if (tagname == null)
                continue;

            if (reader.getType() == XmlReader.START_TAG && tagname.equals("query")) {
                ns = reader.getAttribute("xmlns");
                iqPackact.setNameSpace(ns);
            } else if (reader.getType() == XmlReader.END_TAG && tagname.equals("ping")) {
                ns = reader.getAttribute("xmlns");
                iqPackact.setNameSpace(ns);
            } else if (reader.getType() == XmlReader.END_TAG && tagname.equals("iq")) {
                break;
            }

        }
        // Every set iq is answered with a result echoing its namespace before it is dispatched.
        if ("set".equals(type)) {
            sendIqResultWithNs(id, from, ns);
        }

        // A ping get goes to the IQ parser, any other iq with a namespace goes to the IQ message
        // parser, and an iq without a namespace is not dispatched. Both parsers get the raw stanza
        // text, which printRecvMsg clears only afterwards.
        if ((ns != null && ns.equals("urn:xmpp:ping")) && "get".equals(type)) {
            mParseConfigure.getIQParser(iqPackact, reader.buf.toString(), listener);
        } else if (ns != null) {
            mParseConfigure.getIQMSGParser(iqPackact, reader.buf.toString(), listener);
        }
        printRecvMsg();
    }

    /**
     * A missing type becomes available in getPresenceType. The sender is read from the start tag
     * before parseIgnore consumes the rest of the element into the buffer that the presence parser
     * receives.
     */
    private void parsePresence() throws IOException {
        String type = reader.getAttribute("type");
        Presence presence = new Presence(getPresenceType(type));
        presence.setFrom(reader.getAttribute("from"));
        parseIgnore();
        mParseConfigure.getPresenceParser(presence, reader.buf.toString(), listener);
        printRecvMsg();
        if (type == null || type.equals("unsubscribed") || type.equals("error")) {

        } else if (type.equals("subscribe")) {

        } else if (type.equals("unavailable")) {

        }
    }

    /**
     * Dispatches a message by its type attribute. Each branch first reads the rest of the element
     * (parseIgnore, or parseIlottery for lottery), then sends a delivered receipt to the sender,
     * then passes the buffered raw text to the matching parser, so the receipt goes out before the
     * content is parsed. A message with no type, or of type error, is skipped without a receipt;
     * any other unknown type is skipped but still acknowledged.
     */
    private void parseMessage() throws IOException {
        String from = reader.getAttribute("from");
        String type = reader.getAttribute("type");
        String media = reader.getAttribute("media");
        String to = reader.getAttribute("to");
        String id = reader.getAttribute("id");

        // chat and gchat are the only types whose message type comes from getMessageType, which
        // also reads the media attribute.
        if (type != null && type.equals("chat")) {
            Message msg = new Message();
            msg.setFrom(from);
            msg.setTo(to);
            msg.setMsgId(id);
            msg.setType(getMessageType(type, media));
            parseIgnore();
            // type is already known to be chat here, so this check always passes and the receipt
            // is always sent.
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getMessageParser(msg, reader.buf.toString(), listener);

        } else if (type != null && type.equals("gchat")) {
            GroupMessage gmsg = new GroupMessage();
            gmsg.setFromuser(from);
            gmsg.setTouser(to);
            gmsg.setGMessageId(id);
            // Group messages are stamped with the local receive time, not with a time from the
            // stanza.
            gmsg.setMsg_Date(System.currentTimeMillis());
            gmsg.setMsgType(getMessageType(type, media));
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getGroupMessageParser(gmsg, reader.buf.toString(), listener);
        } else if (type != null && type.equals("system")) {
            SystemMessage sysMsg = new SystemMessage();
            sysMsg.setFromuser(from);
            sysMsg.setTouser(to);
            sysMsg.setId(id);
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getSystemMessageParser(sysMsg, reader.buf.toString(), listener);
        } else if (type != null && type.equals("lottery")) {
            Message msg = new Message();
            msg.setFrom(from);
            msg.setTo(to);
            msg.setMsgId(id);

            // Reads to the message end tag; no parser is called for lottery messages.
            parseIlottery();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
        } else if (type != null && (type.equals("notify") || type.equals("live"))) {
            // notify and live share the plaza parser, which gets the type string so it can tell
            // them apart.
            Message msg = new Message();
            msg.setFrom(from);
            msg.setTo(to);
            msg.setMsgId(id);

            System.out.println("plazanotifyBean?>>>>>>>???????????" + reader.toString());
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getPlazaParser(type, reader.buf.toString(), listener);

        } else if (type != null && type.equals("broadcast")) {
            // broadcast, viewernotify, paied, gameover and newshow all follow one pattern: skip,
            // acknowledge, then pass the type and text to the plaza parser.
            parseIgnore();
            if (!type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getPlazaParser(type, reader.buf.toString(), listener);
        } else if (type != null && type.equals("viewernotify")) {
            parseIgnore();
            if (!type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getPlazaParser(type, reader.buf.toString(), listener);
        } else if (type != null && type.equals("paied")) {
            parseIgnore();
            if (!type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getPlazaParser(type, reader.buf.toString(), listener);
        } else if (type != null && type.equals("gameover")) {
            parseIgnore();
            if (!type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getPlazaParser(type, reader.buf.toString(), listener);
        } else if (type != null && type.equals("newshow")) {
            parseIgnore();
            if (!type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getPlazaParser(type, reader.buf.toString(), listener);
        } else if (type != null && type.equals("hongbaostatus")) {
            // hongbaostatus has its own parser, which gets only the text and the listener.
            parseIgnore();
            if (!type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getHongBaoNotifyParser(reader.buf.toString(), listener);
        }
        // type为sns, 走这里
        else if (type != null && type.equals("sns")) {
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                // 收到的
                sendReceipt(from, id, "delivered");
            }
            Log.e("getSNSMessageParser:", reader.buf.toString());
            mParseConfigure.getSNSMessageParser(reader.buf.toString(), listener);
        } else if (type != null && type.equals("groupnotify")) {
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            Log.e("getGroupNotify:", reader.buf.toString());
            mParseConfigure.getGroupNotifyMessageParser(reader.buf.toString(), listener);
        } else if (type != null && type.equals("groupleaveup")) {
            // groupleaveup and grouplabel both build a GroupMessage from to and id, stamped with
            // the local time and typed GROUPLEAVEUP or GROUPCHATNOTIFY, and share the group chat
            // notify parser.
            GroupMessage gcNotify = new GroupMessage();
            gcNotify.setGcb_userid(to);
            gcNotify.setGMessageId(id);
            gcNotify.setMsg_Date(System.currentTimeMillis());
            gcNotify.setMsgType(MessageType.GROUPLEAVEUP);
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getGroupChatNotifyParser(gcNotify, reader.buf.toString(), listener);
        } else if (type != null && type.equals("grouplabel")) {
            GroupMessage gcNotify = new GroupMessage();
            gcNotify.setGcb_userid(to);
            gcNotify.setGMessageId(id);
            gcNotify.setMsg_Date(System.currentTimeMillis());
            gcNotify.setMsgType(MessageType.GROUPCHATNOTIFY);
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
            mParseConfigure.getGroupChatNotifyParser(gcNotify, reader.buf.toString(), listener);
        } else {
            parseIgnore();
            if (!TextUtils.isEmpty(type) && !type.equals("error")) {
                sendReceipt(from, id, "delivered");
            }
        }
        // Logs and clears the buffer; the stanza text has already been passed on.
        printRecvMsg();
        String msgXML = reader.buf.toString();
        Log.e("MSG XML", msgXML);
    }


    // 取MessageType
    private MessageType getMessageType(String type, String media) {
        // Only chat and gchat get a type; every other type returns null. A non-empty media
        // attribute picks the type by exact match, and an unknown or empty media falls back to
        // TEXT_MSG: (gchat, audio) gives Voice_MSG, (chat, gif) gives TEXT_MSG, and (system,
        // image) gives null.
        if (type != null && (type.equals("chat") || type.equals("gchat"))) {
            if (media != null && !media.equals("")) {
                return media.equals("image") ? MessageType.IMAGE_MSG
                        : media.equals("audio") ? MessageType.Voice_MSG
                        : media.equals("video") ? MessageType.VIDEO_MSG
                        : media.equals("xiazhu") ? MessageType.XIAZHU
                        : media.equals("biaozhuang") ? MessageType.BIAOZHUANG
                        : media.equals("hongbao") ? MessageType.HONGBAO
                        : media.equals("businesscard") ? MessageType.CARD
                        : media.equals("revoked") ? MessageType.REVOKED
                        : media.equals("linghongbao") ? MessageType.LINGHONGBAO
                        : MessageType.TEXT_MSG;
            }
            return MessageType.TEXT_MSG;
        } else {
            return null;
        }
    }

    // skips the current element including its children
    private void parseIgnore() throws IOException {
        // Expects the reader to be on a start tag, and reads events until the matching end tag. It
        // recurses on each nested start tag so that an inner end tag does not end the skip early.
        // For <a><b>x</b></a> read from a, b's start recurses and returns at b's end, and the loop
        // then stops at a's end. Text and other events are passed over.
        for (;;) {
            int event = reader.next();
            if (event == XmlReader.END_TAG)
                break;
            else if (event == XmlReader.START_TAG)
                parseIgnore();
        }
    }

    /**
     * Reads the win, title and desc attributes of a lottery start tag and prints them; nothing
     * goes to the listener.
     */
    private void parseIlottery() throws IOException {
        String tagname;
        while (true) {
            reader.next();
            tagname = reader.getName();

            if (tagname != null && reader.getType() == XmlReader.START_TAG && tagname.equals("lottery")) {
                String win = reader.getAttribute("win");
                String title = reader.getAttribute("title");
                String desc = reader.getAttribute("desc");

                System.out.println("win+title+desc?>>>>>>>???????????" + win + title + desc);


            } else if (reader.getType() == XmlReader.END_TAG && "message".equals(tagname)) {
                // reads up to the message's own end tag, past the lottery's
                break;
            }
        }

    }

    /**
     * Maps the four iq types; an empty or unrecognised type gives null, so any use of the IQ's
     * type must allow null.
     */
    private IQType getIQType(String type) {
        IQType mType = null;
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("error")) {
                mType = IQType.ERROR;
            } else if (type.equals("set")) {
                mType = IQType.SET;
            } else if (type.equals("get")) {
                mType = IQType.GET;
            } else if (type.equals("result")) {
                mType = IQType.RESULT;
            }
        } else {
            mType = null;
        }
        return mType;
    }

    /**
     * Starts from available, so a missing, empty or unrecognised type counts as available.
     */
    private Presence.PresenceType getPresenceType(String type) {
        Presence.PresenceType mType = Presence.PresenceType.available;
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("available")) {
                mType = Presence.PresenceType.available;
            } else if (type.equals("error")) {
                mType = Presence.PresenceType.error;
            } else if (type.equals("subscribe")) {
                mType = Presence.PresenceType.subscribe;
            } else if (type.equals("subscribed")) {
                mType = Presence.PresenceType.subscribed;
            } else if (type.equals("unavailable")) {
                mType = Presence.PresenceType.unavailable;
            } else if (type.equals("unsubscribe")) {
                mType = Presence.PresenceType.unsubscribe;
            } else if (type.equals("unsubscribed")) {
                mType = Presence.PresenceType.unsubscribed;
            }
        }
        return mType;
    }

    /**
     * Closes writer, reader and socket without null checks, so it needs a connection that run has
     * set up; it then reports the failure with two empty strings through the two-argument
     * callback.
     */
    private void connectionFailed() {
        authenticated = false;
        writer.close();
        reader.close();
        try {
            socket.close();
        } catch (IOException e1) {
            Mylog.e("In connectionFailed Close Socket Failed: " + e1.toString());
        }
        listener.onJxaConnFailed("", "");
    }

    /**
     * Same teardown as above, but each resource is null-checked, so it also works when connecting
     * failed before the streams existed; the given reason goes to the one-argument callback.
     */
    private void connectionFailed(String msg) {
        authenticated = false;
        if (writer != null) {
            writer.close();
        }
        if (reader != null) {
            reader.close();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                Mylog.e("In Callback Close Socket Failed: " + e1.toString());
            }
        }
        listener.onJxaConnFailed(msg);
    }

    /**
     * True only between a successful login and the next logout, logoff or failure.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Socket.isConnected stays true once a connection has been made, even after close, so this
     * tells whether run ever connected, not whether the link is still open.
     */
    public boolean isConnected() {
        return (socket != null) ? socket.isConnected() : false;
    }
}
