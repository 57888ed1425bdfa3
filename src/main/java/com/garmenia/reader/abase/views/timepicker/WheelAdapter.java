package com.garmenia.reader.abase.views.timepicker;

/**
 * wheel view adapter
 * 类似于ListView 的界面加载器
 */
public interface WheelAdapter {
	/**
	 * get wheel view items count
	 */
	int getItemsCount();
	
	/**
	 * get wheel view item
	 * @param index the item index
	 * @return the item or null
	 */
	String getItem(int index);
	
	/**
	 * get max length of items
	 * @return the max length
	 */
	int getMaximumLength();
}
