/*
 * Fragment-hosting base activity that builds the same optional title bar or Toolbar wrapper. It
 * tracks the write permission and reports pause and resume to JPush and MobclickAgent. It carries
 * out IFragmentSwitcher with support FragmentTransactions into the container id a subclass
 * supplies. onCreate installs the subclass's default fragment: a tagged replace when
 * getDefaultFragmentTag() is non-null, otherwise a plain add. The switch methods differ in
 * back-stack use and commit style, which decides what the Back key does. The loading dialog here
 * is rebuilt on each show and is not posted to the UI thread, so callers must already be on it.
 */
package com.garmenia.reader.abase.ui;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseFragmentActivity;
import com.and.base.view.TitleBarView;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.PermissionUtils;
import com.garmenia.reader.abase.views.statusbar.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCommonFragmentActivity extends BaseFragmentActivity implements IFragmentSwitcher {

	protected Toolbar toolbar;
	protected TitleBarView titleBarView;
	private boolean uMengEnabled = true;
	private boolean isShowToolBar = true;
	protected boolean grantedPermission = false;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTintEnabled(false);
		// setStatusBar in this class reads colorPrimary directly, so assigning mStatusBarColor
		// does not change the status bar colour.
		mStatusBarColor = getResources().getColor(R.color.colorPrimary);
		// commit() only schedules the transaction, so the container view can come from a
		// setContentView call later in the subclass's onCreate.
		if (getDefaultFragmentTag() != null) {
			switchToFrag(getDefaultFragment(), getDefaultFragmentTag());
		} else {
			addFrag(getDefaultFragment());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rllp);
		rl.setId(R.id.root_rl_container_id);
		// Same branch order as the non-fragment base: title bar first, then Toolbar while
		// isShowToolBar is true, then no header.
		if (showTitleBar()) {
			View titleLayout = getLayoutInflater().inflate(
					R.layout.abase_titlebar, null);
			titleBarView = (TitleBarView) titleLayout
					.findViewById(R.id.titleBar);
			getLayoutInflater().inflate(
					R.layout.abase_common_line, null);
			titleBarView.getCenterTitle().setTextColor(getResources().getColor(R.color.black));
			titleBarView
					.setBtnLeftOnclickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			LinearLayout ll_container = new LinearLayout(this);
			ll_container.setId(R.id.root_ll_container_id);
			ll_container.setBackgroundColor(getResources().getColor(R.color.white));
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

		} else if (isShowToolBar()) {
			View titleLayout = getLayoutInflater()
					.inflate(R.layout.toolbar, null);
			getLayoutInflater().inflate(
					R.layout.abase_common_line, null);
			toolbar = (Toolbar) titleLayout.findViewById(R.id.toolbar);
			toolbar.setTitle("设置");
			setSupportActionBar(toolbar);
			// Home-as-up makes the Toolbar's back arrow arrive as android.R.id.home, which
			// onOptionsItemSelected turns into finish().
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			LinearLayout ll_container = new LinearLayout(this);
			ll_container.setBackgroundColor(getResources().getColor(R.color.white));
			ll_container.setId(R.id.root_ll_container_id);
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
			// Unlike the header branches, this one gives the root no background of its own.
			rl.addView(getLayoutInflater().inflate(layoutResID, null),
					rllp);
			super.setContentView(rl);
		}
		// Must follow super.setContentView so the helper sees the installed view. Set
		// hintStatusBar to false beforehand to skip it.
		if(isHintStatusBar()){
			setStatusBar();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Any denied result leaves the flag unchanged. An empty grantResults array sets it to
		// true. Only setGrantedPermission clears it.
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
		StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * Whatever this returns is installed in onCreate, and a null return installs nothing.
	 */
	public abstract BaseCommonFragment getDefaultFragment();

	/**
	 * Returning null makes onCreate add the default fragment untagged instead of replacing with a
	 * tag.
	 */
	public abstract String getDefaultFragmentTag();

	/**
	 * Every transaction in this class targets this id, so it must name a view inside the inflated
	 * layout.
	 */
	public abstract int getFragContainerId();
	@Override
	public void addFrag(BaseCommonFragment frag) {
		// Adds on top of whatever the container holds, without removing it, and not onto the back
		// stack. A null fragment is ignored. Plain commit() throws if called after the state is
		// saved.
		if (frag != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(getFragContainerId(), frag);
			transaction.commit();
		}
	}

	@Override
	public void switchToFrag(BaseCommonFragment frag) {
		if (frag != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// The same replace-and-push runs whether or not frag is already added. Because it is
			// on the back stack, Back pops to the previous fragment. commitAllowingStateLoss lets
			// this run after onSaveInstanceState, and the change may then be lost on restore.
			if (!frag.isAdded()) {
				transaction.replace(getFragContainerId(), frag);
				transaction.addToBackStack(null);// 点击返回时会返回到这里添加后面一句，则替换之前是的fragment。不添加，点击返回键将返回上一个activity结束当前activity
				transaction.commitAllowingStateLoss();
			} else {
				transaction.replace(getFragContainerId(), frag);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void switchToFrag(BaseCommonFragment frag, String tag) {
		if (frag != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// The tag makes the fragment findable by findFragmentByTag. With no back-stack entry,
			// Back leaves the activity instead of returning to the earlier fragment.
			transaction.replace(getFragContainerId(), frag, tag);
			transaction.commit();
		}
	}

	@Override
	public void switchToFrag(BaseCommonFragment from, BaseCommonFragment to) {
		// This compares instances, so passing the same fragment twice does nothing. If to is not
		// yet added, replace removes every fragment in the container. Otherwise from is only
		// hidden and to shown, so both stay attached and keep their state. Neither path uses the
		// back stack.
		if (from != to) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(from).replace(getFragContainerId(), to)
						.commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

	public boolean isShowToolBar() {
		return isShowToolBar;
	}

	public void setShowToolBar(boolean showToolBar) {
		isShowToolBar = showToolBar;
	}

	public boolean isuMengEnabled() {
		return uMengEnabled;
	}

	public void setuMengEnabled(boolean uMengEnabled) {
		this.uMengEnabled = uMengEnabled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Only the activity-level MobclickAgent calls are made here; no page start or end is
		// reported.
		if (isuMengEnabled()) {
			//友盟统计代码
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		if (isuMengEnabled()) {
			//友盟统计代码
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back presses get the slide animation. finish() is not overridden in this class, so the
		// title bar button and the home item close without it.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		/**
		 * 返回键 结束当前页面
		 */
		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	protected boolean showTitleBar() {
		return false;
	}



	protected int mAlpha = 20;

	protected int mStatusBarColor;

	protected boolean hintStatusBar = true;

	public boolean isHintStatusBar() {
		return hintStatusBar;
	}

	public void setHintStatusBar(boolean hintStatusBar) {
		this.hintStatusBar = hintStatusBar;
	}

	public boolean isGrantedPermission() {
		return grantedPermission;
	}

	public void setGrantedPermission(boolean grantedPermission) {
		this.grantedPermission = grantedPermission;
	}

	protected void dismissLoadingDialog() {
		// Not posted to the UI thread, so it must be called from the main thread.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	protected void showLoadingDialog() {
		// Any earlier dialog is dismissed first, then a new one with an empty message replaces the
		// reference, so repeated calls never leave two dialogs showing.
		dismissLoadingDialog();
		loadingDialog = DialogUtil.getCenterProgressDialog(this, "", true);
		loadingDialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
