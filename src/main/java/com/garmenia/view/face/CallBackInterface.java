/*
 * Callback with one method, answerQues, that receives a single string.
 */
package com.garmenia.view.face;

public interface CallBackInterface {

	public abstract void answerQues(String mods);
}
