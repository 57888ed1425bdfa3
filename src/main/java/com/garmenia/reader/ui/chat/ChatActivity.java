/*
 * A one-to-one chat screen with a single contact. It loads the stored conversation from SQLite
 * into mChatList and shows it in a ListView through ChatAdapter. It sends text, image and voice
 * messages over XMPP. Every outgoing message passes through sendChatMessage, which checks the
 * network and login state, and then through isSendChatMessage, which builds the packet, sends it
 * on a worker thread, appends a local ChatMessage and saves it. Photo and voice uploads finish in
 * callbacks that post to `handler`, whose cases call sendChatMessage with the returned URLs. Voice
 * recording is driven from dispatchTouchEvent through the `flag` state, and incoming messages
 * arrive through the iXmppNotify listener registered in onCreate.
 */
package com.garmenia.reader.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.Logger;
import com.and.base.util.NetUtil;
import com.and.base.util.ThreadUtils;
import com.and.base.util.ToastUtil;
import com.and.base.util.corp.CropHandler;
import com.and.base.util.corp.CropHelper;
import com.and.base.util.corp.CropParams;
import com.garmenia.cust.emoji.EmojiconEditText;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.FileUploadUtils;
import com.garmenia.reader.abase.utils.LoginUtils;
import com.garmenia.reader.abase.utils.PermissionUtils;
import com.garmenia.reader.abase.utils.voice.SoundMeter;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.PersonHomeActivity;
import com.garmenia.view.face.FaceRelativeLayout;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.pojo.LocalData;
import com.zhy.http.okhttp.Param;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Expects a UserBean under the "toChatBean" intent extra, read in onCreate. Several methods, among
 * them initChart, onResume and the new-message callback, call toChatBean directly, so the activity
 * must be started with that extra set, as IntentTo does.
 */
public class ChatActivity extends BaseCommonAcitivty {

	// 语音相关
	private LinearLayout del_re;
	private View rcChat_popup;// 语音布局
	private LinearLayout voice_rcd_hint_rcding,// 手指上滑,取消发送
			voice_rcd_hint_loading, voice_rcd_hint_tooshort;
	private ImageView img1, sc_img1, volume;

	private SoundMeter mSensor;
	/**
	 * Delay in milliseconds between amplitude reads. mPollTask reposts itself with this delay, so
	 * the volume icon changes about three times a second until stop removes the task.
	 */
	private static final int POLL_INTERVAL = 300;// 分贝检测频率

	// 聊天相关
	ImageButton btn_voice;// 开启语音聊天
	private ImageButton btn_keybord,// 开启键盘聊天
			btn_addface;// 表情键
	ImageButton btn_add;// 添加

	private TextView btn_presstospeak;// 说话
	private EmojiconEditText et_content;// 内容
	private LinearLayout rl_inputedit;
	private Button btn_send;
	private RelativeLayout rl_face;// 表情布局
	private FaceRelativeLayout facerelative;
	private RelativeLayout rl_expand;// 加号展开布局
	private TextView tv_take_pic, tv_camero, tv_card;// 拍照,相机,名片
	private LinearLayout ll_other;
	private View frag_rootview;

	private ListView chartListView;

	private InputMethodManager imm;// 软键盘管理

	private ChatAdapter mChatAdapter;// 聊天适配器
	/**
	 * The list the adapter shows, with the oldest row at the top. initChart replaces this instance
	 * on each reload. Sending, receiving, deleting and paging all change the same instance in
	 * place and then call notifyDataSetChanged.
	 */
	private List<ChatMessage> mChatList = new ArrayList<ChatMessage>();// 聊天数据
	private String userId = null;
	private UserBean userBean = null;// 登录用户

	private SwipeRefreshLayout refreshLayout;

	public UserBean toChatBean;// 聊天人的数据

	int come;

	private final String fileType_image = "image";
	private final String fileType_voice = "voice";
	private final String fileType_video = "video";

	// 对话框
	private Dialog optionDialog;
	private TextView copy;

	private TextView forward;
	private TextView delete;
	private TextView revoke;

	private CropParams mCropParams;

