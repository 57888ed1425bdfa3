/*
 * Dialog with one wheel for choosing a value from an array, reporting the choice through
 * OnCompleteListener. The constructor only stores the array, the starting value and the listener.
 * onCreate builds the wheel, moves it to the starting value and registers the dialog as its change
 * listener. After that, onChanged keeps options in step with the wheel. The complete button passes
 * options to the listener, and both buttons close the dialog.
 */
package com.garmenia.reader.abase.views.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.and.base.util.DensityUtil;
import com.garmenia.reader.R;

/**
 * 公共的滚动选择器
 */
public class OneWheelDialog<T> extends Dialog implements OnWheelChangedListener,View.OnClickListener {

    private Button cancel, complete;  //  cancel 取消  complete 完成
    private Context context;
    private Resources resources;
    private T options;  // 当前选中的选项
    private T[] optionses;
    private OnCompleteListener completeListener;  // completeListener  选择完成的监听
    private WheelView wheelView;
    private boolean isSetting = true;


    public OneWheelDialog(Context context, T[] optionses, T options, OnCompleteListener completeListener) {
        super(context, R.style.loading_dialog);
        this.context = context;
        resources = context.getResources();
        this.completeListener = completeListener;
        this.optionses = optionses;
        this.options = options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.8);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheel1, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelView = (WheelView) findViewById(R.id.wheelview);
        cancel = (Button) findViewById(R.id.btn_cancel);
        complete = (Button) findViewById(R.id.btn_complete);

        int textSize_VALUE = DensityUtil.sp2px(context, 28);
        int textSize_ITEM = DensityUtil.sp2px(context, 22);
        wheelView.TEXT_SIZE_VALUE = textSize_VALUE;
        wheelView.TEXT_SIZE_ITEM = textSize_ITEM;

        wheelView.setAdapter(new ArrayWheelAdapter<>(optionses));
        // The starting value is matched by identity or equals, and the first match wins. If
        // nothing matches, setCurrentItem is not called and options keeps the passed value.
        if (options != null) {
            for (int i = 0; i < optionses.length; i++) {
                if (options == optionses[i] || options.equals(optionses[i])) {
                    wheelView.setCurrentItem(i);
                    break;
                }
            }
        } else {
            // With no starting value the first element is chosen, which needs a non-empty array.
            wheelView.setCurrentItem(0);
            options = optionses[0];
        }

        // The change listener is registered after the first setCurrentItem, so that positioning
        // does not go through onChanged.
        cancel.setOnClickListener(this);
        complete.setOnClickListener(this);
        // 添加滚动变化事件
        wheelView.addChangingListener(this);

        wheelView.setVisibleItems(4);

        isSetting=false;
    }

    @Override
    // 当滚轮滚动时会回调，监听滚动变化值
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item rather than using oldValue or newValue.
        int pCurrent = wheelView.getCurrentItem();
        options=optionses[pCurrent];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_complete:
                // completeListener is called without a null check, so the constructor must receive
                // a listener.
                completeListener.onComplete(options);
                dismiss();
                break;
        }
    }

    /**
     * 选择完成后的监听器
     */
    public interface OnCompleteListener<T> {
        void onComplete(T options);
    }


}
