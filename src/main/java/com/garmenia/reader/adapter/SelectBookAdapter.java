/*
 * Lists books for picking at most one, each drawn as a SelectBookView row with a radio button.
 * setDatas loads or appends books, and checkedPosition reports the chosen index, or -1 for none.
 * Each tap toggles that index and redraws every row, so only the chosen row, if any, shows as
 * checked.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.views.SelectBookView;

import java.util.ArrayList;
import java.util.List;

public class SelectBookAdapter extends BaseAdapter {

    private Context mContext;

    private List<BookListBean> listBeanList = new ArrayList<>();

    /**
     * Index into listBeanList of the chosen book, or -1 when nothing is chosen.
     */
    private int checkedPosition = -1;

    public SelectBookAdapter(Context pContext) {
        mContext = pContext;
    }

    /**
     * With isRefresh false the new books are appended and the selected index is kept. A refresh
     * replaces the books and clears the selection, which pointed into the old list.
     */
    public void setDatas(boolean isRefresh, List<BookListBean> datas) {
        if (isRefresh) {
            listBeanList.clear();
            checkedPosition = -1;
        }
        // datas must not be null here, since addAll throws on a null list.
        listBeanList.addAll(datas);
        notifyDataSetChanged();
    }

    public int checkedPosition() {
        return checkedPosition;
    }

    public List<BookListBean> getAllData() {
        // Returns the adapter's own list, so changes made through it do not trigger
        // notifyDataSetChanged.
        return listBeanList;
    }

    @Override
    public int getCount() {
        return listBeanList.size();
    }

    @Override
    public BookListBean getItem(int position) {
        return listBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        SelectBookView view;
        if (converView == null) {
            view = new SelectBookView(mContext);
        } else {
            view = (SelectBookView) converView;
        }

        BookListBean bookListBean = listBeanList.get(position);
        view.setIv_conver(bookListBean.getCover_url());
        view.setTv_content(bookListBean.getRemark());
        view.setTv_name(bookListBean.getName());
        // The radio state is set from checkedPosition on every bind, not kept from the recycled
        // view.
        if (checkedPosition == position) {
            view.setmRadioButton(true);
        } else {
            view.setmRadioButton(false);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the checked row clears the choice. Tapping any other row moves the
                // choice there, and the redraw unchecks the old row.
                boolean isChecked = view.isChecked();
                if (isChecked) {
                    checkedPosition = -1;
                } else {
                    checkedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
