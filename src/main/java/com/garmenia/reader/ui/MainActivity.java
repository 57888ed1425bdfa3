/*
 * Hosts the app's four tabs, keeps the message and mine panels current, and sends the user back to
 * login when another device takes the account. onCreate wires the views, registers for EventBus
 * events and the forced-logout broadcast, and starts XmppService; onDestroy undoes those
 * registrations. Tab changes arrive from the RadioGroup at showTab, which toggles the three
 * content areas and swaps fragments through showFragment, tracked by current. Subscribers without
 * a thread mode run on the posting thread, so the two bean handlers hop to the UI thread.
 */
package com.garmenia.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.receiver.BroadcastUtils;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.ui.BaseCommonFragmentActivity;
import com.garmenia.reader.abase.utils.CheckUpdateUtil;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.adapter.MineListAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.event.EventMessageRedNum;
import com.garmenia.reader.service.XmppService;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.chat.SimpleMessageAdapter;
import com.garmenia.reader.ui.main.BookClubFragment;
import com.garmenia.reader.ui.main.HomeFragment;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main screen with four tabs: home and book club (fragments, shown and hidden so that both keep
 * their state), messages (conversations and the request entry) and mine.
 */
public class MainActivity extends BaseCommonFragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so
     * destroying an older instance never clears a newer one.
     */
    public static MainActivity instance;
    private HomeFragment homeFragment = new HomeFragment();
    /**
     * Created the first time its tab is chosen.
     */
    private BookClubFragment bookClubFragment;
    /**
     * The fragment now shown in the container; showFragment hides it before showing the next one.
     */
    private BaseCommonFragment current = homeFragment;
    private View fl_container, ll_message, ll_mine, tv_req_red_point;
    private ListView lv_message;
    private CircleImageView iv_avatar;
    private TextView tv_nick, tv_signature;
    private MineListAdapter mineListAdapter;

    /**
     * Stored login data is cleared and the chat service stopped before the login screen starts.
     * CLEAR_TOP brings an existing login screen forward by removing screens above it, and finish
     * closes this one in any case.
     */
    private BroadcastReceiver beitiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.toasts(context, "账号已在其他设备登录");
            MyApplication.getApplication().cleanLoginMsg(context);
            stopService(new Intent(context, XmppService.class));
            Intent login = new Intent(context, LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(false);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        fl_container = findViewById(R.id.fl_main_container);
        ll_message = findViewById(R.id.ll_message);
        ll_mine = findViewById(R.id.ll_mine);
        tv_req_red_point = findViewById(R.id.tv_req_red_point);
        lv_message = (ListView) findViewById(R.id.lv_message);
        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        findViewById(R.id.rl_request_notice).setOnClickListener(this);
        findViewById(R.id.rl_mine_head).setOnClickListener(this);
        findViewById(R.id.tv_settings).setOnClickListener(this);
        mineListAdapter = new MineListAdapter(this, Arrays.asList("我的书籍", "使用帮助", "联系客服", "退出登录"));
        ((ListView) findViewById(R.id.lv_mine)).setAdapter(mineListAdapter);
        ((RadioGroup) findViewById(R.id.rg_main)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        EventBus.getDefault().register(this);
        // Matched by unregisterReceiver in onDestroy.
        registerReceiver(beitiReceiver, new IntentFilter(BroadcastUtils.ACTION_BEITI));
        startService(new Intent(this, XmppService.class));
        new CheckUpdateUtil(this).checkUpdate();
        // Sets the request dot from the stored count at start, before any event arrives.
        refreshRedPoint();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from a chat: its messages are read now
        if (ll_message.getVisibility() == View.VISIBLE) {
            refreshMessages();
        }
    }

    private void showTab(int checkedId) {
        // Home and book club share the fragment container, while messages and mine are plain
        // panels, so exactly one area is visible for each checked id.
        fl_container.setVisibility(checkedId == R.id.rb_home || checkedId == R.id.rb_bookclub ? View.VISIBLE : View.GONE);
        ll_message.setVisibility(checkedId == R.id.rb_message ? View.VISIBLE : View.GONE);
        ll_mine.setVisibility(checkedId == R.id.rb_mine ? View.VISIBLE : View.GONE);
        if (checkedId == R.id.rb_home) {
            showFragment(homeFragment);
        } else if (checkedId == R.id.rb_bookclub) {
            if (bookClubFragment == null) {
                bookClubFragment = new BookClubFragment();
            }
            showFragment(bookClubFragment);
        } else if (checkedId == R.id.rb_message) {
            // Messages and mine are reloaded each time their tab is chosen, not only when events
            // arrive.
            refreshMessages();
        } else if (checkedId == R.id.rb_mine) {
            refreshMine();
        }
    }

    private void showFragment(BaseCommonFragment to) {
        // The current fragment is always hidden first; if to is the current one, hide and show in
        // the same transaction leave it visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(current);
        // A fragment is added only once and later just shown, so its views and state survive tab
        // switches.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(getFragContainerId(), to);
        }
        transaction.commit();
        // current changes at once, although a committed transaction runs later on the main thread.
        current = to;
    }

    private void refreshMessages() {
        // getSMessageList gives null when there is no conversation yet
        List<SimpleMessage> list = SQLiteDBService.getInstence().getSMessageList();
        // A new adapter on every refresh, so the list shows the stored conversations as they are
        // at the time of the call.
        lv_message.setAdapter(new SimpleMessageAdapter(this, list != null ? list : new ArrayList<SimpleMessage>()));
    }

    private void refreshMine() {
        UserBean userBean = MyApplication.getApplication().getUserBean();
        // Reads the logged-in user held by the application; the avatar is drawn with the shared
        // avatar display options.
        ImageLoader.getInstance().displayImage(userBean.getSmall_avatar(), iv_avatar, ImageLoadOptions.getInstance().getAvatarOption());
        tv_nick.setText(userBean.getNick());
        tv_signature.setText(userBean.getSignature());
    }

    private void refreshRedPoint() {
        // The dot shows while the stored request count is above zero: 0 hides it, 3 shows it.
        tv_req_red_point.setVisibility(PreferenceUtils.getPrefInt(this, "req_notify_num", 0) > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void handleUIEvent(Message msg) {
        // Message events not listed here are ignored.
        switch (msg.what) {
            case EventEmun.UPDATA_AVATAR:
            case EventEmun.UPDATA_NICK:
            case EventEmun.UPDATA_SIGN:
                refreshMine();
                break;
            case EventEmun.UI_CLEAR_MESSAGE_EXCHNAGE_RED_POINT:
                refreshRedPoint();
                break;
            case EventEmun.UI_UPDATE_CONVATION:
                refreshMessages();
                break;
        }
    }

    @Subscribe
    public void onRequestNotify(PlazanotifyBean notify) {
        // Switches to the UI thread because the event may be posted from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshRedPoint();
            }
        });
    }

    @Subscribe
    public void onNewMessage(EventMessageRedNum event) {
        // Same thread switch as for requests; a new message reloads the conversation list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessages();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_request_notice:
                startActivity(new Intent(this, RequestNoticeActivity.class));
                break;
            case R.id.rl_mine_head:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.tv_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    @Override
    public BaseCommonFragment getDefaultFragment() {
        return homeFragment;
    }

    @Override
    public String getDefaultFragmentTag() {
        return null;
    }

    @Override
    public int getFragContainerId() {
        return R.id.fl_main_container;
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the bus, the receiver and the adapter are released.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(beitiReceiver);
        mineListAdapter.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
