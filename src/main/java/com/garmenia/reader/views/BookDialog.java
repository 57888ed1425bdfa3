/*
 * Dialog listing one nearby user's books under their avatar, name and distance. Each constructor
 * runs init, which registers with the default EventBus, inflates the layout, attaches the list
 * adapter and sizes the content. show(NearBookListBean) then fills the views and opens the dialog.
 * A posted dismiss message can close it from elsewhere, and onDestory removes the EventBus
 * registration.
 */
package com.garmenia.reader.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.and.base.view.ListViewForScrollView;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.NearBookListBean;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.adapter.NearBookListAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.PersonHomeActivity;
import com.garmenia.reader.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


public class BookDialog extends Dialog {
    private View ContentView;
    private ListViewForScrollView listView;
    private NearBookListAdapter adapter;
    private CircleImageView civ_head;
    private TextView tv_name;
    private TextView tv_distance;
    private ImageButton ib_Close;
    private Context mContext;

    public BookDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BookDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BookDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context){
        // Every constructor registers here, and only onDestory undoes it, so an instance keeps
        // receiving messages until that is called.
        EventBus.getDefault().register(this);
        mContext=context;
        // Inflated with no parent; its layout params are supplied at setContentView below.
        ContentView = getLayoutInflater().inflate(R.layout.dialog_booklist_layout,null);
        listView= (ListViewForScrollView) ContentView.findViewById(R.id.lv_list);
        civ_head= (CircleImageView) ContentView.findViewById(R.id.civ_head);
        tv_name= (TextView) ContentView.findViewById(R.id.tv_name);
        tv_distance= (TextView) ContentView.findViewById(R.id.tv_distance);
        ib_Close= (ImageButton) ContentView.findViewById(R.id.ib_close);
        adapter=new NearBookListAdapter(context);
        listView.setAdapter(adapter);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        // Content width is 80% of the screen width, truncated to an int: a 1080-pixel-wide screen
        // gives 864 pixels. The height wraps the content.
        int width = (int) (metric.widthPixels * 0.8);
        RelativeLayout.LayoutParams relLp=new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(ContentView,relLp);
        ib_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog only when the bean is non-null and has at least one book; otherwise it only
     * toasts a no-books message and the dialog stays hidden. Each call replaces the avatar click
     * listener, so a tap opens the profile of the latest bean.
     */
    public void show(final NearBookListBean bookListBeen){

        if(bookListBeen!=null&&bookListBeen.getBooks()!=null&&bookListBeen.getBooks().size()>0){
            adapter.setDatas(true,bookListBeen.getBooks());
            ImageLoader.getInstance().displayImage(bookListBeen.getSmall_avatar(),civ_head, ImageLoadOptions.getInstance().getAvatarOption());
            tv_name.setText(bookListBeen.getUser_name());
            tv_distance.setText(TextUtil.distanceFormat(bookListBeen.getDistance()));
            civ_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before starting the profile screen, which receives the user id
                    // under the "user_id" extra.
                    dismiss();
                    Intent intent=new Intent(mContext,PersonHomeActivity.class);
                    intent.putExtra("user_id",bookListBeen.getUser_id());
                    mContext.startActivity(intent);
                }
            });
            show();
        }else {
            ToastUtil.toasts(mContext,"没有任何书籍");
        }

    }

    @Subscribe
    public void handleUIEvent(Message message){
        // Only UI_EVENT_DISMISS_BOOK_DIALOG closes the dialog; messages with any other what value
        // are ignored.
        switch (message.what){
            case EventEmun.UI_EVENT_DISMISS_BOOK_DIALOG:
                dismiss();
                break;
        }
    }

    /**
     * Counterpart to the register call in init; call it when the dialog is discarded.
     */
    public void onDestory(){
        EventBus.getDefault().unregister(this);
    }
}
