/*
 * Feeds a two-column timeline of shared books: even positions sit on the left of a central line
 * and odd positions on the right, and a year badge appears where a page from a new year begins.
 * setDatas adds each loaded page and records the page's year and its running end index in two
 * parallel lists. bindView reads those lists to decide whether a row starts a new year, then
 * rebuilds that row's layout rules. To start over, clearData must be called first, because a fresh
 * load through setDatas replaces the rows but keeps the recorded years and boundaries.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.util.DensityUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ShareHistoryBookBean;
import com.garmenia.reader.views.FillRingDrawable;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShareHistoryAdapter extends CommonAdapter<ShareHistoryBookBean> {
	private Context mContext;
	/**
	 * Rows actually shown; getCount and getItem read this list, since the superclass constructor
	 * is given null.
	 */
	private List<ShareHistoryBookBean> datas = new ArrayList<ShareHistoryBookBean>();
	/**
	 * Cumulative end index of each recorded page, paired by index with years; e.g. pages of 5 and
	 * 3 items give [5, 8], so position 5 is the first row of the second page.
	 */
	private List<Integer> pagePosition = new ArrayList<>();
	/**
	 * Year of each recorded page in load order.
	 */
	private List<String> years = new ArrayList<>();

	public ShareHistoryAdapter(Context context) {
		super(context, null);
		mContext = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ShareHistoryBookBean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a row only while the list is
		// unchanged.
		return position;
	}

	@Override
	public int getLayoutId() {
		return R.layout.adapter_sharehistory_item;
	}

	/**
	 * Resets all three lists together so years and boundaries stay paired with the rows; it does
	 * not notify the list view, so the next setDatas call does the refresh.
	 */
	public void clearData() {
		years.clear();
		pagePosition.clear();
		datas.clear();
	}

	/**
	 * A year and boundary are recorded only when both the year and the page are non-empty, so a
	 * page without a year adds rows but no boundary; isFresh true replaces the shown rows, false
	 * appends the page.
	 */
	public void setDatas(boolean isFresh, String year, List<ShareHistoryBookBean> datas) {
		if (!TextUtils.isEmpty(year) && datas != null && datas.size() != 0) {
			years.add(year);
			if (pagePosition.size() > 0){
				// New boundary = last boundary + this page's size; e.g. last boundary 5 and a page
				// of 3 gives 8.
				int sum = datas.size() + pagePosition.get(pagePosition.size() - 1);
				pagePosition.add(sum);
			}else{
				pagePosition.add(datas.size());
			}
		}
		if (isFresh) {
			this.datas.clear();
			if (datas != null && datas.size() > 0)
				this.datas.addAll(datas);
		} else {
			this.datas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public void bindView(ViewHolder viewHolder, final int position, ShareHistoryBookBean item) {
		LinearLayout ll_year = (LinearLayout) viewHolder.findViewById(R.id.ll_year);
		TextView tv_year = (TextView) viewHolder.findViewById(R.id.tv_year);
		View v_hline = viewHolder.findViewById(R.id.v_hline);
		ImageView iv_pic = (ImageView) viewHolder.findViewById(R.id.iv_image);
		TextView tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
		TextView tv_date = (TextView) viewHolder.findViewById(R.id.tv_date);
		TextView tv_status = (TextView) viewHolder.findViewById(R.id.tv_status);
		View v_circle = viewHolder.findViewById(R.id.v_circle);
		View v_vline = viewHolder.findViewById(R.id.v_vline);
		String year;
		boolean isChangeYear = false;
		// A boundary position is the first row of the next page: its index i in pagePosition gives
		// years[i + 1] as this row's year and years[i] as the previous page's year. E.g. years
		// [2020, 2019] with pagePosition [5, 8]: position 5 gets i = 0, so 2019 is compared
		// against 2020 and isChangeYear is true; position 8 is the end of the last page and gets
		// an empty year.
		if (position != 0 && pagePosition.contains(position)){
			int index = pagePosition.indexOf(position);
			if (index >= 0 && index < years.size()-1){
				year = years.get(index+1);
				String preYear = years.get(index);
				// Consecutive pages from the same year show no new badge.
				if (!year.equals(preYear)){
					isChangeYear = true;
				}
			}else{
				year = "";
			}
		}else if (position == 0 && years.size() > 0){
			year = years.get(0);
		}else{
			year = "";
		}
		// The left and right branches mirror each other's LEFT_OF and RIGHT_OF rules.
		if (position % 2 == 0) {//左侧
			// A null item leaves the recycled row's views as they were.
			if (item != null) {
				// Header rows hang the circle and connector below the year badge and hide v_hline
				// while keeping its space.
				if (position == 0 || (pagePosition.contains(position) && isChangeYear)){
					ll_year.setVisibility(View.VISIBLE);
					tv_year.setText(year);
					tv_year.setBackgroundDrawable(new FillRingDrawable(mContext,
							DensityUtil.dipToPixels(mContext, 10), DensityUtil.dipToPixels(mContext, 1)));
					v_hline.setVisibility(View.INVISIBLE);

					RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
							DensityUtil.dipToPixels(mContext, 10), DensityUtil.dipToPixels(mContext, 10));
					circleParams.addRule(RelativeLayout.BELOW, R.id.ll_year);
					circleParams.topMargin = DensityUtil.dipToPixels(mContext, 5);
					circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					v_circle.setLayoutParams(circleParams);

					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							DensityUtil.dipToPixels(mContext, 1));
					lineParams.addRule(RelativeLayout.BELOW, R.id.ll_year);
					lineParams.topMargin = DensityUtil.dipToPixels(mContext, 10);
					lineParams.addRule(RelativeLayout.LEFT_OF, R.id.v_circle);
					v_vline.setLayoutParams(lineParams);

					RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 59),
							DensityUtil.dipToPixels(mContext, 63));
					// The picture and date sit 41.5 dp lower than in a row without a header (52.5
					// vs 11 and 69 vs 27.5) to make room for the badge.
					picParams.topMargin = DensityUtil.dipToPixels(mContext, 52.5f);
					picParams.rightMargin = DensityUtil.dipToPixels(mContext, 5);
					// The left side chains outward from the centre: the circle, the connector line
					// to its left, the picture left of that line, then the date and status right
					// of the picture.
					picParams.addRule(RelativeLayout.LEFT_OF, R.id.v_vline);
					iv_pic.setLayoutParams(picParams);

					RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					dateParams.topMargin = DensityUtil.dipToPixels(mContext, 69);
					dateParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_image);
					tv_date.setLayoutParams(dateParams);
				}else{
					// Rows without a header drop the badge from the layout and anchor the circle
					// and line below v_hline instead.
					ll_year.setVisibility(View.GONE);
					v_hline.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
							DensityUtil.dipToPixels(mContext, 10), DensityUtil.dipToPixels(mContext, 10));
					circleParams.addRule(RelativeLayout.BELOW, R.id.v_hline);
					circleParams.topMargin = DensityUtil.dipToPixels(mContext, 5);
					circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					v_circle.setLayoutParams(circleParams);

					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							DensityUtil.dipToPixels(mContext, 1));
					lineParams.addRule(RelativeLayout.BELOW, R.id.v_hline);
					lineParams.topMargin = DensityUtil.dipToPixels(mContext, 10);
					lineParams.addRule(RelativeLayout.LEFT_OF, R.id.v_circle);
					v_vline.setLayoutParams(lineParams);

					RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 59),
							DensityUtil.dipToPixels(mContext, 63));
					picParams.topMargin = DensityUtil.dipToPixels(mContext, 11);
					picParams.rightMargin = DensityUtil.dipToPixels(mContext, 5);
					picParams.addRule(RelativeLayout.LEFT_OF, R.id.v_vline);
					iv_pic.setLayoutParams(picParams);

					RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					dateParams.topMargin = DensityUtil.dipToPixels(mContext, 27.5f);
					dateParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_image);
					tv_date.setLayoutParams(dateParams);
				}
				RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// In both header and plain rows, the status sits under the connector line, beside
				// the picture.
				statusParams.addRule(RelativeLayout.BELOW, R.id.v_vline);
				statusParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_image);
				statusParams.addRule(RelativeLayout.END_OF, R.id.iv_image);
				tv_status.setLayoutParams(statusParams);

				Glide.with(mContext).load(item.getCover_url()).asBitmap().into(iv_pic);
				// The title is wrapped in Chinese book-title marks.
				tv_name.setText("《" + item.getName() + "》");
				tv_date.setText(item.getDate());
				tv_status.setText(item.getAction());
			}
		} else {//右侧
			if (item != null) {
				if (position == 0 || (pagePosition.contains(position) && isChangeYear)) {
					ll_year.setVisibility(View.VISIBLE);
					tv_year.setText(year);
					tv_year.setBackgroundDrawable(new FillRingDrawable(mContext,
							DensityUtil.dipToPixels(mContext, 10), DensityUtil.dipToPixels(mContext, 1)));
					v_hline.setVisibility(View.INVISIBLE);

					RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
							DensityUtil.dipToPixels(mContext, 10), DensityUtil.dipToPixels(mContext, 10));
					circleParams.addRule(RelativeLayout.BELOW, R.id.ll_year);
					circleParams.topMargin = DensityUtil.dipToPixels(mContext, 5);
					circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					v_circle.setLayoutParams(circleParams);

					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							DensityUtil.dipToPixels(mContext, 1));
					lineParams.addRule(RelativeLayout.BELOW, R.id.ll_year);
					lineParams.topMargin = DensityUtil.dipToPixels(mContext, 10);
					// The right side mirrors the left: the connector runs right of the circle, the
					// picture sits right of the line with a left margin, and the date and status
					// sit to the picture's left.
					lineParams.addRule(RelativeLayout.RIGHT_OF, R.id.v_circle);
					v_vline.setLayoutParams(lineParams);

					RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 59),
							DensityUtil.dipToPixels(mContext, 63));
					picParams.topMargin = DensityUtil.dipToPixels(mContext, 52.5f);
					picParams.leftMargin = DensityUtil.dipToPixels(mContext, 5);
					picParams.addRule(RelativeLayout.RIGHT_OF, R.id.v_vline);
					iv_pic.setLayoutParams(picParams);

					RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					dateParams.topMargin = DensityUtil.dipToPixels(mContext, 69);
					dateParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_image);
					tv_date.setLayoutParams(dateParams);
				}else{
					ll_year.setVisibility(View.GONE);
					v_hline.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
							DensityUtil.dipToPixels(mContext, 10), DensityUtil.dipToPixels(mContext, 10));
					circleParams.addRule(RelativeLayout.BELOW, R.id.v_hline);
					circleParams.topMargin = DensityUtil.dipToPixels(mContext, 5);
					circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					v_circle.setLayoutParams(circleParams);

					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							DensityUtil.dipToPixels(mContext, 1));
					lineParams.addRule(RelativeLayout.BELOW, R.id.v_hline);
					lineParams.topMargin = DensityUtil.dipToPixels(mContext, 10);
					lineParams.addRule(RelativeLayout.RIGHT_OF, R.id.v_circle);
					v_vline.setLayoutParams(lineParams);

					RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 59),
							DensityUtil.dipToPixels(mContext, 63));
					picParams.topMargin = DensityUtil.dipToPixels(mContext, 11);
					picParams.leftMargin = DensityUtil.dipToPixels(mContext, 5);
					picParams.addRule(RelativeLayout.RIGHT_OF, R.id.v_vline);
					iv_pic.setLayoutParams(picParams);

					RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					dateParams.topMargin = DensityUtil.dipToPixels(mContext, 27.5f);
					dateParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_image);
					tv_date.setLayoutParams(dateParams);
				}
				RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPixels(mContext, 62.5f),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				statusParams.addRule(RelativeLayout.BELOW, R.id.v_vline);
				statusParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_image);
				tv_status.setLayoutParams(statusParams);

				Glide.with(mContext).load(item.getCover_url()).asBitmap().into(iv_pic);
				tv_name.setText("《" + item.getName() + "》");
				tv_date.setText(item.getDate());
				tv_status.setText(item.getAction());
			}
		}
	}

}
