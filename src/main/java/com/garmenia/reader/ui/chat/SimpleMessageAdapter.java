/*
 * Binds the conversation list: each row is a single chat, a group or a discussion group, showing
 * an avatar, a name, the last message, a formatted time and an unread count. Rows are recycled
 * through a ViewHolder. Tapping a single chat opens ChatActivity. A long press asks for
 * confirmation, deletes the conversation from SQLite and posts an EventBus message so the list can
 * be rebuilt. getChatDateString is static and turns a millisecond time into today's clock time, a
 * yesterday label, a weekday or a full date.
 */
package com.garmenia.reader.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SimpleMessageType;
import com.garmenia.xmpp.bean.XmppUser;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SimpleMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied, so changes the owner makes to it appear after
     * notifyDataSetChanged.
     */
    private List<SimpleMessage> simpleMessageList;
    /**
     * Avatar options fetched once and shared by every row's image load.
     */
    private DisplayImageOptions options;

    public SimpleMessageAdapter(Context context,List<SimpleMessage> simpleMessageList){
        this.simpleMessageList=simpleMessageList;
        this.context=context;
        options = ImageLoadOptions.getInstance().getAvatarOption();
    }

    @Override
    public int getCount() {
        return simpleMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return simpleMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_simplemessagelist_item, null);

            holder.iv_header = (ImageView) convertView
                    .findViewById(R.id.avatar);
            holder.tv_date = (TextView) convertView
                    .findViewById(R.id.tv_date);
            holder.tv_message = (TextView) convertView
                    .findViewById(R.id.tv_message);
            holder.tv_messagenumble = (TextView) convertView
                    .findViewById(R.id.tv_messagenumble);
            holder.tv_userName = (TextView) convertView
                    .findViewById(R.id.tv_userName);
            holder.tv_system_p=(TextView)convertView.findViewById(R.id.tv_system_p);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SimpleMessage sMessage=simpleMessageList.get(position);

        holder.tv_system_p.setVisibility(View.GONE);
        // Single chats take their name and avatar from the peer user. Group and discussion rows
        // take them from the Group and add a red mention tag to the preview when getHasAt is 1.
        if(sMessage.getType()== SimpleMessageType.CHATMESSAGE){
            //单聊
            XmppUser user=sMessage.getUserTo();
            ImageLoader.getInstance().displayImage(user.getSmall_avatar(), holder.iv_header, options);
            holder.tv_date.setText(getChatDateString(sMessage.getLastMessage().getDateTimelong()));
            holder.tv_message.setText(getMessageText(sMessage.getLastMessage()));
            holder.tv_userName.setText(user.getNick());
        }else if(sMessage.getType()==SimpleMessageType.GROUPMESSAGE){
            //群消息
            Group group=sMessage.getGroup();
            ImageLoader.getInstance().displayImage(group.getHeadsmallImageUrl(), holder.iv_header, options);
            holder.tv_date.setText(getChatDateString(sMessage.getLastMessage().getDateTimelong()));
            holder.tv_userName.setText(group.getName());
            if(sMessage.getHasAt()==1){
                SpannableString spannableString = new SpannableString("[有人@我]"+getMessageText(sMessage.getLastMessage()));
                ForegroundColorSpan colorSpan= new ForegroundColorSpan(Color.RED);
                // The bracketed tag is six characters long, so the span from 0 to 6 colours
                // exactly the tag and leaves the preview text in its normal colour.
                spannableString.setSpan(colorSpan,0,6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_message.setText(spannableString);
            }else{
                holder.tv_message.setText(getMessageText(sMessage.getLastMessage()));
            }
        }else if(sMessage.getType()==SimpleMessageType.DISCUSSMESSAGE){
            //讨论组消息
            Group group=sMessage.getGroup();
            ImageLoader.getInstance().displayImage(group.getHeadsmallImageUrl(), holder.iv_header, options);
            holder.tv_date.setText(getChatDateString(sMessage.getLastMessage().getDateTimelong()));
            holder.tv_userName.setText(group.getName());
            if(sMessage.getHasAt()==1){
                SpannableString spannableString = new SpannableString("[有人@我]"+getMessageText(sMessage.getLastMessage()));
                ForegroundColorSpan colorSpan= new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(colorSpan,0,6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_message.setText(spannableString);
            }else{
                holder.tv_message.setText(getMessageText(sMessage.getLastMessage()));
            }
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between read and unread rows.
        if(sMessage.getNotReadNumble()==0){
            holder.tv_messagenumble.setVisibility(View.INVISIBLE);
            holder.tv_messagenumble.setText(""+sMessage.getNotReadNumble());
        }else{
            holder.tv_messagenumble.setVisibility(View.VISIBLE);
            holder.tv_messagenumble.setText("" + sMessage.getNotReadNumble());
        }
        // Listeners are set again on every bind so a recycled row acts on its current sMessage.
        // Only single chats open a screen; tapping a group or discussion row does nothing here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sMessage.getType()==SimpleMessageType.CHATMESSAGE){
                    ChatActivity.IntentTo((Activity) context, UserBean.getByXmppUser(sMessage.getUserTo()));

                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Nothing is deleted unless the dialog's confirm listener runs.
                DialogUtil.showConfirmDialog(context, "是否删除会话？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single chat is deleted by uid, then its chat by jid; any other row by
                        // its group id, with the group's messages. Message 1014 lets listeners
                        // refresh the list.
                        if(sMessage.getType()==SimpleMessageType.CHATMESSAGE){
                            SQLiteDBService.getInstence().deleteSMessageByUserId(sMessage.getUserTo().getUid());
                            SQLiteDBService.getInstence().deleteChatByUserId(sMessage.getUserTo().getJid());
                        }else{
                            SQLiteDBService.getInstence().deleteSMessageByGroupId(sMessage.getGroup().getGroupId());
                            SQLiteDBService.getInstence().deleteGroupMessageByGroupId(sMessage.getGroup().getGroupId());
                        }
                        Message message = Message.obtain();
                        message.what = EventEmun.UI_UPDATE_CONVATION;
                        EventBus.getDefault().post(message);
                    }
                });
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return convertView;
    }


    /**
     * 获取消息文字描述
     */
    private String getMessageText(ChatMessage cmsg){
        // A null message gives an empty string. Image and voice messages become fixed bracketed
        // labels, and any other type shows its stored text.
        String message="";
        if(cmsg!=null){
            if(cmsg.getMsgtype()== MessageType.IMAGE_MSG){
                message = "[图片]";
            }else if(cmsg.getMsgtype()== MessageType.Voice_MSG){
                message="[语音]";
            }else{
                message = cmsg.getMessage();
            }
        }
        return message;
    }

    /**
     * 会话界面时间转字符串
     */
    public static String getChatDateString(long date) {
        // Compares against three local-time cutoffs built from today's midnight, newest first.
        // From midnight on it gives HH:mm, for example 14:05. From yesterday's midnight it gives a
        // fixed yesterday label. From the week cutoff it gives the short weekday name in the
        // default locale. Anything older gives yyyy-MM-dd.
        String s;
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yestoday = (Calendar) today.clone();
        yestoday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar week = (Calendar) today.clone();
        // Moves back DAY_OF_WEEK days from today's start; on Sunday (value 1) that is one day back.
        week.add(Calendar.DAY_OF_MONTH, -week.get(Calendar.DAY_OF_WEEK));
        // Example: on a Wednesday DAY_OF_WEEK is 4, so the cutoff is the previous Saturday's
        // midnight and a Sunday message shows its weekday. On a Sunday the cutoff equals
        // yesterday's midnight, so the weekday branch is never reached.
        if (date >= today.getTimeInMillis()) {
            Date d=new Date(date);
            SimpleDateFormat myFmt1=new SimpleDateFormat("HH:mm");
            s=myFmt1.format(d);
        } else if(date >= yestoday.getTimeInMillis()){
            s="昨天";
        } else if(date >= week.getTimeInMillis()){
            Date d=new Date(date);
            SimpleDateFormat myFmt1=new SimpleDateFormat("E");
            s=myFmt1.format(d);
        } else{
            Date d=new Date(date);
            SimpleDateFormat myFmt1=new SimpleDateFormat("yyyy-MM-dd");
            s=myFmt1.format(d);
        }
        return s;
    }

    /**
     * Stored as the row's tag, so the findViewById lookups run only when a row is first inflated.
     */
    class ViewHolder {
        private ImageView iv_header;
        private TextView tv_userName;
        private TextView tv_system_p;
        private TextView tv_date;
        private TextView tv_message;
        private TextView tv_messagenumble;

    }


}