	/**
	 * Main-thread handler that turns upload results into outgoing messages. msg.what picks the
	 * media kind, msg.arg1 carries the MessageType as its int code, and msg.obj carries a map or a
	 * string with the URLs. It is created on the main thread, so code posted here may touch views
	 * and call sendChatMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 图片
					// The "small" and "large" keys are filled by photoUpload's onSuccess. They
					// become smallPicUrl and largePicUrl, and body and picture data stay null for
					// an image message.
					HashMap<String, Object> m = (HashMap<String, Object>) msg.obj;
					String small = (String) m.get("small");
					String large = (String) m.get("large");

					sendChatMessage(MessageType.getMessageType(msg.arg1), null, null, small,
							large, null, null, null, 0);

					break;

				case 2: // 语音

					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					// The local path and duration are those of the recording this upload carried.
					sendChatMessage(MessageType.getMessageType(msg.arg1), null, null, null, null,
							"" + map.get("message"), null, (String) map.get("filePath"),
							(Integer) map.get("duration"));

					break;

				case 3: // 视频

					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND); // 创建一个缩略图
					// OPTIONS_RECYCLE_INPUT frees the full-size frame as soon as the 100 by 100
					// copy has been made.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					try {
						// The quality value 100 has no effect here, because PNG compression is
						// lossless.
						base64_pic = BitmaptoString(bitmap, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}

					sendChatMessage(MessageType.getMessageType(msg.arg1), null, base64_pic,// 缩略图
							null, null, null, "" + msg.obj, videoPath, 0);
					break;
				default:
					break;
			}
		}
	};

	// 长按单条聊天信息有需要事件的菜单项
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


			// Only text, voice, image and video rows open the option dialog. Any other type, such
			// as the hint row, shows no dialog, but the press is still consumed because the method
			// returns true.
			final ChatMessage chatMessage = mChatAdapter.getItem(position);
			if (chatMessage.getMsgtype() == MessageType.TEXT_MSG  //文本信息才能复制
					|| chatMessage.getMsgtype() == MessageType.Voice_MSG
					|| chatMessage.getMsgtype() == MessageType.IMAGE_MSG  //图片／视频只能删除
					|| chatMessage.getMsgtype() == MessageType.VIDEO_MSG) {
				// Sets which dialog entries are visible. Copy appears only for text, and forward
				// is hidden for all four types. The row index is saved in postionitem for the
				// copy, delete and revoke handlers in click.
				switch (mChatList.get(position).getMsgtype()) {

					case TEXT_MSG:// 文本类型消息
						postionitem = position;
						copy.setVisibility(View.VISIBLE);
						forward.setVisibility(View.GONE);
						break;

					case Voice_MSG:
						postionitem = position;
						copy.setVisibility(View.GONE);
						forward.setVisibility(View.GONE);
						break;
					case IMAGE_MSG:

					case VIDEO_MSG:
						copy.setVisibility(View.GONE);
						forward.setVisibility(View.GONE);
						postionitem = position;
						break;
					default:
						break;
				}
				// 自己发送的消息在两分钟内可以撤销
				long currTime = System.currentTimeMillis();
				// Recall is allowed for two minutes on messages this user sent. A message sent
				// 119000 ms ago gives 119 and shows revoke. One sent 120000 ms ago gives 120 and
				// hides it. Received messages never show revoke.
				long msgTime = chatMessage.getDateTimelong();
				if (chatMessage.isSendMessage()) {
					if ((currTime - msgTime) / 1000 >= 120) {
						revoke.setVisibility(View.GONE);
					} else {
						revoke.setVisibility(View.VISIBLE);
					}
				} else {
					revoke.setVisibility(View.GONE);
				}
				optionDialog.show();
			}
			return true;
		}
	};
	/**
	 * Index into mChatList of the row that was last long-pressed. Copy, delete and revoke read it,
	 * so it has to point at that row while the dialog is open.
	 */
	public int postionitem;

