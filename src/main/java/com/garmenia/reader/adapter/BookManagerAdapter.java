/*
 * Lists books with a cover, bracketed name, remark and a colored status label, and opens
 * BookDetailActivity with the book id when a row is tapped. Unlike BookListAdapter it shows no
 * owner or distance and never checks who owns the book. Rows live in the adapter's own list,
 * filled by setDatas.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.ui.BookDetailActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BookManagerAdapter extends CommonAdapter<BookListBean> {
    private Context mContext;
    /**
     * Backing list read by getCount and getItem; the base class gets null, so only setDatas fills
     * it.
     */
    private ArrayList<BookListBean> bookBeanArrayList = new ArrayList<>();

    public BookManagerAdapter(Context mContext) {
        super(mContext, null);
        this.mContext = mContext;
    }


    /**
     * A refresh replaces the rows, otherwise the list grows by the new page; beanArrayList must
     * not be null.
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
        return R.layout.adapter_bookmanager_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, final BookListBean item) {

        ImageView iv_conver = (ImageView) viewHolder.findViewById(R.id.iv_conver);
        TextView tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
        TextView tv_brief = (TextView) viewHolder.findViewById(R.id.tv_brief);
        TextView tv_status = (TextView) viewHolder.findViewById(R.id.tv_status);
        viewHolder.findViewById(R.id.v_line);
        Glide.with(mContext).load(item.getCover_url()).asBitmap().into(iv_conver);

        tv_name.setText("《" + item.getName() + "》");
        tv_brief.setText(item.getRemark());
        // Status 0 reads awaiting exchange and 1 awaiting gift, both in the blue text color; 2
        // reads undecided in the topic color. Any other status sets nothing, so a reused row keeps
        // its previous label and color.
        if (item.getStatus() == 0) {
            tv_status.setText("待交换");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.common_text_color_72b1ff));
        } else if (item.getStatus() == 1) {
            tv_status.setText("待赠送");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.common_text_color_72b1ff));
        } else if (item.getStatus() == 2) {
            tv_status.setText("待定");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.topic_color));
        }

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row opens the same detail screen, keyed only by the tapped book's id under
                // "bookId".
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("bookId", item.getBook_id());
                mContext.startActivity(intent);
            }
        });
    }
}
