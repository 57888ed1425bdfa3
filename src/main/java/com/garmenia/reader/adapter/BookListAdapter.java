/*
 * Lists books with a cover, the name in 《》 brackets, a remark, a distance line and either the
 * owner's name or, in personal mode, the book's status. Tapping a row opens
 * BookDetailChangeActivity for other users' books and BookDetailActivity for the user's own, each
 * with the book id. Rows come from the adapter's own list, filled by setDatas.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.ui.BookDetailActivity;
import com.garmenia.reader.ui.BookDetailChangeActivity;
import com.garmenia.reader.utils.TextUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends CommonAdapter<BookListBean> {
    private Context mContext;
    private ArrayList<BookListBean> bookBeanArrayList = new ArrayList<>();
    /**
     * Set through isPersonal before binding; false shows the owner name with a user icon, true
     * shows a colored status word.
     */
    private boolean isPerson = false;

    public BookListAdapter(Context mContext) {
        super(mContext, null);
        this.mContext = mContext;
    }

    public void isPersonal(boolean isPersonal) {
        this.isPerson = isPersonal;
    }


    /**
     * A refresh clears the list, otherwise new books are appended; beanArrayList must not be null.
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
        return R.layout.adapter_booklist_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, final BookListBean item) {

        ImageView iv_conver = (ImageView) viewHolder.findViewById(R.id.iv_conver);
        TextView tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
        TextView tv_brief = (TextView) viewHolder.findViewById(R.id.tv_brief);
        final TextView tv_author = (TextView) viewHolder.findViewById(R.id.tv_author);
        TextView tv_distance = (TextView) viewHolder.findViewById(R.id.tv_distance);

        Glide.with(mContext).load(item.getCover_url()).asBitmap().into(iv_conver);
        tv_name.setText("《" + item.getName() + "》");
        tv_brief.setText(item.getRemark());
        if (isPerson) {
            // This clears any left-side icon the reused view had, since this mode shows a plain
            // status word. Status 0 (awaiting exchange) and 1 (awaiting gift) are blue, and 2
            // (undecided) uses the topic color; any other value keeps the reused row's text and
            // color.
            tv_author.setCompoundDrawables(null, null, null, null);
            if (item.getStatus() == 0) {
                tv_author.setTextColor(mContext.getResources().getColor(R.color.common_text_color_72b1ff));
                tv_author.setText("待交换");

            } else if (item.getStatus() == 1) {
                tv_author.setTextColor(mContext.getResources().getColor(R.color.common_text_color_72b1ff));
                tv_author.setText("待赠送");
            } else if (item.getStatus() == 2) {
                tv_author.setTextColor(mContext.getResources().getColor(R.color.topic_color));
                tv_author.setText("待定");
            }

        } else {
            // setCompoundDrawables draws a drawable at its own bounds, so they are set to its
            // minimum size first; with unset bounds the icon would have no size.
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.small_user_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_author.setCompoundDrawables(drawable, null, null, null);
            tv_author.setText(item.getUser_name());

        }


        // The distance text comes from TextUtil.distanceFormat, prefixed with 距我 ("from me").
        tv_distance.setText("距我" + TextUtil.distanceFormat(item.getDistance()));

        // Ownership is decided by comparing the book's user_id with the logged-in uid parsed by
        // Integer.valueOf, so getUid must be numeric. For example, user_id 7 against uid "7" opens
        // BookDetailActivity, and any other id opens BookDetailChangeActivity.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断查看的是自己的书籍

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
