/*
 * Shows a three-row profile list (avatar, nickname and signature) whose labels come from a
 * string-array resource and whose values arrive through setDatas. Each row's height, divider
 * colour and visible widgets are chosen by position in bindView. A click on a row asks the hosting
 * UserInfoActivity to open the matching edit dialog.
 */
package com.garmenia.reader.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.util.DensityUtil;
import com.and.base.view.CircleImageView;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.ui.UserInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserInfoListAdapter extends CommonAdapter<String> {
	private Activity mContext;
	private List<String> datas = new ArrayList<String>();
	private Dialog takePicDialog;
	/**
	 * Row labels from the resource array; bindView reads indexes 0 to 2, so the array needs at
	 * least three entries.
	 */
	private ArrayList<String> names = new ArrayList<>(3);

	public UserInfoListAdapter(Activity context) {
		super(context, null);
		mContext = context;
		// Adds one empty value per label, so the list has as many rows as labels before any data
		// arrives.
		String[] names = mContext.getResources().getStringArray(R.array.mine_userinfo_data);
		if (names != null && names.length > 0) {
			for (int i = 0; i < names.length; i++) {
				this.names.add(names[i]);
				this.datas.add("");
			}
		}
	}

	@Override
	public void setDatas(List<String> datas) {
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getLayoutId() {
		return R.layout.adapter_userinfo_list_item;
	}

	@Override
	public void bindView(ViewHolder viewHolder, final int position, String data) {
		RelativeLayout rl_item =(RelativeLayout) viewHolder.findViewById(R.id.rl_item);
		TextView tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
		TextView tv_content = (TextView) viewHolder.findViewById(R.id.tv_content);
		CircleImageView civ_head = (CircleImageView) viewHolder.findViewById(R.id.civ_head);
		View v_space = viewHolder.findViewById(R.id.v_space);
		View v_line = viewHolder.findViewById(R.id.v_divider_line);
		// Positions other than 0 to 2 get no layout changes, only the click listener, which then
		// does nothing.
		switch (position){
			case 0://头像
				// The avatar row is 63 dp tall, against 48 dp for the text rows, and it shows the
				// round image and spacer instead of the content text.
				LinearLayout.LayoutParams avatarRowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPixels(mContext, 63));
				avatarRowParams.gravity = Gravity.CENTER_VERTICAL;
				rl_item.setLayoutParams(avatarRowParams);
				v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider_e1e1e1));
				v_space.setVisibility(View.VISIBLE);
				civ_head.setVisibility(View.VISIBLE);
				// An empty URL skips loading, so the image view keeps whatever it last showed.
				if (!TextUtils.isEmpty(data)){
					ImageLoader.getInstance().displayImage(data, civ_head, ImageLoadOptions.getInstance().getAvatarOption());
				}
				tv_content.setVisibility(View.GONE);
				tv_name.setText(names.get(0));
				break;
			case 1://昵称
				LinearLayout.LayoutParams nickRowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPixels(mContext, 48));
				nickRowParams.gravity = Gravity.CENTER_VERTICAL;
				rl_item.setLayoutParams(nickRowParams);
				v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
				v_space.setVisibility(View.GONE);
				civ_head.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(data);
				tv_name.setText(names.get(1));
				break;
			case 2://个性签名
				LinearLayout.LayoutParams signatureRowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPixels(mContext, 48));
				signatureRowParams.gravity = Gravity.CENTER_VERTICAL;
				rl_item.setLayoutParams(signatureRowParams);
				v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider_e1e1e1));
				v_space.setVisibility(View.GONE);
				civ_head.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				// An empty signature falls back to a fixed prompt text.
				String signatrue = "说些什么吧，不要让人觉得你很懒";
				if (!TextUtils.isEmpty(data)){
					signatrue = data;
				}
				tv_content.setText(signatrue);
				tv_name.setText(names.get(2));
				break;
		}
		rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (position){
					case 0:
						// Clicks act only when the hosting activity is a UserInfoActivity; in any
						// other activity they are ignored.
						if (mContext instanceof UserInfoActivity)
							((UserInfoActivity) mContext).showTakePhotoDialog();
						break;
					case 1:
						if (mContext instanceof UserInfoActivity)
							((UserInfoActivity) mContext).showEditNicknameDialog();
						break;
					case 2:
						if (mContext instanceof UserInfoActivity)
							((UserInfoActivity) mContext).showEditSignatureDialog();
						break;
				}
			}
		});
	}

}
