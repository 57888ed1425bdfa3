package com.garmenia.reader.abase.ui;

/**
 * Fragment切换
 */
public interface IFragmentSwitcher {
	/**
	 * 添加fragment到主页面里
	 * 
	 * @param frag
	 *            Fragment
	 */
	public void addFrag(BaseCommonFragment frag);

	/**
	 * 切换到指定的fragment界面，但是没有tag
	 * 
	 * @param frag
	 *            Fragment
	 */
	public void switchToFrag(BaseCommonFragment frag);

	/**
	 * 切换到指定的fragment界面，带tag
	 * 
	 * @param frag
	 *            Fragment
	 * @param tag
	 *            tag
	 */
	public void switchToFrag(BaseCommonFragment frag, String tag);

	/**
	 * Moves from one fragment to another, hiding the first. Passing the same fragment twice does
	 * nothing.
	 */
	public void switchToFrag(BaseCommonFragment from, BaseCommonFragment to);
}
