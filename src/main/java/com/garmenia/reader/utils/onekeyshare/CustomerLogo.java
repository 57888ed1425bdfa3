/*
 * One extra button for the share panel, with its image, label and click handler held as plain
 * public fields.
 */
package com.garmenia.reader.utils.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义分享按钮 */
public class CustomerLogo {
	public Bitmap logo;                          //LOGO图片
	public String label;                         //分享按钮上显示的文字
	public View.OnClickListener listener;        //点击事件
}
