/*
 * Lists nearby books, showing each one's cover, bracketed title and author. The adapter keeps its
 * own list rather than the one given to the base adapter. setDatas appends a page, or replaces the
 * list on refresh, and getCount, getItem and bindView all read that list. A tap first posts an
 * EventBus message to dismiss a book dialog, then opens one of two detail screens depending on
 * whether the book belongs to the current user.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.BookDetailActivity;
import com.garmenia.reader.ui.BookDetailChangeActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NearBookListAdapter extends CommonAdapter<BookListBean> {
    private Context mContext;
    /**
     * Backing list for the count, item lookups and binding; the base class is given null.
     */
    private ArrayList<BookListBean> bookBeanArrayList = new ArrayList<>();

    public NearBookListAdapter(Context context) {
        super(context, null);
        this.mContext = context;
    }

    /**
     * isRefresh true replaces the contents and false appends, so 10 rows followed by a page of 5
     * gives 15. A null list makes addAll throw NullPointerException, and on a refresh the old rows
     * are already cleared by then.
     */
    public void setDatas(boolean isRefresh, List<BookListBean> beanArrayList) {
        if (isRefresh) {
            bookBeanArrayList.clear();
        }
        bookBeanArrayList.addAll(beanArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookBeanArrayList.size();
    }

    @Override
    public BookListBean getItem(int position) {
        return bookBeanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_nearbooklist_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, final BookListBean item) {
        ImageView iv_conver = viewHolder.findViewById(R.id.iv_conver);
        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        TextView tv_brief = viewHolder.findViewById(R.id.tv_brief);
        // Glide loads the cover asynchronously as a bitmap, tied to mContext's lifecycle.
        Glide.with(mContext).load(item.getCover_url()).asBitmap().into(iv_conver);
        tv_name.setText("《" + item.getName() + "》");
        tv_brief.setText(item.getAuthor());

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain takes a Message from the shared pool. It is posted before
                // navigation so any subscriber can close the dialog first.
                Message msg = Message.obtain();
                msg.what = EventEmun.UI_EVENT_DISMISS_BOOK_DIALOG;
                EventBus.getDefault().post(msg);
                // Books owned by another user open BookDetailChangeActivity and the user's own
                // books open BookDetailActivity. Both screens get the id as the "bookId" extra.
                if (item.getUser_id() != Integer.valueOf(MyApplication.getApplication().getUid())) {
                    Intent intent = new Intent(mContext, BookDetailChangeActivity.class);
                    intent.putExtra("bookId", item.getBook_id());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, BookDetailActivity.class);
                    intent.putExtra("bookId", item.getBook_id());
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
