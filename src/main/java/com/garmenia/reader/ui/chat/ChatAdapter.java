/*
 * Binds a list of chat messages to ListView rows. Each row becomes a centred notice, a right-hand
 * bubble for a sent message, or a left-hand bubble for a received one, and the bubble shows
 * emoticon text, voice, image, video thumbnail or contact card. getView reuses one row layout
 * through ViewHolder, so every branch resets the visibility of each part it owns, and setTimeText
 * decides from the gap to the previous message whether a time header shows. Voice playback uses a
 * single MediaPlayer and the fields come, current_voice and animationDrawable_voice, which all
 * rows share: a tap records which icon to animate, then playMusic prepares and animates, and the
 * completion listener restores the icon. A long press opens an option dialog for copy, delete,
 * revoke or save, and releasePlayer frees the shared player.
 */
package com.garmenia.reader.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.Base64CF;
import com.and.base.util.PreferenceUtils;
import com.and.base.view.gallery.AnimationRect;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.abase.views.EmojiconTextView;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.PersonHomeActivity;
import com.garmenia.view.face.FaceConversionUtil;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private static final int TYPE_INFO = 0;
    private static final int TYPE_NORMAL = 1;

	/**
	 * The caller's list is kept by reference, not copied: the delete action removes entries from
	 * this same list, so the caller sees the removal too.
	 */
	private List<ChatMessage> mChatList;
	private Context context;
	private LayoutInflater flater;
	private boolean mBusy = false;
	private DisplayImageOptions options;
	/**
	 * Voice playback state shared by all rows: the running icon animation, and the icon it runs
	 * on. Only one clip and one animation are tracked at a time.
	 */
	private AnimationDrawable animationDrawable_voice;
	private int current_voice_index;
	private ImageView current_voice;
	/**
	 * One player serves every voice clip in the chat; playMusic resets it before each new source.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Selects which icon set the voice code uses: 0 for a received (left) bubble, 1 for a sent
	 * (right) bubble. Any other value skips the icon changes.
	 */
	private int come;
	/**
	 * Default message text size in sp, replaced in the constructor by the saved preference when
	 * one exists.
	 */
	private float fontSize = 16.0f;//字体大小
	/**
	 * The chat partner; used only to put a nickname in the revoked-message notice.
	 */
	private UserBean toUser;

	public ChatAdapter(Context context, List<ChatMessage> mChatList,UserBean toUser) {
		this.context = context;
		flater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mChatList = mChatList;
		options = ImageLoadOptions.getInstance().getAvatarOption();
		// The preference is read once per adapter. A size changed later takes effect only when a
		// new adapter is built.
		fontSize = PreferenceUtils.getPrefFloat(
				context, "chat_font_size",
				this.fontSize);
		this.toUser = toUser;
	}

	/**
	 * 设置listview是否在滚动中，做个标记
	 * @param busy
	 */
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and getItem is never
		// reached.
		return mChatList == null ? 0 : mChatList.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		// No bounds check; positions come from the ListView and stay below getCount().
		return mChatList.get(position);
	}

    /**
     * One row layout (chat_list_item) holds every message kind, and getView switches parts of it
     * on and off. That is why a single view type is reported.
     */
    public int getViewTypeCount() {
          return 1;
     }

     public int getItemViewType(int position) {
          return 1;
     }

	@Override
	public long getItemId(int position) {
		// Always 0; rows and dialog actions find their message by list position, not by id.
		return 0;
	}
    /**
     * Caches the child views of one inflated chat_list_item, so findViewById runs only when a row
     * is first created and not on each recycle.
     */
    class ViewHolder {
        private TextView date_center;
        private TextView date_left;
        private TextView date_right;
        private LinearLayout ll_center;
        private LinearLayout ll_left;
        private LinearLayout ll_right;
        private LinearLayout ll_voice_left;
        private LinearLayout ll_voice_right;
        private LinearLayout ll_card_left;
        private LinearLayout ll_card_right;
        private EmojiconTextView message_right;
        private EmojiconTextView message_left;
        private ImageView headpic_right;
        private ImageView headpic_left;
        private ImageView left_nonet;
        private ImageView right_nonet;
        private ImageView iv_pic_right;
        private ImageView iv_pic_left;
        private TextView tv_voice_right;
        private TextView tv_center_text;
        private TextView tv_voice_left;
        private ImageView btn_voice_left;
        private ImageView btn_voice_right;
        private RelativeLayout rl_left;
        private RelativeLayout rl_right;
        private ImageView video_bt_left;
        private ImageView video_bt_right;
        private ImageView iv_card_avatar_left;
        private TextView tv_card_name_left;
        private ImageView iv_card_avatar_right;
        private TextView tv_card_name_right;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final ChatMessage msg = getData(position);
        // A new row is inflated only when the ListView has no recycled view to pass in. Otherwise
        // the holder stored in the tag is reused.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);
			holder.ll_center = (LinearLayout) convertView.findViewById(R.id.ll_center);
			holder.date_center = (TextView) convertView.findViewById(R.id.date_center);
			holder.tv_center_text = (TextView) convertView.findViewById(R.id.tv_center_text);
			
			holder.date_right = (TextView) convertView.findViewById(R.id.date_right);
			holder.date_left = (TextView) convertView.findViewById(R.id.date_left);
			holder.message_right = (EmojiconTextView) convertView.findViewById(R.id.message_right);
			holder.message_left = (EmojiconTextView) convertView.findViewById(R.id.message_left);
			holder.headpic_right = (ImageView) convertView.findViewById(R.id.headpic_right);
			holder.left_nonet = (ImageView) convertView.findViewById(R.id.left_nonet);
			holder.right_nonet = (ImageView) convertView.findViewById(R.id.right_nonet);
			holder.headpic_left = (ImageView) convertView.findViewById(R.id.headpic_left);
			holder.iv_pic_right = (ImageView) convertView.findViewById(R.id.iv_pic_right);
			holder.iv_pic_left = (ImageView) convertView.findViewById(R.id.iv_pic_left);
			holder.ll_voice_right = (LinearLayout) convertView.findViewById(R.id.ll_voice_right);
			holder.ll_voice_left = (LinearLayout) convertView.findViewById(R.id.ll_voice_left);
			holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
			holder.tv_voice_left = (TextView) convertView.findViewById(R.id.tv_voice_left);
			holder.tv_voice_right = (TextView) convertView.findViewById(R.id.tv_voice_right);
			holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
			holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.btn_voice_left = (ImageView) convertView.findViewById(R.id.btn_voice_left);
			holder.btn_voice_right = (ImageView) convertView.findViewById(R.id.btn_voice_right);
			holder.video_bt_left = (ImageView) convertView.findViewById(R.id.video_bt_left);
			holder.video_bt_right = (ImageView) convertView.findViewById(R.id.video_bt_right);
            holder.ll_card_right = (LinearLayout) convertView.findViewById(R.id.ll_card_right);
            holder.iv_card_avatar_right = (ImageView) convertView.findViewById(R.id.iv_card_avatar_right);
            holder.tv_card_name_right = (TextView) convertView.findViewById(R.id.tv_card_name_right);

            holder.ll_card_left = (LinearLayout) convertView.findViewById(R.id.ll_card_left);
            holder.iv_card_avatar_left = (ImageView) convertView.findViewById(R.id.iv_card_avatar_left);
            holder.tv_card_name_left = (TextView) convertView.findViewById(R.id.tv_card_name_left);



            // The font size is applied only at inflation. This is enough because fontSize is fixed
            // for the adapter's life, so recycled rows already carry it.
            holder.message_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
            holder.message_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // Hidden first, so that a recycled row that last showed a notice does not keep the centre
        // text under a bubble.
        holder.tv_center_text.setVisibility(View.GONE);
        // Notice-style row: both bubbles are hidden, and the message text shows in the centre
        // strip under its own time header.
        if(msg.getMsgtype()== MessageType.ESCAPCHEAT){
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_left.setVisibility(View.GONE);
            holder.ll_center.setVisibility(View.VISIBLE);
            setTimeText(position, holder.date_center);
            holder.tv_center_text.setVisibility(View.VISIBLE);
            holder.tv_center_text.setText(msg.getMessage());
        }else if(msg.getMsgtype()==MessageType.REVOKED ){
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_left.setVisibility(View.GONE);
            holder.ll_center.setVisibility(View.VISIBLE);
            setTimeText(position, holder.date_center);
            holder.tv_center_text.setVisibility(View.VISIBLE);
            if(toUser!=null) {
                holder.tv_center_text.setText(String.format("\"%s\"撤回了一条消息", toUser.getNick()));
            }
        }else if (msg.isSendMessage()) {
			/** 发送的消息 */
            if(!msg.isSendSuccess()){
                holder.right_nonet.setVisibility(View.VISIBLE);
            }else{
                holder.right_nonet.setVisibility(View.GONE);
            }
			holder.ll_center.setVisibility(View.GONE);
			holder.ll_right.setVisibility(View.VISIBLE);
			holder.ll_left.setVisibility(View.GONE);

            // 消息长按事件
            holder.rl_right.setOnLongClickListener(new MyLongClickListener(position));
            ImageLoader.getInstance().displayImage(
                    msg.getUserBean().getSmall_avatar(), holder.headpic_right, options);
            setTimeText(position, holder.date_right);
            // Clears any click handler left on this recycled bubble by an earlier message. Only
            // the voice and image cases below set a new one.
            holder.rl_right.setOnClickListener(null);

            // Each case sets the visibility of all five content parts (card, video button, text,
            // picture, voice). A recycled row may have shown any of them.
            switch (msg.getMsgtype()) {
                case TEXT_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.shape_chat_mine);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    SpannableString spannableString = FaceConversionUtil.getInstace(context).getExpressionString(context, msg.getMessage());
                    holder.message_right.setText(spannableString);
                    break;
                case Voice_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.shape_chat_mine);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.GONE);
                    // Duration followed by "'s", e.g. a duration of 5 shows as "5's".
                    holder.tv_voice_right.setText(msg.getDuration()
                            + "'s");
                    holder.rl_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // If any clip is playing, from this row or another, the tap only stops
                            // it. The icon that was animating gets its static frame back, chosen
                            // by come, and its animation stops. A second tap is then needed to
                            // play this clip.
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                                switch (come) {
                                    case 0:
                                        current_voice.setImageResource(R.drawable.chatto_voice_playing_l_3);
                                        break;
                                    case 1:
                                        current_voice.setImageResource(R.drawable.chatto_voice_playing_r_3);
                                        break;

                                    default:
                                        break;
                                }
                                animationDrawable_voice.stop();
                            } else {
                                // come must be set before playMusic, which reads it to pick the
                                // right-hand animation.
                                come = 1;
                                holder.btn_voice_right.setTag(msg.getMessageId());//记录消息
                                current_voice = holder.btn_voice_right;
                                current_voice.setTag(msg.getMessageId());
                                playMusic(msg.getVoiceUrl(), msg);
                            }
                        }
                    });

                    break;
                case CARD:
                    // Cards, images and videos drop the bubble background, so the content shows
                    // without the chat shape.
                    holder.rl_right.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(
                            msg.getAvatar(), holder.iv_card_avatar_right,
                            ImageLoadOptions.getInstance().getAvatarOption());
                    holder.tv_card_name_right.setText(msg.getName());
                    // The card takes its own clicks, so taps on it do not reach rl_right.
                    holder.ll_card_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case IMAGE_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.iv_pic_right.setVisibility(View.VISIBLE);
                    holder.message_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    ViewGroup.LayoutParams vp = holder.iv_pic_right
                            .getLayoutParams();
                    // The thumbnail box is fixed at 120 by 100 dp, whatever the image's
                    // proportions. dip2px converts this to pixels for the screen density.
                    vp.width = Utils.dip2px(context, 120);
                    vp.height = Utils.dip2px(context, 100);
                    holder.iv_pic_right.setLayoutParams(vp);
                    // The list shows only the small image. The full-size URL is used when the
                    // gallery opens.
                    ImageLoader.getInstance().displayImage(msg.getSmallImageUrl(), holder.iv_pic_right,ImageLoadOptions.getInstance().getRoundImageOption());
                    holder.rl_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                            // The thumbnail's on-screen bounds give the gallery its start
                            // rectangle. It gets none when the picture is not visible.
                            if (holder.iv_pic_right.getVisibility() == View.VISIBLE) {
                                AnimationRect animationRect = AnimationRect
                                        .buildFromImageView(context, holder.iv_pic_right);
                                animationRectArrayList.add(animationRect);
                            }
                            ArrayList<String> largePics = new ArrayList<>();
                            // A one-item gallery of the full-size image, opened at index 0.
                            largePics.add(msg.getImageUrl());
                            Intent it = GalleryAnimationActivity.newIntent(
                                    MyApplication.getApplication(), largePics,
                                    animationRectArrayList, 0);
                            context.startActivity(it);
                        }
                    });
                    break;
                case VIDEO_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.VISIBLE);
                    holder.message_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    // The video thumbnail comes inline as a Base64 string and is decoded on the UI
                    // thread each time the row binds.
                    byte[] _pic_btye = Base64CF.decode(msg.getImage64_str());
                    BitmapFactory _factory = new BitmapFactory();
                    // BitmapFactory.decodeByteArray returns null when the bytes are not a
                    // decodable image. setImageBitmap(null) then leaves the picture empty.
                    Bitmap _bitmap = _factory.decodeByteArray(_pic_btye, 0,
                            _pic_btye.length);
                    ViewGroup.LayoutParams _params = holder.iv_pic_right
                            .getLayoutParams();
                    _params.width = Utils.dip2px(context, 120);
                    _params.height = Utils.dip2px(context, 100);
                    holder.iv_pic_right.setLayoutParams(_params);
                    holder.iv_pic_right.setImageBitmap(_bitmap);
                    // This handler sits on the picture itself, and rl_right keeps the null click
                    // handler set above.
                    holder.iv_pic_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                // Any other type is shown as plain text, without the emoticon conversion used for
                // text messages.
                default:
                    holder.rl_right.setBackgroundResource(R.drawable.shape_chat_mine);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.VISIBLE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    holder.message_right.setText(msg.getMessage());
                    break;
            }

		} else {
        /** 接收的消息 **/
			holder.left_nonet.setVisibility(View.GONE);
			
			holder.ll_center.setVisibility(View.GONE);
			holder.ll_right.setVisibility(View.GONE);
			holder.ll_left.setVisibility(View.VISIBLE);
			
            // 消息长按事件
			holder.rl_left.setOnLongClickListener(new MyLongClickListener(position));
			ImageLoader.getInstance().displayImage(
					msg.getUserBean().getSmall_avatar(), holder.headpic_left, options);
			holder.headpic_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the sender's avatar opens their profile only when a sender uid is
                    // present. Integer.valueOf needs it to be decimal integer text, or it throws
                    // NumberFormatException.
                    if(!TextUtils.isEmpty(msg.getFromuserUid())){
                        Intent intent = new Intent(context,PersonHomeActivity.class);
                        intent.putExtra("user_id", Integer.valueOf(msg.getFromuserUid()));
                        context.startActivity(intent);
                    }
                }
            });
            setTimeText(position,holder.date_left);
            // Same reset as on the sent side: only the voice and image cases below install a new
            // bubble click handler.
            holder.rl_left.setOnClickListener(null);

            switch (msg.getMsgtype()){
                case TEXT_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.shape_chat_from);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    SpannableString spannableString = FaceConversionUtil
                            .getInstace(context).getExpressionString(context,
                                    msg.getMessage());
                    holder.message_left.setText(spannableString);

                    break;
                case Voice_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.shape_chat_from);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.tv_voice_left.setText(msg.getDuration() + "'s");
                    holder.rl_left.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Same stop-only behaviour as the sent side: while anything plays, a
                            // tap stops it instead of starting this clip.
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                                switch (come) {
                                    case 0:
                                        current_voice.setImageResource(R.drawable.chatto_voice_playing_l_3);
                                        break;
                                    case 1:
                                        current_voice.setImageResource(R.drawable.chatto_voice_playing_r_3);
                                        break;

                                    default:
                                        break;
                                }
                                animationDrawable_voice.stop();
                            } else {
                                // 0 makes playMusic and the completion listener use the left-hand
                                // icons.
                                come = 0;
                                current_voice = holder.btn_voice_left;
                                current_voice.setTag(msg.getMessageId());
                                holder.btn_voice_left.setTag(msg.getMessageId());
                                playMusic(msg.getVoiceUrl(), msg);
                            }
                        }
                    });
                    break;
                case CARD:
                    holder.rl_left.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(
                            msg.getAvatar(), holder.iv_card_avatar_left,
                            ImageLoadOptions.getInstance().getAvatarOption());
                    holder.tv_card_name_left.setText(msg.getName());
                    // The card takes its own clicks, so taps on it do not reach rl_left.
                    holder.ll_card_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case IMAGE_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    holder.iv_pic_left.setVisibility(View.VISIBLE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);

                    ViewGroup.LayoutParams params = holder.iv_pic_left
                            .getLayoutParams();
                    params.width = Utils.dip2px(context, 120);
                    params.height = Utils.dip2px(context, 100);
                    holder.iv_pic_left.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(
                            msg.getSmallImageUrl(), holder.iv_pic_left,
                            ImageLoadOptions.getInstance().getRoundImageOption());
                    // Opens the same one-image animated gallery as the sent side, starting from
                    // this thumbnail's bounds.
                    holder.rl_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                            if (holder.iv_pic_left.getVisibility() == View.VISIBLE) {
                                AnimationRect animationRect = AnimationRect
                                        .buildFromImageView(context, holder.iv_pic_left);
                                animationRectArrayList.add(animationRect);
                            }
                            ArrayList<String> largePics = new ArrayList<>();
                            largePics.add(msg.getImageUrl());
                            Intent it = GalleryAnimationActivity.newIntent(
                                    MyApplication.getApplication(), largePics,
                                    animationRectArrayList, 0);
                            context.startActivity(it);
                        }
                    });
                    break;
                case VIDEO_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.VISIBLE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    // The thumbnail is decoded inline as on the sent side. A null bitmap leaves
                    // the picture empty.
                    byte[] vl_pic_btye = Base64CF.decode(msg.getImage64_str());
                    BitmapFactory vl_factory = new BitmapFactory();
                    Bitmap vl_bitmap = vl_factory.decodeByteArray(vl_pic_btye, 0,
                            vl_pic_btye.length);
                    ViewGroup.LayoutParams vl_params = holder.iv_pic_left
                            .getLayoutParams();
                    vl_params.width = Utils.dip2px(context, 120);
                    vl_params.height = Utils.dip2px(context, 100);
                    holder.iv_pic_left.setLayoutParams(vl_params);
                    holder.iv_pic_left.setImageBitmap(vl_bitmap);
                    holder.iv_pic_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                // Unknown types on the received side show raw message text with the received
                // bubble background.
                default:
                    holder.rl_left.setBackgroundResource(R.drawable.shape_chat_from);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.message_left.setText(msg.getMessage());
                    break;
            }
		}
        return convertView;
    }

	/**
	 * Shows or hides a row's time header and fills it with a label. A header is hidden when this
	 * message is 200000 ms (200 s) or less after the previous one. Example: previous at 10:00:00
	 * and this at 10:03:10 gives a gap of 190000, so it is hidden; at 10:03:30 the gap is 210000,
	 * so it shows.
	 */
	private void setTimeText(int position,TextView tv){
		final long date = getData(position).getDateTimelong();
		
		// Decides whether a previous message is compared at all. When it is not, the else branch
		// always shows the header.
		if(checkPositionMoreThanOne(position)){
			long previousTime=getData(position-1).getDateTimelong();
			long timeGap=date - previousTime;
			// The gap is not checked for sign, so a message dated before its predecessor gives a
			// negative gap and is also hidden.
			if (timeGap <= 200000) {
				tv.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.VISIBLE);			
				// today becomes local midnight of the current day; it and the two derived
				// calendars are the cut-offs for the label.
				Calendar today = Calendar.getInstance();
				today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
				today.set(Calendar.MILLISECOND, 0);
				Calendar yestoday = (Calendar) today.clone();
				yestoday.add(Calendar.DATE, -1);
				Calendar week = (Calendar) today.clone();
				// DAY_OF_WEEK runs from 1 (Sunday) to 7. On a Wednesday (4) this goes back four
				// days from today's start, to the previous Saturday.
				week.add(Calendar.DATE, -week.get(Calendar.DAY_OF_WEEK));
				// Messages from today show the clock time, e.g. "14:05".
				if (date >= today.getTimeInMillis()) {
					Date d = new Date(date);
					SimpleDateFormat myFmt1 = new SimpleDateFormat("HH:mm");
					tv.setText(myFmt1.format(d));
				} else if (date >= yestoday.getTimeInMillis()) {
					tv.setText("昨天");
				} else if (date >= week.getTimeInMillis()) {
					Date d = new Date(date);
					SimpleDateFormat myFmt1 = new SimpleDateFormat("E");
					tv.setText(myFmt1.format(d));
				} else {
					Date d = new Date(date);
					SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd");
					tv.setText(myFmt1.format(d));
				}
			}
		}else{
			// Rows with no comparison always show the header, using the same four labels as above.
			tv.setVisibility(View.VISIBLE);			
			Calendar today = Calendar.getInstance();
			today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
			today.set(Calendar.MILLISECOND, 0);
			Calendar yestoday = (Calendar) today.clone();
			yestoday.add(Calendar.DATE, -1);
			Calendar week = (Calendar) today.clone();
			week.add(Calendar.DATE, -week.get(Calendar.DAY_OF_WEEK));
			if (date >= today.getTimeInMillis()) {
				Date d = new Date(date);
				SimpleDateFormat myFmt1 = new SimpleDateFormat("HH:mm");
				tv.setText(myFmt1.format(d));
			} else if (date >= yestoday.getTimeInMillis()) {
				tv.setText("昨天");
			} else if (date >= week.getTimeInMillis()) {
				Date d = new Date(date);
				SimpleDateFormat myFmt1 = new SimpleDateFormat("E");
				tv.setText(myFmt1.format(d));
			} else {
				Date d = new Date(date);
				SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd");
				tv.setText(myFmt1.format(d));
			}
		}
	}
	
    /**
     * 播放音乐
     * 
     * @param path
     */
    private void playMusic(String path,ChatMessage msg) {
        // A null or empty path returns at once, leaving the player and the icon as they were.
        if (TextUtils.isEmpty(path))
            return;

        try {
            // Stops whatever clip is running before the shared player is reused.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

			// reset returns the player to the idle state. setDataSource may only be called from
			// that state, so without it a second clip would fail with an exception.
			mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            // prepareAsync() returns at once and the clip starts when the source at path is ready,
            // so the list never waits for it. A failure from setDataSource lands in the catch
            // below, before the icon animation is started; a failed preparation ends in the
            // completion listener below, which stops the animation.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.prepareAsync();
            

            // The icon animation starts straight after prepareAsync is requested, so it runs while
            // the clip is still loading.
            switch (come) {
                case 0:
                    current_voice.setImageResource(R.drawable.voice_left_saying);
                    // The voice_*_saying drawables are cast to AnimationDrawable, so they must be
                    // animation-list resources.
                    animationDrawable_voice = (AnimationDrawable) current_voice.getDrawable();
                    animationDrawable_voice.start();

                    break;
                case 1:
                    current_voice.setImageResource(R.drawable.voice_right_saying);
                    animationDrawable_voice = (AnimationDrawable) current_voice.getDrawable();
                    animationDrawable_voice.start();
                    break;

                default:
                    break;
            }

			// Setting the listener on each call replaces the previous one. Together with the
			// shared come and current_voice, this means only the latest clip's icon is restored.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
				public void onCompletion(MediaPlayer mp) {

                    switch (come) {
                        case 0:
                            current_voice.setImageResource(R.drawable.chatto_voice_playing_l_3);
                            break;
                        case 1:
                            current_voice.setImageResource(R.drawable.chatto_voice_playing_r_3);
                            break;

                        default:
                            break;
                    }
					animationDrawable_voice.stop();
				}
			});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Releases the voice player when the chat leaves it; nothing plays from this adapter after.
	 */
	public void releasePlayer() {
		// After release the shared player cannot be reused, so a later voice tap calls into a
		// released player.
		mMediaPlayer.release();
	}

	/**
	 * 长按消息布局的事件
	 * 
	 */
	private class MyLongClickListener implements View.OnLongClickListener {

		/**
		 * The bound position. The dialog actions read mChatList at this index when they run, not
		 * when the dialog opened.
		 */
		private int position = 0;

		public MyLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			ChatMessage chatMessage = getItem(position);
			// Only text, voice, image and video messages get the menu. Other kinds skip the
			// dialog, yet still return true, so every long press is consumed and no click follows
			// it.
			if (chatMessage.getMsgtype() == MessageType.TEXT_MSG// 文本消息
					|| chatMessage.getMsgtype() == MessageType.Voice_MSG// 语音消息
					|| chatMessage.getMsgtype() == MessageType.IMAGE_MSG// 图片消息
					|| chatMessage.getMsgtype() == MessageType.VIDEO_MSG// 视频消息
			) {
                View dialogview = LayoutInflater.from(context).inflate(R.layout.chat_menu_for_text, null);
                // The cast needs the adapter's context to be an Activity; any other Context throws
                // ClassCastException here.
                final Dialog optionDialog = DialogUtil.getCenterDialog((Activity) context,dialogview,false);
                optionDialog.setCancelable(true);
                optionDialog.setCanceledOnTouchOutside(true);
				TextView copy = (TextView) dialogview.findViewById(R.id.copy);
				TextView forward = (TextView) dialogview.findViewById(R.id.forward);
				TextView delete = (TextView)dialogview.findViewById(R.id.delete);
				TextView revoke = (TextView)dialogview.findViewById(R.id.revoke);
                TextView save = (TextView) dialogview.findViewById(R.id.save);
				
				copy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the raw message text, before emoticon conversion, to the
						// clipboard.
						clipboard.setText(mChatList.get(position).getMessage());
					}
				});
				
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        optionDialog.dismiss();
						// The stored copy is deleted first, then the list entry.
						// notifyDataSetChanged then rebinds the visible rows, giving their
						// listeners the shifted positions.
						SQLiteDBService.getInstence().deleteChatMessageByMessageId(mChatList.get(position).getMessageId());
						mChatList.remove(position);
						notifyDataSetChanged();
					}
				});
				
				revoke.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
						// Revoking is passed to the hosting ChatActivity with the position. Under
						// any other host, the tap only closes the dialog.
						if(context instanceof  ChatActivity){
							((ChatActivity)context).revokeMsg(position);
						}
					}
				});

                // Save only closes the dialog; the code performs no other action.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionDialog.dismiss();
                    }
                });

				// Sets copy, forward and save for each of the four menu kinds: forward is hidden
				// for all four, copy shows only for text, and save shows only for images. Delete
				// is always visible, and revoke is decided below.
				switch (mChatList.get(position).getMsgtype()) {
                    case TEXT_MSG:
                        copy.setVisibility(View.VISIBLE);
                        forward.setVisibility(View.GONE);
                        save.setVisibility(View.GONE);
                        break;
                    case VIDEO_MSG:
                        copy.setVisibility(View.GONE);
                        forward.setVisibility(View.GONE);
                        save.setVisibility(View.GONE);
                        break;
                    case IMAGE_MSG:
                        copy.setVisibility(View.GONE);
                        forward.setVisibility(View.GONE);
                        save.setVisibility(View.VISIBLE);
                        break;
                    case Voice_MSG:
                        copy.setVisibility(View.GONE);
                        forward.setVisibility(View.GONE);
                        save.setVisibility(View.GONE);
                        break;
                }
				
				//撤回受时间限制
				long currTime = (new Date()).getTime();
				long msgTime= chatMessage.getDateTimelong();
				if(chatMessage.isSendMessage()){
					if((currTime-msgTime)/1000 >= 120 ){
						revoke.setVisibility(View.GONE);
					}else{
						revoke.setVisibility(View.VISIBLE);
					}
				}else{
					revoke.setVisibility(View.GONE);
				}
                optionDialog.show();
                return true;
			}
			return true;
		}
	}
	
	/**
	 * Same lookup as getItem, without a bounds check; callers pass positions below getCount().
	 */
	private ChatMessage getData(int position){
		return mChatList.get(position);
	}
	
    /**
     * Says whether a row compares its time with the previous row. With 15 or more messages, every
     * row after the first does (position > 0). With fewer, rows 0 and 1 always show their header
     * and comparison starts at row 2. Example: in a 10-message list, position 1 returns false; in
     * a 20-message list it returns true.
     */
    private boolean checkPositionMoreThanOne(int position){
    	boolean back = false;
    	if(mChatList!=null && mChatList.size()>=15){//消息总数不少于15时，从索引1开始判断
    		if(position>0){
    			back = true;
    		}
    	}else{//消息总数少于15时，从索引2开始判断
    		if(position>1){
    			back = true;
    		}
    	}
    	return back;
    }
}
