/*
 * Tests the app's chat over a live IM server under Robolectric. The other party is either a second
 * account using the same app after switchUser, or an ImPeer: a raw socket that logs in over HTTP
 * and then speaks the IM stream as another device. startIm runs XmppService and waits until the
 * HTTP and IM logins have both happened; stopIm and the @After method tear that down along with
 * any registered event listener, because XmppMSGManager, SQLiteDBService and
 * XmppEventNotifyManager are singletons that would carry state into the next test. The order
 * matters: drainSends before switchUser, and switchUser before logging in as the next account.
 * Checks go through the screens' adapters, the chat database and the recorded notifications.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.MD5Util;
import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.constants.HttpUrls;
import com.garmenia.reader.abase.utils.LoginUtils;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.service.XmppService;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.LoginActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.RequestNoticeActivity;
import com.garmenia.reader.ui.chat.ChatActivity;
import com.garmenia.reader.ui.chat.ChatAdapter;
import com.garmenia.reader.ui.chat.SimpleMessageAdapter;
import com.garmenia.reader.ui.requestnotice.GetReuestFragment;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.view.face.ChatEmoji;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.Notify;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SimpleMessageType;
import com.garmenia.xmpp.bean.XmppUser;
import com.garmenia.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * J19-J22: chat over the app's IM dialect. The app is one device; the other user is either the
 * same app after switching user, or a bare IM session opened here (ImPeer) playing another device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends JobTestSupport {
    /**
     * Every account uses this password; httpLogin sends its MD5 hash, so ImPeer can only log in
     * accounts registered with it.
     */
    private static final String PW = "pass1234";

    /**
     * The running service, or null; stopIm destroys it and clears the field, so a repeated call
     * does nothing to the service.
     */
    private ServiceController<XmppService> im;
    /**
     * Set only by recordImEvents; it is unregistered after each test so it stops collecting events
     * from later tests.
     */
    private IXmppNotify recorder;

    @After
    public void stopChat() {
        stopIm();
        if (recorder != null) {
            XmppEventNotifyManager.getInstence().unRegisterListener(recorder);
        }
    }

    /** J19: A chats with B from a request row; B (another device) answers; B offline gets it at login. */
    @Test
    public void textChatFromRequestRowBothWaysAndToAnOfflineUser() throws IOException {
        String a = "13950000011", b = "13950000012";
        AtomicReference<String> bookId = new AtomicReference<>();
        // The holder lets the first callback store A's new book id for B's callback to use in its
        // exchange request.
        String uidA = newUser(a, () -> bookId.set("" + ((Number) ((Map<?, ?>) post("books/add", "name", "夜航西飞",
                "author", "柏瑞尔", "share_type", "0", "remark", "", "cover_url", "")).get("book_id")).intValue()));
        // B's request gives A a received-request row whose chat button opens a conversation with
        // B.
        String uidB = newUser(b, () -> post("books/exchange/request", "tuid", uidA, "book_id", bookId.get(), "type", "1", "pid", "0"));

        MainActivity main = login(a, PW);
        main.findViewById(R.id.rb_message).performClick();
        // B logs in on its own IM session here, so it is online to receive A's first message.
        ImPeer peerB = new ImPeer(b);

        main.findViewById(R.id.rl_request_notice).performClick();
        RequestNoticeActivity requests = startNext(RequestNoticeActivity.class);
        AtomicReference<ListView> received = new AtomicReference<>();
        waitFor("the received request", () -> {
            // The fragment list is rescanned on every poll, because the fragment and its view
            // appear only after the screen has loaded.
            requests.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof GetReuestFragment && f.getView() != null)
                    .forEach(f -> received.set((ListView) f.getView().findViewById(R.id.listView)));
            return received.get() != null && adapterOf(received.get()).getCount() > 0;
        });
        adapterOf(received.get()).getView(0, null, received.get()).findViewById(R.id.btn_chat).performClick();
        ChatActivity chat = startNext(ChatActivity.class);

        // the network is not up yet: the chat screen logs in to the IM server itself, then sends
        type(chat, R.id.et_content, "书还在吗？");
        // The listener is added after typing, so it records only the change that clears the input
        // after sending, and the thread that made it.
        List<Thread> editedOn = Collections.synchronizedList(new ArrayList<>());
        ((EditText) chat.findViewById(R.id.et_content)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                editedOn.add(Thread.currentThread());
            }
        });
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("B to get the text", () -> peerB.got("<body>书还在吗？</body>"));
        waitFor("A's chat to list it", () -> "书还在吗？".equals(lastMessage(chat).getMessage()));
        waitFor("the input to be cleared", () -> !editedOn.isEmpty());
        // A single-element list equal to the main looper's thread means exactly one edit, made on
        // the main thread, even though the send completes elsewhere.
        assertEquals("the input is cleared on the main thread", Collections.singletonList(Looper.getMainLooper().getThread()), editedOn);
        assertTrue(lastMessage(chat).isSendSuccess());
        // Started only after the first send, which had to log in from the chat screen; the service
        // then delivers the notification checked below.
        startIm();

        peerB.chat(uidA, "b1", "在的");
        waitFor("A's chat to show B's answer", () -> "在的".equals(lastMessage(chat).getMessage()));
        waitFor("A's Messages page to show it", () -> "在的".equals(rowText(main, uidB)));
        // Messages are stored under the peer's uid with the "@ai" suffix; the reply must be stored
        // as received, not as sent.
        ChatMessage stored = SQLiteDBService.getInstence().getChatMessageByUserjId(uidB + "@ai", -1).get(0);
        assertEquals("在的", stored.getMessage());
        assertFalse(stored.isSendMessage());
        assertTrue(notified("在的"));

        // B goes offline before A's next message, so the server has to hold it for B's next login.
        peerB.close();
        type(chat, R.id.et_content, "那明天见");
        chat.findViewById(R.id.btn_send).performClick();
        // The send must reach the connection before switchUser ends it, or the offline message
        // would never leave this device.
        drainSends();
        switchUser();

        MainActivity mainB = login(b, PW);
        mainB.findViewById(R.id.rb_message).performClick();
        startIm();
        waitFor("B's Messages page to show A's message", () -> "那明天见".equals(rowText(mainB, uidA)));
        row(mainB, uidA).performClick();
        // B's conversation row opens the chat, whose newest row is A's message marked as received.
        ChatMessage got = lastMessage(startNext(ChatActivity.class));
        assertEquals("那明天见", got.getMessage());
        assertFalse(got.isSendMessage());
    }

    /** J20: an emoji from the face panel, a voice recording and a picture reach B, whose chat shows them. */
    @Test
    public void emojiVoiceAndPictureReachThePeer() throws Exception {
        String a = "13950000021", b = "13950000022";
        // B exists only on the server; it comes online below as an ImPeer.
        String uidB = newUser(b, null);
        MainActivity main = register(a, PW);
        String uidA = uid();
        main.findViewById(R.id.rb_message).performClick();
        startIm();
        ImPeer peerB = new ImPeer(b);
        // B's first message gives A a conversation row; B then goes offline so everything A sends
        // waits for B's login.
        peerB.chat(uidA, "b1", "有空聊聊书吗");
        waitFor("B's conversation", () -> row(main, uidB) != null);
        peerB.close();
        row(main, uidB).performClick();
        ChatActivity chat = startNext(ChatActivity.class);

        chat.findViewById(R.id.btn_addface).performClick();
        // The face panel is created on the main looper, so it must run before the grid can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.facerelative)).getChildAt(0);
        press(chat, faces.getChildAt(0), 50);
        press(chat, faces.getChildAt(1), 50);
        String second = ((ChatEmoji) faces.getItemAtPosition(1)).getCharacter();
        // The first face is expected to insert the fixed code shown, followed by the second face's
        // own character.
        assertEquals("[smile]" + second, ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
        chat.findViewById(R.id.btn_send).performClick();

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View talk = chat.findViewById(R.id.btn_presstospeak);
        // the second recording ends before the first upload is answered
        String earlier = record(chat, talk, 1100), later = record(chat, talk, 2600);
        waitFor("the voice messages", () -> voices(chat).size() == 2);
        List<ChatMessage> voices = voices(chat);
        // Upload answers may arrive in either order; sorting by file path restores recording
        // order.
        voices.sort(Comparator.comparing(ChatMessage::getFilePath)); // the files are named by their start time
        assertEquals(earlier, voices.get(0).getFilePath());
        assertEquals(later, voices.get(1).getFilePath());
        // The 1.1 s and 2.6 s presses must give ordered durations.
        assertTrue(voices.get(0).getDuration() < voices.get(1).getDuration());
        ChatMessage voice = voices.get(0);
        assertTrue(voice.getVoiceUrl(), voice.getVoiceUrl().contains("/files/"));

        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.tv_take_pic).performClick();
        // The camera intent is taken from those started for a result, and the screen reads the
        // picture back from its output path.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());
        waitFor("the picture message", () -> lastMessage(chat).getMsgtype() == MessageType.IMAGE_MSG);
        ChatMessage picture = lastMessage(chat);
        drainSends();
        switchUser();

        MainActivity mainB = login(b, PW);
        mainB.findViewById(R.id.rb_message).performClick();
        startIm();
        // A sent four messages: one text, two voices and one picture.
        waitFor("A's four messages", () -> SQLiteDBService.getInstence().getChatMessageByUserjId(uidA + "@ai", -1).size() == 4);
        waitFor("A's conversation", () -> row(mainB, uidA) != null);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects every player created from here on; the last one belongs to the tap
        // on a voice row.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (ChatMessage sent : voices) { // a clip on a slow network: ready 2 s after it is asked for
            // Gives each clip a 5000 ms length and a 2000 ms preparation delay on the main looper,
            // so playback cannot start at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getVoiceUrl()), new ShadowMediaPlayer.MediaInfo(5000, 2000));
        }
        row(mainB, uidA).performClick();
        // The activity is built through a controller so it can be paused, stopped and destroyed
        // later to check the player's end.
        ActivityController<ChatActivity> screenB = Robolectric.buildActivity(ChatActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        ChatActivity chatB = screenB.get();
        ListView list = (ListView) chatB.findViewById(R.id.chartListView);
        ChatAdapter rows = (ChatAdapter) list.getAdapter();
        int seen = 0, text = -1, voiceRow = -1, image = -1;
        View v = null;
        for (int i = 0; i < rows.getCount(); i++) {
            ChatMessage m = rows.getItem(i);
            // Each row is drawn into the previous row's view, so stale views must be reset by
            // every bind; the hint row is the first item.
            v = rows.getView(i, v, list); // each row reuses the one before, the chat's hint on top first
            if (m.getMsgtype() != MessageType.ESCAPCHEAT) {
                assertEquals(View.GONE, v.findViewById(R.id.ll_center).getVisibility());
            }
            if (m.getMsgtype() == MessageType.TEXT_MSG) {
                Spanned words = (Spanned) ((TextView) v.findViewById(R.id.message_left)).getText();
                // The text that was sent holds two emoji, and each must be drawn as an ImageSpan.
                assertEquals(2, words.getSpans(0, words.length(), ImageSpan.class).length);
                text = i;
                seen++;
            } else if (m.getMsgtype() == MessageType.Voice_MSG) {
                // Matches the row to the sent voice by URL, since the rows may be in either order.
                ChatMessage sent = m.getVoiceUrl().equals(voice.getVoiceUrl()) ? voice : voices.get(1);
                assertEquals(sent.getVoiceUrl(), m.getVoiceUrl());
                assertEquals(View.VISIBLE, v.findViewById(R.id.ll_voice_left).getVisibility());
                // The duration label is the duration followed by the literal "'s".
                assertEquals(sent.getDuration() + "'s", ((TextView) v.findViewById(R.id.tv_voice_left)).getText().toString());
                voiceRow = i;
                seen++;
            } else if (m.getMsgtype() == MessageType.IMAGE_MSG) {
                assertEquals(picture.getImageUrl(), m.getImageUrl());
                assertEquals(View.VISIBLE, v.findViewById(R.id.iv_pic_left).getVisibility());
                image = i;
                seen++;
            }
        }
        assertEquals(4, seen);

        // the text row drawn in the picture's row opens nothing; a long press on the picture only opens the menu
        shadowOf(app()).clearNextStartedActivities(); // what A's picture pick started is still listed
        // Binds the text message onto the picture row's view; a click must start nothing, so the
        // picture's click action must not survive the rebind.
        rows.getView(text, rows.getView(image, null, list), list).findViewById(R.id.rl_left).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible row, so the position is shifted by
        // getFirstVisiblePosition; the 1000 ms hold makes this a long press.
        press(chatB, list.getChildAt(image - list.getFirstVisiblePosition()).findViewById(R.id.rl_left), 1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull("a long press opens no picture", shadowOf(app()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // a tap on the voice returns while the clip gets ready; leaving the chat ends the player
        rows.getView(voiceRow, null, list).findViewById(R.id.rl_left).performClick();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The tap returns with the player still preparing, because the clip takes 2000 ms to get
        // ready.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        screenB.pause().stop().destroy();
        // Destroying the chat screen must release the player, taking it to END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** J21: a conversation opens from the Messages list, and one can be deleted there. */
    @Test
    public void conversationListOpensAndDeletesConversations() throws IOException {
        // D, E and F exist only on the server; the device user registers after them and stays
        // logged in.
        String d = newUser("13950000031", null), e = newUser("13950000032", null), f = newUser("13950000034", null);
        MainActivity main = register("13950000033", PW);
        String me = uid();
        main.findViewById(R.id.rb_message).performClick();
        startIm();
        new ImPeer("13950000031").chat(me, "d1", "来自D");
        new ImPeer("13950000032").chat(me, "e1", "来自E");
        waitFor("both conversations", () -> "来自D".equals(rowText(main, d)) && "来自E".equals(rowText(main, e)));

        // The unread count shows one message from D.
        assertEquals("1", ((TextView) row(main, d).findViewById(R.id.tv_messagenumble)).getText().toString());
        SQLiteDBService db = SQLiteDBService.getInstence();
        Calendar noon = Calendar.getInstance();
        // One day back at 12:00 falls on yesterday whatever the current time, so the chat must
        // show the yesterday label.
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        db.setChatMessageDateByMessageId(db.getChatMessageByUserjId(d + "@ai", -1).get(0).getMessageId(), "" + noon.getTimeInMillis());
        row(main, d).performClick();
        ChatActivity chat = startNext(ChatActivity.class);
        assertEquals("来自D", lastMessage(chat).getMessage());
        ListView lines = (ListView) chat.findViewById(R.id.chartListView);
        View said = lines.getAdapter().getView(lines.getCount() - 1, null, lines);
        assertEquals("a message of yesterday", "昨天", ((TextView) said.findViewById(R.id.date_left)).getText().toString());
        chat.finish();
        leaveAndComeBack(main);
        // Once the chat has been opened and left, the unread badge becomes INVISIBLE rather than
        // showing zero.
        assertEquals(View.INVISIBLE, row(main, d).findViewById(R.id.tv_messagenumble).getVisibility());

        // A long press needs the row as it sits in the list, so shownRow is used instead of row.
        press(main, shownRow(main, e), 1000);
        assertNull("a long press opens no chat", shadowOf(app()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertNull(row(main, e));
        assertNotNull(row(main, d));
        // Deleting the conversation also deletes E's stored messages, while D's row stays.
        assertTrue(SQLiteDBService.getInstence().getChatMessageByUserjId(e + "@ai", -1).isEmpty());

        // a group's conversation is deleted the same way
        saveGroupConversation(db, "g21", new ChatMessage());
        leaveAndComeBack(main);
        press(main, shownRow(main, null), 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertNull(db.getSMessageByGroupId("g21"));

        // a lottery notice leaves the IM link up; a new sender whose profile can't be fetched
        // (this device's HTTP session has ended) still gets the conversation
        post("users/logout");
        ImPeer peerF = new ImPeer("13950000034");
        // A lottery message arrives first and must not bring the IM link down before F's chat
        // arrives.
        peerF.send("<message type='lottery' to='" + me + "@ai' id='l1'><lottery win='1' title='t' desc='d'/></message>");
        peerF.chat(me, "f1", "来自F");
        waitFor("F's conversation", () -> "来自F".equals(rowText(main, f)));
    }

    /** J22: logging in elsewhere ends this device's session; it is told and goes back to the login page. */
    @Test
    public void secondLoginElsewhereEndsTheFirstSession() throws Exception {
        String k = "13950000041";
        MainActivity main = register(k, PW);
        startIm();
        // Logging in the same account from another session makes the server end this device's IM
        // session.
        ImPeer elsewhere = new ImPeer(k);
        waitFor("the kick", () -> !MyApplication.getApplication().isLogined());
        assertEquals("账号已在其他设备登录", lastToast());
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
        // past the app's 10 s re-login delay, the other device still holds the account
        long end = System.currentTimeMillis() + 12000;
        // Runs the main looper every 50 ms for 12 seconds of wall-clock time, so any delayed
        // re-login task would get to run.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(XmppMSGManager.getInstence().isLogined());
        // The other session must still be connected, so this device did not log in again and push
        // it out.
        assertFalse(elsewhere.ended);
    }

    /**
     * A refused IM login reports idle once (one re-login, not two); a kick reports the conflict before idle;
     * clearing a login still under way ends its connection.
     */
    @Test
    public void imRefusalReportsIdleOnceAndAKickReportsTheConflictFirst() throws IOException {
        String r = "13950000051";
        register(r, PW);
        // Events are recorded from here on, before the refused login, so every IDLE report is
        // counted.
        List<String> events = recordImEvents();
        String token = PreferenceUtils.getPrefString(app(), "token", "");
        // A token the IM server refuses makes the IM login fail authentication.
        PreferenceUtils.setPrefString(app(), "token", "stale");
        LoginUtils.getInstance(app()).loginXmpp();
        waitFor("the refusal", () -> events.contains("XmppAuthFailedEvent"));
        long end = System.currentTimeMillis() + 1500;
        // Runs the main looper for 1.5 s of wall-clock time so that any second IDLE report would
        // arrive before the count.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, Collections.frequency(events, "IDLE"));

        events.clear();
        PreferenceUtils.setPrefString(app(), "token", token);
        LoginUtils.getInstance(app()).loginXmpp();
        waitFor("the IM login", () -> XmppMSGManager.getInstence().isLogined());
        // A second session for the same account kicks this device's session.
        new ImPeer(r);
        waitFor("the kick", () -> events.contains("IDLE") && events.contains("beiTi"));
        // The conflict must be reported before the change to idle.
        assertTrue(events.toString(), events.indexOf("beiTi") < events.indexOf("IDLE"));

        // clearing the IM session while the server has not answered the login yet ends that connection
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName(HttpUrls.BaseImUrl))) {
            XmppData data = new XmppData(HttpUrls.BaseImUrl, "" + slow.getLocalPort(), "ai", 50);
            data.setDevInfo(new DeviceInfo());
            XmppMSGManager.getInstence().xmppLogin(app(), data);
            Socket s = slow.accept();
            // If clear did not end the connection, a read would block; after 5 s it throws and
            // fails the test.
            s.setSoTimeout(5000);
            XmppMSGManager.getInstence().clear();
            // Reads until end of stream; reaching -1 shows that clear closed the connection while
            // the login was still waiting.
            while (s.getInputStream().read() >= 0) {
                // the stream header, then the end of the stream
            }
        }
    }

    /** The chat store: the read flag comes back, and its SQL names the columns its tables have. */
    @Test
    public void chatStoreKeepsTheReadFlagAndMatchesItsTables() {
        // Starts the store fresh and scopes it to one user id, independent of any login.
        SQLiteDBService.clear();
        SQLiteDBService.initLoginUserId("9061");
        SQLiteDBService db = SQLiteDBService.getInstence();
        UserBean peer = new UserBean();
        peer.setUid("9062");
        peer.setNick("Peer");
        // The readed flag is set after construction; it must come back from both the message query
        // and the newest-message query.
        ChatMessage msg = new ChatMessage("9062@ai", "9061@ai", "hi", new Date(), MessageType.TEXT_MSG, "", null, false, true);
        msg.setMessageId("m1");
        msg.setUid("9062");
        msg.setReaded(true);
        db.saveChatMessage(msg, peer);
        ChatMessage back = db.getChatMessageByUserjId("9062@ai", -1).get(0);
        assertTrue(back.isReaded());
        assertFalse(back.isDelivered());
        assertTrue(db.getChatMessageTheNew("9062@ai").isReaded());

        // Dates are passed as a string of epoch milliseconds; "5" must read back as 5.
        db.setChatMessageDateByMessageId("m1", "5");
        assertEquals(5, db.getChatMessageTheNew("9062@ai").getDateTimelong());
        db.saveUserBean(peer);
        peer.setNick("Renamed");
        db.updateUserBean(peer);
        assertEquals("Renamed", db.getUserBeanByUseruId("9062").getNick());
        // Group members saved after the rename must keep the new nick.
        db.saveGroupMemberList("g1", new ArrayList<>(Collections.singletonList(peer)));
        assertEquals("Renamed", db.getGroupMemberList("g1").get(0).getNick());
        db.deleteChatMessageByUserId("9062");
        assertTrue(db.getChatMessageByUserjId("9062@ai", -1).isEmpty());

        // One group notice and one personal notice, so each type query returns a single row whose
        // group flag can be checked.
        Notify toGroup = new Notify(), toMe = new Notify();
        toGroup.setId("n1");
        toGroup.setGroupNotify(true);
        toMe.setId("n2");
        db.saveNotify(toGroup);
        db.saveNotify(toMe);
        assertTrue(db.getNotifyByNotifyId("n1").isGroupNotify());
        assertTrue(db.getNotifyAllGroupType().get(0).isGroupNotify());
        assertFalse(db.getNotifyAllPersonalType().get(0).isGroupNotify());
        saveGroupConversation(db, "g1", msg);
        assertEquals("读书会", db.getSMessageByGroupId("g1").getGroup().getName());
    }

    /** The conversation list's date label: time today, "昨天" yesterday, the date when older than a week. */
    @Test
    public void conversationDateLabels() {
        Calendar c = Calendar.getInstance();
        // A time today is shown as hours and minutes.
        assertEquals(new SimpleDateFormat("HH:mm").format(c.getTime()), SimpleMessageAdapter.getChatDateString(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        // 00:01 yesterday is almost the earliest time that still counts as yesterday.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 1);
        assertEquals("昨天", SimpleMessageAdapter.getChatDateString(c.getTimeInMillis()));
        // The same time a year earlier is more than a week old and is shown as a full date.
        c.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), SimpleMessageAdapter.getChatDateString(c.getTimeInMillis()));
    }

    // ------------------------------------------------------------------ helpers

    private static String uid() {
        return MyApplication.getApplication().getUid();
    }

    /** Registers an account through the app, runs what it should do while logged in, logs out; its uid. */
    private static String newUser(String phone, Runnable whileLoggedIn) {
        // register leaves this account logged in, so the callback's posts run as this user; the
        // account is logged out before returning.
        register(phone, PW);
        String uid = uid();
        if (whileLoggedIn != null) {
            whileLoggedIn.run();
        }
        MyApplication.getApplication().cleanLoginMsg(app());
        return uid;
    }

    /**
     * Starts the IM service as MainActivity asks; the system's connectivity broadcast makes it log in
     * (over HTTP first, which brings a new token, then to the IM server).
     */
    private void startIm() {
        // The token before starting is kept; a different token afterwards shows the HTTP login ran
        // before the IM login.
        String token = PreferenceUtils.getPrefString(app(), "token", "");
        im = Robolectric.buildService(XmppService.class).create().startCommand(0, 0);
        // The service logs in only when it sees this connectivity broadcast.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the IM login", () -> XmppMSGManager.getInstence().isLogined()
                && !token.equals(PreferenceUtils.getPrefString(app(), "token", "")));
    }

    /** Stops the IM service and logs the IM session off, as logging out does. */
    private void stopIm() {
        if (im != null) {
            im.destroy();
            im = null;
        }
        // Runs even when no service was started, so an IM session started another way is also
        // ended.
        XmppMSGManager.getInstence().clear();
    }

    private void switchUser() {
        // The IM session must end before the login is cleared, so that it stops while still
        // holding the old user.
        stopIm();
        MyApplication.getApplication().cleanLoginMsg(app());
    }

    /** Waits until the chat screen's queued sends have been handed to the IM connection. */
    private static void drainSends() {
        AtomicBoolean done = new AtomicBoolean();
        // The marker is queued behind the chat screen's sends; this relies on the pool running
        // tasks in the order they were queued.
        com.and.base.util.ThreadUtils.getInstance().excute(() -> done.set(true));
        waitFor("queued sends", done::get);
    }

    /** users/login through the app's HttpUtils, as another device would: uid and token. */
    private static UserBean httpLogin(String phone) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("username", phone));
        // The server expects the lowercase hex MD5 of the password.
        params.add(new Param("passwd", MD5Util.getMd5String(PW).toLowerCase()));
        AtomicReference<UserBean> me = new AtomicReference<>();
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/login", CommonHttpParams.getLoginSortParams(params),
                new ResultCallback<ResultBean<UserBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // An HTTP error fails the test at once instead of letting the wait below
                        // time out.
                        fail("users/login: " + e);
                    }

                    @Override
                    public void onResponse(ResultBean<UserBean> response) {
                        me.set(response.getData());
                    }
                });
        // If the response carries no data, this waits until waitFor gives up.
        waitFor("users/login", () -> me.get() != null);
        return me.get();
    }

    private static Adapter adapterOf(ListView list) {
        Adapter adapter = list.getAdapter();
        // Returns the wrapped adapter so counts and items exclude header and footer rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The Messages page's row for the conversation with this user, drawn as the list draws it. */
    private static View row(MainActivity main, String uid) {
        ListView list = (ListView) main.findViewById(R.id.lv_message);
        Adapter adapter = list.getAdapter();
        // The adapter is null until the Messages page sets it, and the loop then finds nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Matches on the peer's uid; the uid argument must not be null, so group rows are
            // reached through shownRow.
            if (uid.equals(((SimpleMessage) adapter.getItem(i)).getUserTo().getUid())) {
                // A fresh view not attached to the list, fit for reading text and visibility, not
                // for touch.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /** The row the list shows on screen, for a long press (which needs the row in its list); a null uid: a group's. */
    private static View shownRow(MainActivity main, String uid) {
        // Lets the list lay out pending changes so its children match the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_message);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Child i shows the item at the first visible position plus i.
            SimpleMessage item = (SimpleMessage) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // Objects.equals lets a null uid match a group row whose user has no uid.
            if (Objects.equals(uid, item.getUserTo().getUid())) {
                return child;
            }
        }
        throw new AssertionError("no row shown for " + uid);
    }

    private static String rowText(MainActivity main, String uid) {
        View row = row(main, uid);
        // Null when there is no row, which keeps the equality checks in waitFor false until the
        // row appears.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_message)).getText().toString();
    }

    /** A finger on the middle of a view that is shown in this screen, held for so long, then lifted. */
    private static void press(Activity screen, View v, long millis) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The event is placed at the view's middle in window coordinates, since it is dispatched
        // to the whole screen.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold runs on the main looper's clock, so long-press timers fire when the hold is
        // long enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 500 ms lets the handlers of the lift run, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Holds the talk button for so long and lifts the finger, without running the main looper, and
     * writes what Robolectric's MediaRecorder (which records nothing) would have recorded; the
     * recording's path.
     */
    private static String record(ChatActivity chat, View talk, long millis) throws Exception {
        int[] at = new int[2];
        talk.getLocationInWindow(at);
        // A quarter of the way across, not the middle; the vertical position is the middle.
        float x = at[0] + talk.getWidth() / 4f, y = at[1] + talk.getHeight() / 2f;
        File dir = new File(FileCacheUtil.getInstance().getVoiceCacheDir());
        // Counts the .amr files first, so the new recording's file can be told apart.
        int before = dir.exists() ? dir.listFiles((d, n) -> n.endsWith(".amr")).length : 0;
        long down = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        File[] recorded = dir.listFiles((d, n) -> n.endsWith(".amr"));
        // The press must create exactly one file.
        assertEquals(before + 1, recorded.length);
        // File names are ordered by recording start, so the largest name is the one just made.
        File made = Collections.max(Arrays.asList(recorded), Comparator.comparing(File::getName));
        // Gives the file AMR header bytes and some content, because the recorder writes nothing.
        Files.write(made.toPath(), "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII));
        // Real sleep instead of looper time, so the recording's length is taken from elapsed
        // wall-clock time.
        Thread.sleep(millis);
        chat.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return made.getAbsolutePath();
    }

    /** Stores the conversation row of the book club group with this id. */
    private static void saveGroupConversation(SQLiteDBService db, String groupId, ChatMessage last) {
        SimpleMessage club = new SimpleMessage();
        club.setType(SimpleMessageType.GROUPMESSAGE);
        // A user with no uid marks this as a group's row; shownRow finds it with a null uid.
        club.setUserTo(new XmppUser());
        club.setGroup(new Group(null, null, groupId, "读书会"));
        club.setLastMessage(last);
        db.saveSMessage(club);
    }

    private static List<ChatMessage> voices(ChatActivity chat) {
        ChatAdapter adapter = (ChatAdapter) ((ListView) chat.findViewById(R.id.chartListView)).getAdapter();
        List<ChatMessage> voices = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Keeps the voice messages in list order.
            if (adapter.getItem(i).getMsgtype() == MessageType.Voice_MSG) {
                voices.add(adapter.getItem(i));
            }
        }
        return voices;
    }

    private static ChatMessage lastMessage(ChatActivity chat) {
        ChatAdapter adapter = (ChatAdapter) ((ListView) chat.findViewById(R.id.chartListView)).getAdapter();
        // The newest message is the last item in the list.
        return adapter.getItem(adapter.getCount() - 1);
    }

    private static boolean notified(String text) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only the main text of each posted notification is searched.
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (t != null && t.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Registers a listener that writes down the IM events it is told (a change to idle as "IDLE"). */
    private List<String> recordImEvents() {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy answers every listener method, so the recorder needs no knowledge of how
        // many callbacks the interface has.
        recorder = (IXmppNotify) Proxy.newProxyInstance(IXmppNotify.class.getClassLoader(), new Class<?>[]{IXmppNotify.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "XmppIsCallbackEnable":
                            // true makes the manager deliver events to this listener.
                            return true;
                        case "equals":
                            // Identity equality and hash let the manager find this listener again
                            // when it is unregistered.
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "recorder";
                        case "XmppConnectStateChangedEvent":
                            // Only the change to idle is named; every other state is recorded as
                            // "state".
                            events.add(args[0] == XmppConnectionState.XMPP_STATE_IDLE ? "IDLE" : "state");
                            return null;
                        default:
                            // Other events are recorded by method name, such as the authentication
                            // failure and the kick.
                            events.add(method.getName());
                            return null;
                    }
                });
        XmppEventNotifyManager.getInstence().registerListener(recorder);
        return events;
    }

    /** The other device: a bare IM session in the stand-in's wire format (stream, then auth with uid and token). */
    private static class ImPeer {
        private final OutputStream out;
        /**
         * StringBuffer is synchronized, because the reader thread appends to it while the test
         * thread searches it.
         */
        private final StringBuffer in = new StringBuffer();
        /**
         * Set by the reader thread when the server closes the stream; volatile so the test thread
         * sees it.
         */
        private volatile boolean ended;

        ImPeer(String phone) throws IOException {
            // The uid and token come from an HTTP login, which also replaces this account's
            // earlier token on the server.
            UserBean me = httpLogin(phone);
            Socket socket = new Socket(HttpUrls.BaseImUrl, Integer.parseInt(HttpUrls.IMPort));
            out = socket.getOutputStream();
            Thread reader = new Thread(() -> {
                try (Reader r = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                    for (int c; (c = r.read()) >= 0; ) {
                        in.append((char) c);
                    }
                } catch (IOException ignored) {
                    // the stream is over
                }
                ended = true;
            });
            // A daemon thread, so a peer left open does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            // The stream header and the auth go out in one write; the server answers with a
            // success element.
            send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='ai' version='1.0'>"
                    + "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'><uid>" + me.getUid() + "</uid><token>"
                    + me.getToken() + "</token><resource>test</resource></auth>");
            waitFor("the peer's IM login", () -> got("<success"));
        }

        void send(String xml) throws IOException {
            // Flushed at once, so each element reaches the server before the caller waits for a
            // reply.
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void chat(String toUid, String id, String body) throws IOException {
            // The id is used both as the message attribute and as the messageid element.
            send("<message type='chat' to='" + toUid + "@ai' id='" + id + "'><messageid>" + id + "</messageid><body>"
                    + body + "</body></message>");
        }

        boolean got(String text) {
            // Searches everything received since the peer connected; nothing is ever removed, so
            // an old match still counts.
            return in.toString().contains(text);
        }

        /** Ends the stream and waits until the server has let the session go. */
        void close() throws IOException {
            send("</stream:stream>");
            // Returns only after the reader sees the stream end, so the server has already taken B
            // offline before anything else is sent.
            waitFor("the server to end the peer's stream", () -> ended);
        }
    }
}
