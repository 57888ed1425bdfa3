/*
 * Abstract base activity that wraps every layout in a RelativeLayout root, optionally with a
 * TitleBarView or Toolbar header above it. It then colours the status bar. It also records whether
 * the write permission was granted, shows a lazily built loading dialog on the UI thread, and
 * reports pause and resume to JPush and MobclickAgent. Subclasses pick the header by overriding
 * showTitleBar() or calling setShowToolBar, and turn off status bar colouring with
 * setHintStatusBar. These calls work only before setContentView, which reads them once.
 */
package com.garmenia.reader.abase.ui;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseActivity;
import com.and.base.view.TitleBarView;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.PermissionUtils;
import com.garmenia.reader.abase.views.statusbar.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCommonAcitivty extends BaseActivity {

	protected Toolbar toolbar;
	protected TitleBarView titleBarView;
	private boolean uMengEnabled = true;
	protected PopupWindow popupWindow;
	private boolean isShowToolBar = true;
	protected boolean grantedPermission = false;
	protected int mAlpha = 20;
	protected int mStatusBarColor;
	protected boolean hintStatusBar = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBar reads this field during setContentView, so a subclass that wants another
		// colour must assign it after super.onCreate and before setContentView.
		mStatusBarColor = getResources().getColor(R.color.colorPrimary);
		setStatusBarTintEnabled(false);
	}

	/**
	 * The header is chosen in fixed order: showTitleBar() wins, otherwise the Toolbar is used
	 * while isShowToolBar is true (its default), otherwise there is none. A subclass that
	 * overrides nothing therefore gets the Toolbar branch.
	 */
	@Override
	public void setContentView(int layoutResID) {
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rllp);
		// The fixed root id lets other code find this wrapper no matter which branch built it.
		rl.setId(R.id.root_rl_container_id);
		if (showTitleBar()) {
			View titleLayout = getLayoutInflater().inflate(
					R.layout.abase_titlebar, null);

			getLayoutInflater().inflate(
					R.layout.abase_common_line, null);
			titleBarView = (TitleBarView) titleLayout
					.findViewById(R.id.titleBar);
			titleBarView.getCenterTitle().setTextColor(getResources().getColor(R.color.colorPrimary));
			titleBarView
					.setBtnLeftOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Goes through the overridden finish(), so the slide-out animation
							// plays here too.
							finish();
						}
					});
			LinearLayout ll_container = new LinearLayout(this);
			ll_container.setId(R.id.root_ll_container_id);
			ll_container.setBackgroundColor(getResources().getColor(
					R.color.white));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ll_container.setLayoutParams(params);
			ll_container.setOrientation(LinearLayout.VERTICAL);
			ll_container.setPadding(0, 0, 0, 0);
			ll_container.addView(titleLayout);

			// The content sits below the header in the vertical LinearLayout and is given
			// MATCH_PARENT params, so it takes the rest of the height.
			ll_container.addView(getLayoutInflater().inflate(layoutResID, null),
					params);

			rl.addView(ll_container);
			super.setContentView(rl);

		} else if (isShowToolBar()) {
			View titleLayout = getLayoutInflater()
					.inflate(R.layout.toolbar, null);
			getLayoutInflater().inflate(
					R.layout.abase_common_line, null);
			toolbar = (Toolbar) titleLayout.findViewById(R.id.toolbar);
			toolbar.setTitle("设置");
			// Making the Toolbar the action bar with home-as-up enabled produces android.R.id.home
			// clicks, which onOptionsItemSelected turns into finish().
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			LinearLayout ll_container = new LinearLayout(this);
			ll_container.setId(R.id.root_ll_container_id);
			ll_container.setBackgroundColor(getResources().getColor(
					R.color.white));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ll_container.setLayoutParams(params);
			ll_container.setOrientation(LinearLayout.VERTICAL);
			ll_container.setPadding(0, 0, 0, 0);
			ll_container.addView(titleLayout);

			ll_container.addView(getLayoutInflater().inflate(layoutResID, null),
					params);
			rl.addView(ll_container);
			super.setContentView(rl);
		} else {
			// Without a header, the content fills the root directly, and the root gets a white
			// background.
			rl.addView(getLayoutInflater().inflate(layoutResID, null),
					rllp);
			rl.setBackgroundResource(R.drawable.white);
			super.setContentView(rl);
		}
		// Runs after super.setContentView so the status bar helper acts on the view that is now
		// installed.
		if(isHintStatusBar()){
			setStatusBar();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Any denied result returns at once and leaves the flag as it was. An empty grantResults
		// array passes the loop and sets the flag to true. Nothing here sets the flag back to
		// false; only setGrantedPermission does.
		case PermissionUtils.WRITE_PERMISSION_REQ_CODE:
			for (int ret : grantResults) {
				if (ret != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			grantedPermission = true;
			break;
		}
	}


	protected void setStatusBar() {
		StatusBarUtil.setColorForSwipeBack(this, mStatusBarColor);
	}



	protected void showLoadingDialog(final String msg) {
		// Posting to the UI thread lets background threads call this. The dialog is built once,
		// with the first msg. Later calls reuse it, so their msg text is not applied. The
		// isShowing check keeps a second call from showing it twice.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = DialogUtil.getCenterProgressDialog(BaseCommonAcitivty.this, msg, true);
				}
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}

	protected void dismissLoadingDialog() {
		// Also posted to the UI thread. It only hides the dialog and keeps the instance, so a
		// later showLoadingDialog shows the same one again.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		});
	}

	private Dialog loadingDialog;

	@Override
	protected void showToast(int strId) {
		showToast(getString(strId));
	}

	@Override
	public void finish() {
		// Calling overridePendingTransition right after super.finish() sets the exit animation.
		// Every finish path, including the title bar button and the home item, slides out this
		// way.
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Subclasses return true to get the TitleBarView header, which takes precedence over the
	 * Toolbar.
	 */
	protected boolean showTitleBar() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		if (isuMengEnabled()) {
			//友盟统计代码
			MobclickAgent.onPageStart(getClass().getSimpleName());
				MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		if (isuMengEnabled()) {
			//友盟统计代码
			MobclickAgent.onPageEnd(getClass().getSimpleName());
			MobclickAgent.onPause(this);
		}
		// Any popup still showing is dismissed and the reference cleared on every pause. A
		// subclass must create the popup again after resuming.
		if(popupWindow!=null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}

		popupWindow = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		/**
		 * 返回键 结束当前页面
		 */
		if (id == android.R.id.home) {
			// finish() runs, and the item is still passed to super, whose result is returned.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isShowToolBar() {
		return isShowToolBar;
	}

	/**
	 * Only affects layouts built by later setContentView calls.
	 */
	public void setShowToolBar(boolean showToolBar) {
		isShowToolBar = showToolBar;
	}

	public boolean isuMengEnabled() {
		return uMengEnabled;
	}

	public void setuMengEnabled(boolean uMengEnabled) {
		this.uMengEnabled = uMengEnabled;
	}

	public boolean isHintStatusBar() {
		return hintStatusBar;
	}

	/**
	 * Set this to false before setContentView to leave the status bar uncoloured.
	 */
	public void setHintStatusBar(boolean hintStatusBar) {
		this.hintStatusBar = hintStatusBar;
	}

	public boolean isGrantedPermission() {
		return grantedPermission;
	}

	public void setGrantedPermission(boolean grantedPermission) {
		this.grantedPermission = grantedPermission;
	}
}
