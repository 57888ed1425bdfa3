/*
 * List adapter that shows one emoji image per entry, using the resource id of the ChatEmoji at
 * that position. Cells are recycled through a ViewHolder kept in each view's tag.
 */
package com.garmenia.view.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garmenia.xmpp.R;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<ChatEmoji> emojiList;

	/**
	 * Package-private, and keeps the given list itself, so the adapter reads whatever that list
	 * holds at the time of each call.
	 */
	FaceAdapter(Context context, List<ChatEmoji> emojiList) {
		this.context = context;
		this.emojiList = emojiList;
	}

	@Override
	public int getCount() {
		return emojiList.size();
	}

	@Override
	public ChatEmoji getItem(int position) {
		return emojiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup viewgroup) {
		ViewHolder holder;
		if (contentview == null) {
			holder = new ViewHolder();
			contentview = LayoutInflater.from(context).inflate(R.layout.view_item_face, null);
			holder.iv_face = (ImageView) contentview.findViewById(R.id.iv_face);
			contentview.setTag(holder);
		} else {
			holder = (ViewHolder) contentview.getTag();
		}
		// Set on every call, since a recycled cell still shows the previous emoji.
		holder.iv_face.setImageResource(emojiList.get(position).getId());

		return contentview;
	}

	class ViewHolder {
		private ImageView iv_face;

	}

}
