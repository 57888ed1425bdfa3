/*
 * Binds a settings list by position. Each row shows its label, and for rows 0 to 3 the position
 * decides which of the switch, cache text and arrow icon appear and which divider color is used.
 * Only row 0 reacts to taps: it asks for confirmation, then deletes the external cache on a
 * background thread.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.ThreadUtils;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置列表适配器
 */
public class SettingsListAdapter extends CommonAdapter<String> {

    /**
     * Copy of the list passed in, filled once in the constructor; null or empty input leaves it
     * empty.
     */
    private List<String> datas = new ArrayList<>();
    private Context mContext;

    public SettingsListAdapter(Context context, List<String> ds) {
        super(context, ds);
        this.datas.clear();
        if (ds != null && ds.size() > 0) {
            this.datas.addAll(ds);
        }
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_settings_item;
    }

    @Override
    public void bindView(ViewHolder holder, final int position, String item) {
        TextView tv_name = (TextView) holder.findViewById(R.id.tv_name);
        tv_name.setText(item);
        View v_line = holder.findViewById(R.id.v_divider_line);
        CheckBox cb_switch = (CheckBox) holder.findViewById(R.id.cb_switch);
        ImageView iv_shap = (ImageView) holder.findViewById(R.id.iv_shap);
        TextView tv_cache = (TextView) holder.findViewById(R.id.tv_cache);
        // Every case sets all three widgets because a recycled row keeps the last row's state. Row
        // 3 differs from row 2 only in its divider color resource. Positions past 3 set nothing
        // and keep whatever the recycled view had.
        switch (position) {
            case 0:
                cb_switch.setVisibility(View.GONE);
                tv_cache.setVisibility(View.VISIBLE);
                iv_shap.setVisibility(View.VISIBLE);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
                break;
            case 1:
                cb_switch.setVisibility(View.VISIBLE);
                tv_cache.setVisibility(View.GONE);
                iv_shap.setVisibility(View.GONE);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
                break;
            case 2:
                cb_switch.setVisibility(View.GONE);
                tv_cache.setVisibility(View.GONE);
                iv_shap.setVisibility(View.VISIBLE);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
                break;
            case 3:
                cb_switch.setVisibility(View.GONE);
                tv_cache.setVisibility(View.GONE);
                iv_shap.setVisibility(View.VISIBLE);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider_e1e1e1));
                break;
        }

        // Set on each bind, replacing any listener the recycled view had; the handler switches on
        // this bind's position.
        if (holder.getConvertView() != null) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0: {
                            // The deletion runs only from the listener passed to the confirm
                            // dialog.
                            DialogUtil.showConfirmDialog(context, "确定清除缓存?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // File deletion runs through ThreadUtils instead of on the
                                    // click handler. Nothing reports back when it finishes, so the
                                    // cache text is not refreshed here.
                                    ThreadUtils.getInstance().excute(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileCacheUtil.getInstance().deleteExternalAllCache(context);
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    }
                }
            });
        }
    }
}
