/* Stand-in for the private base library's list adapter base: subclasses give the row layout and
 * bind each item into a ViewHolder. */
package com.and.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;

    public CommonAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public abstract int getLayoutId();

    public abstract void bindView(ViewHolder holder, int position, T item);

    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, getLayoutId(), position);
        bindView(holder, position, getItem(position));
        return holder.getConvertView();
    }
}