	@Override
	protected void setStatusBar() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowToolBar(true);
		setContentView(R.layout.chat_layout);
		userBean = MyApplication.getApplication().getUserBean();
		// toChatBean must be read before initTitleView, which puts the contact's nick in the
		// toolbar, and before onResume, where initChart queries by its jid.
		toChatBean = (UserBean) getIntent().getSerializableExtra("toChatBean");
		mCropParams = new CropParams();
		initSelectDialog();
		setupView();
		intiVoice();
		initTitleView();
		initView();
		// Stays registered until finish or onDestroy. Until then, new messages from this contact
		// are appended to the visible list.
		XmppEventNotifyManager.getInstence().registerListener(iXmppNotify);
	}

	/** 参数：上下文，聊天对象 */
	public static void IntentTo(Context context, UserBean userBean) {
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing ChatActivity in the
		// task.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("toChatBean", userBean);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	/**
	 * Builds the long-press option dialog once. All four entries use this activity as their click
	 * listener, and the click switch handles them by view id.
	 */
	private void initSelectDialog() {

		View dialogview = getLayoutInflater().inflate(R.layout.chat_menu_for_text, null);
		optionDialog = DialogUtil.getCenterDialog(this, dialogview, false);
		optionDialog.setCancelable(true);
		optionDialog.setCanceledOnTouchOutside(true);


		copy = (TextView) dialogview.findViewById(R.id.copy);
		forward = (TextView) dialogview.findViewById(R.id.forward);
		delete = (TextView) dialogview.findViewById(R.id.delete);
		revoke = (TextView) dialogview.findViewById(R.id.revoke);
		copy.setOnClickListener(this);
		forward.setOnClickListener(this);
		delete.setOnClickListener(this);
		revoke.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.suggest, menu);
		// Renames the first item of the shared suggest menu for this screen. Selecting
		// R.id.menu_submit opens a choice between viewing the contact's profile and clearing the
		// history.
		menu.getItem(0).setTitle("设置");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_submit:
				DialogUtil.getTakeMenuDialog(this, "查看个人资料", "清除聊天记录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatActivity.this, PersonHomeActivity.class);
						// Integer.valueOf throws NumberFormatException if the contact's uid is not
						// a decimal string.
						intent.putExtra("user_id", Integer.valueOf(toChatBean.getUid()));
						startActivity(intent);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes every stored message with this contact and then reloads. The
						// store is now empty, so fewer than 20 rows come back and the list ends up
						// holding only the hint row.
						SQLiteDBService.getInstence().deleteChatByUserId(toChatBean.getJid());
						initChart();
					}
				}).show();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this contact's messages as read each time the screen comes to the front. It then
		// rebuilds the list from the store, so messages saved while the screen was hidden appear.
		SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
		initChart();
	}

	@Override
	protected void onDestroy() {
		if (toChatBean != null)
			SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
		XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
		// The adapter's voice player is released here as well as on each reload in initChart.
		if (mChatAdapter != null)
			mChatAdapter.releasePlayer();
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (toChatBean != null)
			SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
		// Unregistering in finish as well as in onDestroy stops message callbacks as soon as the
		// screen starts closing, before it is destroyed.
		XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
		super.finish();
	}

	/**
	 * 从数据库加载与对方的聊天记录到界面
	 */
	private void initChart() {
		// Without a uid the reload stops after a toast, and the previous list and adapter remain.
		userId = MyApplication.getApplication().getUid();
		if (userId == null || userId.equals("")) {
			showToast("请重新登录");
			return;
		}

		// -1 is passed where the pull-to-refresh code passes the id of the first row shown.
		List<ChatMessage> chatList = SQLiteDBService.getInstence().getChatMessageByUserjId(toChatBean.getJid(),  -1);
		mChatList = new ArrayList<ChatMessage>();
		for (ChatMessage msg : chatList) {
			if (msg.isSendMessage()) {
				msg.setUserBean(userBean);
				msg.setIsnet(true);
			} else {
				msg.setUserBean(toChatBean);
				msg.setIsnet(true);
			}
			// Each row is inserted at index 0, so mChatList holds the rows in the reverse of the
			// order the query returned them.
			mChatList.add(0, msg);
		}

		// With fewer than 20 rows, a hint row of type ESCAPCHEAT carrying the chat_hint text is
		// put at the top. It is skipped when the first row the query returned already has type
		// code 18 and the same text. An empty history, for example, yields a list holding only the
		// hint.
		if (chatList.size() < 20) {// 记录较少时，如果第一条不是提示消息就在顶部加上提示
			boolean isadd = true;
			if (chatList.size() > 0) {
				if (chatList.get(0) != null) {
					ChatMessage chatMessage = chatList.get(0);
					if (chatMessage.getMsgtype() != null) {
						if (MessageType.getTypeInt(chatMessage.getMsgtype()) == 18) {
							if (getResources().getString(R.string.chat_hint).equals(chatMessage.getMessage())) {
								isadd = false;
							}
						}
					}
				}
			}
			if (isadd) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setMsgtype(MessageType.ESCAPCHEAT);
				chatMessage.setMessage(getResources().getString(R.string.chat_hint));
				mChatList.add(0, chatMessage);
			}
		}

		// A new adapter is built on every reload because mChatList was replaced above, and the old
		// adapter would not see the new list; the old one's voice player is released.
		if (mChatAdapter != null)
			mChatAdapter.releasePlayer();
		mChatAdapter = new ChatAdapter(ChatActivity.this, mChatList,toChatBean);
		chartListView.setAdapter(mChatAdapter);

		// Selecting position getCount(), one past the last row, scrolls the list to the newest
		// message.
		chartListView.setSelection(mChatAdapter.getCount());
	}


	/**
	 * 编译界面
	 */
	private void setupView() {
		// Binds every input view and installs their listeners. setupView runs in onCreate, before
		// onResume calls initChart, which needs chartListView to be set.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setColorSchemeResources(R.color.colorAccent,
				R.color.colorAccent);
		// The user must pull 200 before a refresh fires.
		refreshLayout.setDistanceToTriggerSync(200);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

		refreshLayout.setOnClickListener(this);
		chartListView = (ListView) findViewById(R.id.chartListView);
		/** 隐藏软键盘 */
		chartListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				return false;
			}
		});


		chartListView.setSelector(getResources().getDrawable(R.mipmap.nullpic));// 点击后显示空样式
		chartListView.setDivider(getResources().getDrawable(R.color.transparent));// 设置分隔线
		chartListView.setDividerHeight(10);// 分隔线高度
		chartListView.setCacheColorHint(Color.TRANSPARENT);

		// Touching the list hides the keyboard and the plus panel. Returning false leaves
		// scrolling and row clicks to the list.
		chartListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				if (rl_expand.getVisibility() == RelativeLayout.VISIBLE) {
					rl_expand.setVisibility(RelativeLayout.GONE);
				}
				return false;
			}
		});

		/* 聊天 */
		btn_voice = (ImageButton) findViewById(R.id.btn_voice);
		btn_keybord = (ImageButton) findViewById(R.id.btn_keybord);
		btn_presstospeak = (TextView) findViewById(R.id.btn_presstospeak);

		btn_addface = (ImageButton) findViewById(R.id.btn_addface);
		btn_add = (ImageButton) findViewById(R.id.btn_add);
		et_content = (EmojiconEditText) findViewById(R.id.et_content);

		rl_inputedit = (LinearLayout) findViewById(R.id.rl_inputedit);
		rl_face = (RelativeLayout) findViewById(R.id.rl_face);

		rl_expand = (RelativeLayout) findViewById(R.id.rl_expand);
		rl_expand.setVisibility(RelativeLayout.GONE);

		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		// 拍照,相机,名片
		tv_take_pic = (TextView) findViewById(R.id.tv_take_pic);
		tv_camero = (TextView) findViewById(R.id.tv_camero);
		tv_card = (TextView) findViewById(R.id.tv_card);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_add.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		btn_keybord.setOnClickListener(this);
		btn_addface.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_camero.setOnClickListener(this);
		tv_take_pic.setOnClickListener(this);
		tv_card.setOnClickListener(this);

		/** 加一个全局监听 当键盘出现时,关闭显示表情加号等布局 */
		frag_rootview = findViewById(R.id.frag_rootview);
		frag_rootview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// On each layout pass, the root height minus this view's height estimates
						// the space the soft keyboard takes. Above 200 dp the keyboard counts as
						// shown and the plus panel is hidden. For example, a root of 1920 px and a
						// view of 1100 px give 820 px, which is more than 200 dp when that
						// converts to 600 px.
						int heightDiff = frag_rootview.getRootView().getHeight()
								- frag_rootview.getHeight();
						if (heightDiff > DensityUtil.dipToPixels(ChatActivity.this, 200)) {
							rl_expand.setVisibility(RelativeLayout.GONE);

						}
					}
				});
		facerelative = (FaceRelativeLayout) findViewById(R.id.facerelative);
		facerelative.setOnFaceSelectedListener(et_content);

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. Any non-empty text shows send and hides plus, and an
				// empty field does the reverse. Because isSendChatMessage clears the field,
				// sending brings the plus button back.
				if (!et_content.getText().toString().equals("")) {

					btn_send.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
				} else {
					btn_send.setVisibility(View.GONE);
					btn_add.setVisibility(View.VISIBLE);
				}
			}

		});

		// Returning false leaves the press unconsumed. The recording gesture is tracked in
		// dispatchTouchEvent, which sees the event before this view does.
		btn_presstospeak.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 下拉刷新
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// An empty list has no first id to page back from, so the spinner stops at once.
				if (mChatList.size() <= 0) {
					refreshLayout.setRefreshing(false);
					return;
				}

				// The query runs after a fixed 1 s delay on mHandler, which is the main thread.
				// Rows are read from the store on that same thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);

						//以第一条记录ID加载更早的消息
						List<ChatMessage> chatList = SQLiteDBService
								.getInstence().getChatMessageByUserjId(
										toChatBean.getJid(),
										mChatList.get(0).getId());

						if (chatList != null && chatList.size() > 0) {
							for (ChatMessage msg : chatList) {
								msg.setIsnet(true);
								if (msg.isSendMessage()) {
									msg.setUserBean(userBean);
								} else {
									msg.setUserBean(toChatBean);
								}
								// Each older row is inserted at index 0, so the fetched page lands
								// above what is already shown.
								mChatList.add(0, msg);
							}

							if (mChatAdapter == null) {
								mChatAdapter = new ChatAdapter(ChatActivity.this, mChatList, toChatBean);
								chartListView.setAdapter(mChatAdapter);

							} else {
								mChatAdapter.notifyDataSetChanged();
								// Keeps the view near its old place. With 10 older rows added,
								// position 9 is the last new row, directly above the previous
								// first row.
								chartListView.setSelection(chatList.size() - 1);
							}
						}
					}
				}, 1000);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes the plus panel. Only when the panel is hidden does it mark the
		// messages read and leave the screen.
		if (rl_expand.getVisibility() == RelativeLayout.VISIBLE) {
			rl_expand.setVisibility(RelativeLayout.GONE);
		} else {

			SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
			super.onBackPressed();
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			if (toChatBean != null)
				toolbar.setTitle(toChatBean.getNick());
		}
	}

	@Override
	protected void click(View view) {

		int id = view.getId();
		switch (id) {
			// 开启录音聊天
			case R.id.btn_voice:
				// Voice mode toggles only when recording permission is granted. btn_vocie records
				// the mode, and dispatchTouchEvent handles recording gestures only while it is
				// true.
				if (PermissionUtils.checkVoiceRecordPermission(this)) {
					if (!btn_vocie) {
						imm.hideSoftInputFromWindow(rl_expand.getWindowToken(), 0);
						//语音消息
						btn_presstospeak.setVisibility(View.VISIBLE);
						et_content.setVisibility(View.GONE);
						btn_voice.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
						rl_expand.setVisibility(View.GONE);
						btn_send.setVisibility(View.GONE);
						btn_add.setVisibility(View.VISIBLE);
						btn_vocie = true;
					} else {
						//文字消息
						imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
						// Leaving voice mode shows the keyboard and restores either send or plus
						// from the current text, as the text watcher does.
						btn_presstospeak.setVisibility(View.GONE);
						et_content.setVisibility(View.VISIBLE);
						btn_voice.setImageResource(R.drawable.chat_voice_icon);
						btn_vocie = false;

						if (!et_content.getText().toString().isEmpty()) {
							btn_add.setVisibility(View.GONE);
							btn_send.setVisibility(View.VISIBLE);
						} else {
							btn_send.setVisibility(View.GONE);
							btn_add.setVisibility(View.VISIBLE);
						}


					}
				} else {

					ToastUtil.toasts(ChatActivity.this, "请先允许访问麦克风录音权限");
				}
				break;

			// +号点击展开
			case R.id.btn_add:
				// Plus opens the panel on ll_other and hides the emoji grid, and the face button
				// does the opposite. Pressing the same button again while its page is open closes
				// the panel.
				rl_inputedit.setVisibility(View.VISIBLE);
				showaboutface_addmore(ll_other, rl_face);
				break;
			case R.id.btn_send:// 文本发送
				// The text is sent as typed. The send button is only visible when the field holds
				// text, and isSendChatMessage clears the field after listing the message.
				sendChatMessage(MessageType.TEXT_MSG, et_content.getText()
						.toString(), null, null, null, null, null, null, 0);
				break;
			case R.id.btn_addface:
				showaboutface_addmore(rl_face, ll_other);
				et_content.setVisibility(View.VISIBLE);
				btn_presstospeak.setVisibility(View.GONE);
				btn_voice.setImageResource(R.drawable.chat_voice_icon);
				// Opening the emoji page forces text mode. btn_vocie is reset so that recording
				// gestures stop being tracked.
				btn_vocie = false;
				break;


			case R.id.tv_take_pic:
				// 129 and 130 are request codes that come back to onActivityResult. That method
				// passes every result, together with cropHandler, to CropHelper.handleResult.
				CropHelper.clearCachedCropFile(mCropParams.uri);
				Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
				startActivityForResult(intent, 129);
				break;


			case R.id.tv_camero:
				if (PermissionUtils.checkCameraPermission(this)) {
					CropHelper.clearCachedCropFile(mCropParams.uri);
					Intent captureIntent = CropHelper.buildCaptureIntent(mCropParams.uri);
					startActivityForResult(captureIntent, 130);
				} else {
					ToastUtil.toasts(ChatActivity.this, "请先允许访问相机权限");
				}
				break;
			case R.id.copy:
				optionDialog.dismiss();
				// 得到剪贴板管理器
				ClipboardManager clipboard = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text of the long-pressed row. Only text rows show this entry.
				clipboard.setText(mChatList.get(postionitem).getMessage());
				break;
			case R.id.revoke:
				revokeMsg(postionitem);
				break;
			case R.id.delete:
				optionDialog.dismiss();
				// Deletes the row from the store by message id, then from the list at the same
				// index. postionitem must therefore still point at the pressed row.
				SQLiteDBService.getInstence().deleteChatMessageByMessageId(
						mChatList.get(postionitem).getMessageId());
				mChatList.remove(postionitem);
				mChatAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * Dismisses the dialog and runs the recall step for the selected row, then deletes the row
	 * from the store and the list as delete does. Any exception stops the remaining steps and is
	 * logged.
	 */
	public void revokeMsg(int position) {
		try {
			optionDialog.dismiss();
			revokeMsg(mChatList.get(postionitem));
			SQLiteDBService.getInstence().deleteChatMessageByMessageId(
					mChatList.get(postionitem).getMessageId());
			mChatList.remove(postionitem);
			mChatAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "撤销失败");
		}
	}

	/**
	 * Takes each message kind through one signature. Text sets body, images set both URLs, and
	 * voice sets the voice URL. filePath and duration describe the local media. Without a network,
	 * the message is still listed and stored with isnet false, and a toast is shown.
	 */
	private void sendChatMessage(final MessageType msg_type, final String body, final String base64_pic,
								 final String smallPicUrl, final String largePicUrl, final String voiceUrl, final String videoUrl, final String filePath, final int duration) {
		Logger.e(TAG, "XMPP Login status:" + XmppMSGManager.getInstence().isLogined());
		if (NetUtil.isNetworkAvailable(this)) {
			if (!XmppMSGManager.getInstence().isLogined()) {
				// When not logged in, a login is tried on a worker thread, followed by a fixed 2.5
				// s wait before checking. The message is then listed and stored on the main thread
				// either way, with isnet telling whether it went out online.
				ThreadUtils.getInstance().excute(new Runnable() {
					@Override
					public void run() {
						try {
							LoginUtils.getInstance(ChatActivity.this).login();
							Thread.sleep(2500);
							final boolean isnet = XmppMSGManager.getInstence().isLogined();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isSendChatMessage(msg_type, body, base64_pic, smallPicUrl,
											largePicUrl, voiceUrl, filePath, duration, isnet);
								}
							});
						} catch (Exception e) {
							// If the login or the wait throws, execution ends here. The message is
							// then neither listed nor stored.
							e.printStackTrace();
						}
					}
				});
			} else {
				isSendChatMessage(msg_type, body, base64_pic, smallPicUrl,
						largePicUrl, voiceUrl, filePath, duration, true);
			}
		} else {
			isSendChatMessage(msg_type, body, base64_pic, smallPicUrl,
					largePicUrl, voiceUrl, filePath, duration, false);
			showToast("没有网络,请检查网络连接!");
		}
	}

	/**
	 * Builds the XMPP packet and a matching local ChatMessage. Only the network send runs on a
	 * worker thread. The list, the input field and the store are updated on the calling thread,
	 * which must be the UI thread because views are touched.
	 */
	private void isSendChatMessage(MessageType msg_type, String body, String base64_pic,
								   String smallPicUrl, String largePicUrl, String voiceUrl, String filePath, int duration, boolean isnet) {
		final com.garmenia.xmpp.net.protocol.xmpp.packact.Message msg = new com.garmenia.xmpp.net.protocol.xmpp.packact.Message(userBean.getJid(),
				toChatBean.getJid());
		msg.setType(msg_type);
		msg.setBody(body);
		msg.setBob(base64_pic);
		msg.setSmallpicture(smallPicUrl);
		msg.setImageUrl(largePicUrl);
		msg.getMsgId();
		msg.setFromNick(userBean.getNick());
		msg.setVoiceUrl(voiceUrl);
		msg.setDuration(duration);
		// A fresh random UUID is the id a later recall refers to. It is copied into the local
		// ChatMessage below so it is stored with the row.
		msg.setMsgIdForRevoke(UUID.randomUUID().toString());


		// The send is queued whatever isnet says. The local sendSuccess flag takes the value of
		// isnet, not the outcome of this call.
		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				XmppMSGManager.getInstence().xmppSendChatMessage(msg);
			}
		});

		final ChatMessage chatMessage = new ChatMessage(
				msg.getFrom(), msg.getTo(), msg.getBody(),
				msg.getDate(), msg_type, filePath, base64_pic,
				true, isnet);
		chatMessage.setMessageId(msg.getMsgId());
		chatMessage.setSmallImageUrl(smallPicUrl);
		chatMessage.setImageUrl(largePicUrl);
		chatMessage.setVoiceUrl(voiceUrl);
		chatMessage.setDuration(duration);
		chatMessage.setUserBean(userBean);
		chatMessage.setMessageId(msg.getMsgId());
		chatMessage.setReaded(true);
		chatMessage.setMsgIdForRevoke(msg.getMsgIdForRevoke());
		chatMessage.setIsnet(isnet);
		chatMessage.setSendSuccess(isnet);

		// The row is shown before it is saved. Selecting getCount() scrolls to the new last row.
		mChatList.add(chatMessage);
		mChatAdapter.notifyDataSetChanged();
		chartListView.setSelection(mChatAdapter.getCount());
		et_content.setText("");
		btn_send.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		SQLiteDBService.getInstence().saveChatMessage(chatMessage, toChatBean);
	}


	/**
	 * Encodes the bitmap as PNG and then as Base64 with DEFAULT flags, which inserts line breaks
	 * every 76 characters.
	 */
	private String BitmaptoString(Bitmap bitmap, int bitmapQuality) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	private String base64_pic;
	private String videoPath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to CropHelper together with cropHandler. cropHandler's callbacks
		// then receive the picked or captured photo, a cancel or a failure.
		CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
	}

	private void revokeMsg(ChatMessage chatMessage) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("to", chatMessage.getTouser()));
		params.add(new Param("messageid", chatMessage.getMsgIdForRevoke()));

	}

	/**
	 * Scratch file shared by photoUpload and the voice gesture, each of which assigns it. The
	 * voice upload copies its path into a final local when it starts, so later reassignment does
	 * not change what that upload reports.
	 */
	private File file_test, file_test_video;


	private void disMissDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Runs on the thread started in onPhotoCropped. It posts the loading dialog, compresses the
	 * bitmap into temp_upload.jpg in the cache root, then posts the upload to the main handler. On
	 * success it sends what 1 with the small and large URLs back to `handler`, which sends the
	 * image message.
	 */
	private void photoUpload(final Bitmap photo) throws IOException {

		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog("上传中..");
			}
		});

		file_test = new File(FileCacheUtil.getInstance().getRootCacheDir() + "temp_upload.jpg");
		ImageTools.compressBmpToFile(photo, file_test);

		handler.post(new Runnable() {
			@Override
			public void run() {
				FileUploadUtils.getInstance().uploadAvatar(file_test.getAbsolutePath(), new FileUploadUtils.UpLoadListener() {
					@Override
					public void onFinish() {
						super.onFinish();
						ChatActivity.this.dismissLoadingDialog();
					}

					@Override
					public void onSuccess(String small, String large) {
						try {
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = MessageType.getTypeInt(MessageType.IMAGE_MSG);
							HashMap<String, Object> map = new HashMap<>();
							map.put("small", small);
							map.put("large", large);
							msg.obj = map;
							handler.sendMessage(msg);
							file_test.deleteOnExit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail() {
						super.onFail();
					}
				});
			}
		});


		// Recycled as soon as the work is posted. The upload is given the file path, not the
		// bitmap.
		if (photo != null) {
			photo.recycle();
		}
	}


	private CropHandler cropHandler = new CropHandler() {
		@Override
		public void onPhotoCropped(final Uri uri) {
			Logger.d(TAG, "Crop Uri in path: " + uri.getPath());
			// Decoding, compressing and posting the upload run on a new plain thread. A null
			// decode result skips the upload without any message to the user.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap photo = CropHelper.decodeUriAsBitmap(ChatActivity.this, uri);
						if (photo != null) {
							photoUpload(photo);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		@Override
		public void onCropCancel() {
			Logger.d(TAG, "Crop canceled!");

		}

		@Override
		public void onCropFailed(String message) {
			ToastUtil.toasts(getApplicationContext(), "获取照片失败");
		}

		@Override
		public CropParams getCropParams() {
			return mCropParams;
		}

		@Override
		public Activity getContext() {
			return ChatActivity.this;
		}
	};

	/**
	 * 初始化语音控件
	 */
	private void intiVoice() {
		// Binds the recording popup views and creates the SoundMeter that start and stop drive.
		del_re = (LinearLayout) findViewById(R.id.del_re);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		mSensor = new SoundMeter();
		volume = (ImageView) findViewById(R.id.volume);
	}

	/**
	 * True while the too-short hint is on screen. It stops the 300 ms task started on press from
	 * replacing that hint with the recording hint.
	 */
	private boolean isShosrt = false;// 是否显示过短
	private Handler mHandler = new Handler();
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the amplitude, maps it to a volume icon in updateDisplay and reposts itself every
	 * POLL_INTERVAL ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();// 获取分贝
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);// 每300毫秒进行一次分贝检测
		}
	};

	/**
	 * 关闭开启文字或语音聊天
	 */
	private boolean btn_vocie = false;
	/**
	 * 1 when idle and 2 while recording. A press starts recording only at 1 and a release finishes
	 * only at 2, so a second down or a stray up is ignored.
	 */
	private int flag = 1;

	/**
	 * While voice mode is on, this sees every touch before the child views do and runs
	 * press-and-hold recording. Every path except the too-short release still passes the event on
	 * to super.dispatchTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (btn_vocie) {
			// 初始化按钮坐标

			Logger.i("1");
			int[] location = new int[2]; // 定义获取控件坐标的数组
			btn_presstospeak.getLocationInWindow(location); // 获取在窗口内的坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];

			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				Logger.i("2");
				// A press counts as on the button when it lies below and to the right of the
				// button's top-left corner in window coordinates. Presses that also lie below and
				// to the right of the emoji or plus button's corner are passed on, so those
				// buttons keep working.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					Logger.i("3");
					int[] addface_location = new int[2]; // 定义获取控件坐标的数组
					btn_addface.getLocationInWindow(addface_location); // 获取在窗口内的坐标
					int btnface_Y = addface_location[1];
					int btnface_X = addface_location[0];

					int[] add_location = new int[2]; // 定义获取控件坐标的数组

					btn_add.getLocationInWindow(add_location); // 获取在窗口内的坐标
					int btnadd_Y = add_location[1];
					int btnadd_X = add_location[0];

					if (event.getY() > btnface_Y && event.getX() > btnface_X
							|| event.getY() > btnadd_Y && event.getX() > btnadd_X) {

						return super.dispatchTouchEvent(event);
					}

					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint gives way to the recording hint, unless the
					// too-short hint has already taken over.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);

					del_re.setVisibility(View.GONE);
					// The press time in milliseconds names the file, for example T.amr for a press
					// at time T, and is also the start of the duration.
					startVoiceT = System.currentTimeMillis();
					voiceName = startVoiceT + ".amr";
					file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);

					// Parent folders and an empty file are created before recording starts at this
					// path.
					if (!file_test.getParentFile().exists()) {
						file_test.getParentFile().mkdirs();
					}
					if (!file_test.isFile()) {
						try {
							file_test.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					start(file_test.getAbsolutePath());

					flag = 2;
				} else {
					return super.dispatchTouchEvent(event);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成

				Logger.i("4");
				// 松开位置在取消区域内则放弃本次录音
				if (event.getY() >= del_Y &&
						event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {

					// A release inside del_re's rectangle cancels. Recording stops, flag returns
					// to 1 and nothing is uploaded.
					rcChat_popup.setVisibility(View.GONE);

					img1.setVisibility(View.VISIBLE);

					del_re.setVisibility(View.GONE);

					stop();

					flag = 1;
					file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);
					file_test.deleteOnExit();

				} else {

					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);
					// Whole seconds by integer division. A 1900 ms hold gives 1 and is uploaded,
					// while a 900 ms hold gives 0 and is refused as too short.
					duration = (int) ((endVoiceT - startVoiceT) / 1000);
					if (duration < 1) {
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);

						duration = 0;//这里加0秒语音判断
						// Returning false skips super.dispatchTouchEvent, so this release never
						// reaches the child views. The too-short hint clears itself after 500 ms.
						return false;
					}
					Map<String, String> param = new HashMap<>();
					param.put("uid", MyApplication.getApplication().getUid());
					param.put("filename", voiceName);
					// On success, the handler's case 2 builds the voice message from the uploaded
					// URL, with this recording's path and duration kept here.
					final String voicePath = file_test.getAbsolutePath();
					final int voiceDuration = duration;
					// onFinish dismisses the loading dialog. onSuccess posts what 2 with the URL.
					// Failure only calls the base onFail, so a failed upload sends no message.
					FileUploadUtils.getInstance().uploadFile(voicePath, "audio", new FileUploadUtils.UpLoadListener() {
						@Override
						public void onFinish() {
							super.onFinish();
							ChatActivity.this.dismissLoadingDialog();
						}

						@Override
						public void onSuccess(String url) {
							super.onSuccess(url);
							try {
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = MessageType.getTypeInt(MessageType.Voice_MSG);
								HashMap<String, Object> map = new HashMap<>();
								map.put("message", url);
								map.put("duration", voiceDuration);
								map.put("filePath", voicePath);
								msg.obj = map;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail() {
							super.onFail();
						}
					});


					// The popup closes as soon as the upload starts, without waiting for its
					// result.
					rcChat_popup.setVisibility(View.GONE);
				}
			}
			// Runs for every event while voice mode is on, moves included. A finger above the
			// button's top edge shows the cancel area. Over del_re, that area switches to the
			// focused background and both animations play. Below the edge, the microphone image
			// comes back.
			if (event.getY() < btn_rc_Y) {// 手指移到语音录制按钮上方
				Logger.i("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y &&
						event.getY() <= del_Y
								+ del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x
						+ del_re.getWidth()) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}

			} else {

				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}

		}
		return super.dispatchTouchEvent(event);

	}

	// 按住说话
	private void start(String name) {
		// Starts writing to the given path and schedules the first amplitude read. stop undoes
		// both.
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private String voiceName;
	private long startVoiceT, endVoiceT;
	private int duration;

	// 停止录音
	private void stop() {
		// Pending tasks are removed before the meter stops, so no poll runs against a stopped
		// sensor. The icon is then reset to the lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	// 根据分贝显示音量图片
	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated to int and bucketed in pairs, from 0–1 on amp1 up to 10–11 on
		// amp6. Anything else, negative values included, shows amp7. For example, 5.8 becomes 5
		// and shows amp3.
		switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);

				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}

	/**
	 * Toggles the bottom panel for one of its two pages. If the panel and view_show are both
	 * showing, the panel closes. Otherwise it opens with view_show visible and view_hinit hidden.
	 * When the keyboard is active, it is first hidden and the calling thread sleeps 100 ms. When
	 * the keyboard is inactive, closing the panel brings the keyboard back.
	 */
	private void showaboutface_addmore(View view_show, View view_hinit) {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(rl_expand.getWindowToken(), 0);
			try {
				Thread.sleep(100);// 等待软键盘收起
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (rl_expand.isShown() && view_show.isShown()) {
				rl_expand.setVisibility(View.GONE);
			} else {
				rl_expand.setVisibility(View.VISIBLE);
				view_hinit.setVisibility(View.GONE);
				view_show.setVisibility(View.VISIBLE);
			}
		} else {
			if (rl_expand.isShown() && view_show.isShown()) {

				rl_expand.setVisibility(View.GONE);
				imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
			} else {
				rl_expand.setVisibility(View.VISIBLE);
				view_hinit.setVisibility(View.GONE);
				view_show.setVisibility(View.VISIBLE);
			}
		}
	}

	public static final int SCALE = 3;// 照片缩小比例
	/**
	 * 拍照照片的临时存放
	 */
	public static final String CAMERO_TEMP = "camero_pic_temp";

	public static final int RESULT_CODE_COPY = 1;// 复制
	public static final int RESULT_CODE_DELETE = 2;// 删除
	public static final int RESULT_CODE_FORWARD = 3;// 转发
	public static final int REQUEST_CODE_CARD = 4;// 名片
	public static final int RESULTCODE_VIDEO = 3;// 小视频

	/**
	 * Only the new-message and message-receipt callbacks act for this screen. The connection,
	 * login, group and notification callbacks have empty bodies.
	 */
	private IXmppNotify iXmppNotify = new IXmppNotify() {
		@Override
		public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {

		}

		@Override
		public void XmppLoginedEvent(LocalData localData) {

		}

		@Override
		public void XmppLogoutEvent() {

		}

		@Override
		public void XmppConnectionLostEvent(String excemsg) {

		}

		@Override
		public void XmppAuthFailedEvent(String cause) {

		}

		@Override
		public void XmppOnConflictEvent() {

		}

		@Override
		public void XmppOnNewMessageArrivedEvent(com.garmenia.xmpp.net.protocol.xmpp.packact.Message msg, ChatMessage cmsg) {
			System.out.println(">>>>>>>>>>xmpponnew");
			// Only messages from the open contact are marked read, appended and shown. Messages
			// from other contacts are ignored here, and this callback saves nothing to the store.
			if (toChatBean.getUid().equals(cmsg.getFromuserUid())) {
				cmsg.setUserBean(toChatBean);
				cmsg.setReaded(true);
				mChatList.add(cmsg);
				mChatAdapter.notifyDataSetChanged();
				//如果列表在最下方就自动滚动到底部
				if (chartListView.getLastVisiblePosition() == mChatAdapter.getCount() - 1) {
					chartListView.setSelection(mChatAdapter.getCount());
				}
			}
		}

		@Override
		public void XmppOnMessageReceipt() {

			// Shows the same toast for every receipt event, with no link to a particular message
			// in the list.
			ToastUtil.toasts(getApplicationContext(), "消息发送成功");

		}

		@Override
		public boolean XmppIsCallbackEnable() {
			return true;
		}

		@Override
		public String XmppGetItemName() {
			return "ChatActivity";
		}

		@Override
		public void XmppOnNewGroupMessageArrivedEvent(GroupMessage gmsg) {

		}

		@Override
		public void XmppOnGroupMessageReceipt() {

		}

		@Override
		public void XmppOnCreateGroupReceipt(IQ message) {

		}

		@Override
		public void sendGroupAddMemberBack(IQ message) {

		}

		@Override
		public void sendGroupDeleteMemberBack(IQ mMessage) {

		}

		@Override
		public void sendGroupQuietBack(IQ mMessage) {

		}

		@Override
		public void sendGroupLeveUpBack(IQ mMessage) {

		}

		@Override
		public void sendGroupHarmastInvitedBack(IQ mMessage) {

		}

		@Override
		public void sendGroupInvitedReBackBack(IQ mMessage) {

		}

		@Override
		public void sendGroupRequestAddBack(IQ mMessage) {

		}

		@Override
		public void sendGroupRequestDealWithBack(IQ mMessage) {

		}

		@Override
		public void sendGroupGetOfflinMessageBack(IQ mMessage) {

		}

		@Override
		public void sendGroupMakeFriendBack(IQ mMessage) {

		}

		@Override
		public void sendGroupAgreeFriendBack(IQ mMessage) {

		}

		@Override
		public void sendGroupDeleteFriendBack(IQ mMessage) {

		}

		@Override
		public void ReciverNOTIFY_joinrequest(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_requestprocess(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_invite(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_inviteprocess(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequest(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequestagree(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequestdelete(IQ iq) {

		}

		@Override
		public void ReciverGroupChatNotify(IQ iq) {

		}

		@Override
		public void getGroupOfflineMessageNumbleBack(IQ iq) {

		}

		@Override
		public void getGroupOfflineMessageBack(IQ iq) {

		}

		@Override
		public void beiTi(IQ iq) {

		}

		@Override
		public void plazaNotify(PlazanotifyBean pnotify) {

		}

		@Override
		public void systemMessageNotify(SystemMessage systemMessage) {

		}

		@Override
		public void hongBaoStatusNotify(HongBaoNotify hongBaoNotify) {

		}
	};
}
