/*
 * Builds Android dialogs for the reader app: bottom menu sheets, centered progress spinners,
 * confirmation prompts, a date wheel picker and text-input prompts. Every method is static and the
 * class holds no fields, so calls share no state. The get methods only configure and return a
 * dialog, and the caller decides when to show it. The show methods display the dialog themselves,
 * some only when the host Activity is not finishing. Click handlers capture the dialog and the
 * caller's listeners, so closing the dialog and passing on the click happen inside those handlers.
 */
package com.garmenia.reader.abase.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.views.timepicker.JudgeDate;
import com.garmenia.reader.abase.views.timepicker.ScreenInfo;
import com.garmenia.reader.abase.views.timepicker.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 对话框工具类
 */
public class DialogUtil {

	/**
	 * 获取 菜单样式-底部 style.xml 里面对应的背景是 R.style.MenuDialogStyle 动画是
	 * R.style.MenuDialogAnimation
	 * 
	 * @param activity
	 * @return
	 */
	public static Dialog getMenuDialog(Activity activity, View view) {
		// The caller's view becomes the content as it is. The sheet can be closed by a tap outside
		// or the back key, sits at the bottom and slides in with the menu animation.
		Dialog dialog = new Dialog(activity, R.style.MenuDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The live window attributes get the full width DensityUtil reports for the window, so the
		// sheet spans edge to edge. For example, a 1080 px wide window gives a 1080 px wide sheet.
		int screenW = DensityUtil.getInstance(activity).getWindowWidth();
		lp.width = screenW;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation); // 设置窗口弹出动画
		return dialog;
	}

	/**
	 * 获取拍照对话框
	 * 
	 * @param activity
	 * @return
	 */
	public static Dialog getTakePhotoDialog(Activity activity, final OnClickListener fromAlbumListener, final OnClickListener fromCameraListener) {
		// The dialog is declared final so the anonymous click handlers below can capture it and
		// dismiss it before passing the click on.
		final Dialog dialog = new Dialog(activity, R.style.MenuDialogStyle);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choice_avatar, null);

		Button sFrom_Take = (Button)view.findViewById(R.id.btn_choice_head_icon_takephoto);
		Button sFrom_Album = (Button)view.findViewById(R.id.btn_choice_head_icon_album);
		Button sFrom_Cancel = (Button)view.findViewById(R.id.btn_choice_head_icon_cancel);
		// Each choice button dismisses first and then calls its listener with the clicked button.
		// A null listener makes the button only close the sheet.
		sFrom_Take.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
				dialog.dismiss();
				if (fromCameraListener != null) {
					fromCameraListener.onClick(clickedView);
				}
			}
		});

		sFrom_Album.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
				dialog.dismiss();
				if (fromAlbumListener != null) {
					fromAlbumListener.onClick(clickedView);
				}

			}
		});

		sFrom_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
				dialog.dismiss();
			}
		});

		// The window, gravity, width and animation are set up the same way as in getMenuDialog.
		// Only the inflated avatar-choice layout and its three button handlers differ.
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		int screenW = DensityUtil.getInstance(activity).getWindowWidth();
		lp.width = screenW;

		window.setGravity(Gravity.BOTTOM);

		window.setWindowAnimations(R.style.MenuDialogAnimation); // 设置窗口弹出动画
		return dialog;
	}

	/**
	 * 获取菜单对话框
	 * 
	 * @param activity
	 * @param menu1
	 *            按钮1内容
	 * @param menu2
	 *            按钮2内容
	 * @param fromAlbumListener
	 *            按钮1点击事件
	 * @param fromCameraListener
	 *            按钮2点击事件
	 * @return
	 */
	public static Dialog getTakeMenuDialog(Activity activity, String menu1, String menu2, final OnClickListener fromAlbumListener, final OnClickListener fromCameraListener) {
		// Uses the same layout and wiring as getTakePhotoDialog, but the two action buttons get
		// caller-supplied labels.
		final Dialog dialog = new Dialog(activity, R.style.MenuDialogStyle);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choice_avatar, null);

		Button sFrom_Take = (Button)view.findViewById(R.id.btn_choice_head_icon_takephoto);
		Button sFrom_Album = (Button)view.findViewById(R.id.btn_choice_head_icon_album);
		Button sFrom_Cancel = (Button)view.findViewById(R.id.btn_choice_head_icon_cancel);
		// menu1 labels the album button, and that button fires fromAlbumListener. menu2 labels the
		// take-photo button, which fires fromCameraListener. Callers must keep each label matched
		// to its listener.
		sFrom_Album.setText(menu1);
		sFrom_Take.setText(menu2);
		sFrom_Take.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
				dialog.dismiss();
				if (fromCameraListener != null) {
					fromCameraListener.onClick(clickedView);
				}
			}
		});

		sFrom_Album.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
				dialog.dismiss();
				if (fromAlbumListener != null) {
					fromAlbumListener.onClick(clickedView);
				}

			}
		});

		sFrom_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		int screenW = DensityUtil.getInstance(activity).getWindowWidth();
		lp.width = screenW;

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation); // 设置窗口弹出动画
		return dialog;
	}

	/**
	 * 获取 圆形ProgressBar 居中 style.xml 里面对应的背景是 R.style.DialogStyle
	 * 
	 * @param activity
	 * @param text
	 * @return
	 */
	public static Dialog getCenterProgressDialog(Activity activity, CharSequence text, boolean isShowTxt) {
		// A tap outside does not close the spinner, but the back key still cancels it.
		Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		dialog.setContentView(R.layout.custom_progress_dialog);
		int screenW = DensityUtil.getInstance(activity).getWindowWidth();

		TextView titleTxtv = (TextView)dialog.findViewById(R.id.dialogText);
		titleTxtv.setText(text);

		// With text shown the box is 120 dp square. Without text it shrinks to 90 dp square. The
		// sizes go through DensityUtil.dip2px, so the pixel size follows screen density.
		if (isShowTxt) {
			titleTxtv.setVisibility(View.VISIBLE);
			lp.width = DensityUtil.getInstance(activity).dip2px(120);
			lp.height = DensityUtil.getInstance(activity).dip2px(120);
		} else {
			titleTxtv.setVisibility(View.GONE);
			lp.width = DensityUtil.getInstance(activity).dip2px(90);
			lp.height = DensityUtil.getInstance(activity).dip2px(90);
		}

		return dialog;
	}

	/**
	 * 获取加载框
	 * 
	 * @param activity
	 * @param text
	 * @return
	 */
	public static Dialog getProgressDialog(Activity activity, CharSequence text) {
		// Returns a platform ProgressDialog with the app's dialog style and the given message. It
		// is cancellable by the back key but not by a tap outside.
		ProgressDialog dialog = new ProgressDialog(activity, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		int screenW = DensityUtil.getInstance(activity).getWindowWidth();
		dialog.setMessage(text);
		return dialog;
	}

	/**
	 * 获取加载框
	 * 
	 * @param activity
	 * @param stringOrResid
	 *            String or Integer
	 * @return
	 */
	public static Dialog getCenterProgressDialog(Activity activity, Object stringOrResid, boolean isShowTxt) {
		// Only a String or an Integer is accepted. Null throws NullPointerException, and any other
		// type, such as a StringBuilder, throws IllegalArgumentException before any dialog is
		// built.
		if (stringOrResid == null) {
			throw new NullPointerException("stringOrResid is null");
		}
		if (!(stringOrResid instanceof String)) {
			if (!(stringOrResid instanceof Integer)) {
				throw new IllegalArgumentException("stringOrResid must instanceof String or Integer");
			}
		}
		Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_progress_dialog);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		TextView titleTxtv = (TextView)dialog.findViewById(R.id.dialogText);
		// An Integer goes to setText(int), so it must be a string resource id. Passing a plain
		// number that is not a resource id would fail inside TextView.
		if (stringOrResid instanceof Integer) {
			titleTxtv.setText((Integer)stringOrResid);
		} else {
			titleTxtv.setText(stringOrResid.toString());
		}
		if (isShowTxt) {
			titleTxtv.setVisibility(View.VISIBLE);
			lp.width = DensityUtil.getInstance(activity).dip2px(120);
			lp.height = DensityUtil.getInstance(activity).dip2px(120);
		} else {
			titleTxtv.setVisibility(View.GONE);
			lp.width = DensityUtil.getInstance(activity).dip2px(90);
			lp.height = DensityUtil.getInstance(activity).dip2px(90);
		}

		return dialog;
	}

	/**
	 * 获取自定义寛度-居中 style.xml 里面对应的背景是 R.style.loading_dialog
	 * 
	 * @param activity
	 * @return
	 */
	public static Dialog getCenterDialog(Activity activity, View view, boolean cancel) {
		// The cancel flag controls both tap-outside and back-key dismissal together.
		Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancel);
		dialog.setCancelable(cancel);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();

		int screenW = DensityUtil.getInstance(activity).getWindowWidth();
		// The dialog is 80% of the window width. For example, a 1080 px window gives (int)(1080 *
		// 0.8) = 864 px.
		lp.width = (int)(screenW * 0.8);
		return dialog;
	}

	/**
	 * 系统提示显示控件
	 * 
	 * @param text
	 */
	public static Dialog showConfirmDialog(Context context, String text, final android.view.View.OnClickListener okClickListener) {
		// Shows a two-button prompt. Confirm runs okClickListener and then closes the dialog, and
		// cancel only closes it.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		TextView textView = (TextView)contentView.findViewById(R.id.content);

		// An empty or null message hides the content text view entirely instead of leaving a blank
		// row.
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The content view is laid out at 80% of the display width in pixels, from the context's
		// DisplayMetrics rather than the window. For example, 720 px gives 576 px, with the height
		// wrapping the content.
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The dismiss sits inside the null check, so the confirm button closes the dialog only
		// when a listener was given.
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// If the context is an Activity that is already finishing, the dialog is not shown and
		// only an error is logged. The unshown dialog is still returned. Any other context type
		// shows the dialog directly.
		if (context != null) {
			if (context instanceof Activity) {
				if (!((Activity)context).isFinishing()) {
					dialog.show();
				} else {
					Logger.e("showConfirmDialog  activity is finishing");
				}
			} else {
				dialog.show();
			}
		}

		return dialog;
	}

	/**
	 * Same as the three-argument form, but with custom button labels.
	 */
	public static Dialog showConfirmDialog(Context context, String text, String textBtn1, String textBtn2, final android.view.View.OnClickListener okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		// textBtn1 labels the cancel button and textBtn2 labels the confirm button, which runs
		// okClickListener.
		btn_cancel.setText(textBtn1);
		btn_confirm.setText(textBtn2);
		TextView textView = (TextView)contentView.findViewById(R.id.content);

		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
					dialog.dismiss();

				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (context != null) {
			if (context instanceof Activity) {
				if (!((Activity)context).isFinishing()) {
					dialog.show();
				} else {
					Logger.e("showConfirmDialog  activity is finishing");
				}
			} else {
				dialog.show();
			}
		}

		return dialog;
	}

	/**
	 * Shows a single-button notice that cannot be closed by a tap outside or the back key, so the
	 * button is the only way to close it.
	 */
	public static Dialog showConfirmDialog(Context context, String text, String textBtn, final android.view.View.OnClickListener okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout_1btn, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		btn_confirm.setText(textBtn);
		TextView textView = (TextView)contentView.findViewById(R.id.content);

		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Here the dismiss is outside the null check, so the button always closes the dialog, with
		// or without a listener.
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		if (context != null) {
			if (context instanceof Activity) {
				if (!((Activity)context).isFinishing()) {
					dialog.show();
				} else {
					Logger.e("showConfirmDialog  activity is finishing");
				}
			} else {
				dialog.show();
			}
		}
		return dialog;
	}

	/**
	 * 系統提示显示控件
	 * 
	 * @param context
	 * @param text
	 *            主内容
	 * @param textBtn1
	 *            按钮1内容
	 * @param textBtn2
	 *            按钮2内容
	 * @param okClickListener1
	 *            按钮1点击事件
	 * @param okClickListener2
	 *            按钮2点击事件
	 * @return
	 */
	public static Dialog showConfirmDialog(Context context, String text, String textBtn1, String textBtn2, final android.view.View.OnClickListener okClickListener1, final android.view.View.OnClickListener okClickListener2) {
		// Shows a modal two-button prompt with a listener for each button. Neither a tap outside
		// nor the back key closes it.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		// textBtn1 and okClickListener1 belong to the cancel button, and textBtn2 and
		// okClickListener2 to the confirm button. Each handler runs its listener, if there is one,
		// and then dismisses.
		btn_cancel.setText(textBtn1);
		btn_confirm.setText(textBtn2);
		TextView textView = (TextView)contentView.findViewById(R.id.content);

		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The listener runs before the dismiss, so it sees the dialog still open.
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener1 != null) {
					okClickListener1.onClick(v);
				}
				dialog.dismiss();
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener2 != null) {
					okClickListener2.onClick(v);
				}

				dialog.dismiss();
			}
		});
		if (context != null) {
			if (context instanceof Activity) {
				if (!((Activity)context).isFinishing()) {
					dialog.show();
				} else {
					Logger.e("showConfirmDialog  activity is finishing");
				}
			} else {
				dialog.show();
			}
		}
		return dialog;
	}

	/**
	 * @param context
	 * @param title
	 *            标题
	 * @param text
	 *            主内容
	 * @param textBtn1
	 *            确定按钮内容
	 * @param textBtn2
	 *            取消按钮内容
	 * @param okClickListener2
	 *            确定按钮点击事件
	 */
	public static Dialog showConfirmDialog(Context context, String title, String text, String textBtn1, String textBtn2, final android.view.View.OnClickListener okClickListener2) {
		// Shows a titled two-button prompt. Unlike the five-argument form, textBtn1 labels the
		// confirm button and textBtn2 the cancel button.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		// Confirm runs okClickListener2 and then dismisses, while cancel only dismisses. The back
		// key can cancel, but a tap outside cannot.
		btn_confirm.setText(textBtn1);
		btn_cancel.setText(textBtn2);
		TextView textView = (TextView)contentView.findViewById(R.id.content);
		TextView tv_title = (TextView)contentView.findViewById(R.id.tv_title);

		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
		// An empty title hides the title row, in the same way an empty message hides the content
		// row.
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The dialog is shown without the Activity-finishing check the other confirm variants
		// perform.
		dialog.show();
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener2 != null) {
					okClickListener2.onClick(v);
				}
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 弹出 左中右 的一个提示框
	 * 
	 * @param context
	 * @param btn1
	 *            左边按钮
	 * @param btn2
	 *            中间按钮
	 * @param btn3
	 *            右边按钮
	 * @param content
	 *            提示内容
	 * @param onClickListener1
	 *            左边监听事件
	 * @param onClickListener2
	 *            中间监听事件
	 * @param onClickListener3
	 *            右边监听事件
	 * @return
	 */
	public static Dialog show3BtnConfirmDialog(Context context, String btn1, String btn2, String btn3, String content, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2, View.OnClickListener onClickListener3) {
		// Shows a modal three-button prompt that cannot be closed by a tap outside or the back
		// key.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_3btn_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_mid = (Button)contentView.findViewById(R.id.btn_mid);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		TextView textView = (TextView)contentView.findViewById(R.id.content);

		if (TextUtils.isEmpty(content)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(content);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		// None of the three handlers dismisses the dialog, so each listener must close it through
		// the returned Dialog when that is wanted. The cancel button fires onClickListener1, the
		// middle button onClickListener2 and the confirm button onClickListener3, matching left,
		// middle and right.
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onClickListener3 != null) {
					onClickListener3.onClick(v);
				}
			}
		});
		btn_mid.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onClickListener2 != null) {
					onClickListener2.onClick(v);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onClickListener1 != null) {
					onClickListener1.onClick(v);
				}
			}
		});
		return dialog;

	}

	/**
	 * Opens a year-month-day wheel picker seeded from the TextView's current text. On confirm, the
	 * picked date is written back into that same TextView.
	 */
	public static void showDateDialog(Activity context, String title, TextView text, final android.view.View.OnClickListener onClickListener) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.dialog_datepick_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		TextView titleText = (TextView)contentView.findViewById(R.id.tv_title);
		titleText.setText(title);

		ScreenInfo screenInfo = new ScreenInfo(context);
		WheelMain wheelMain = new WheelMain(contentView, false, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// Empty text falls back to 1990-01-01 as the starting date.
		String time = text.getText().toString();
		if (TextUtils.isEmpty(time)) {
			time = "1990-01-01";
		}

		Calendar calendar = Calendar.getInstance();
		// Only text that JudgeDate accepts as yyyy-MM-dd is parsed. Otherwise, or if parsing
		// throws, the Calendar keeps the current date and time, and the wheels start on today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar.MONTH is zero-based. For example, "2001-03-15" gives year 2001, month 2 and day
		// 15 to initDateTimePicker, which therefore takes a zero-based month.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The wheel's time string replaces the TextView's text first, then the dialog
				// closes, and the listener receives the TextView itself rather than the button.
				text.setText(wheelMain.getTime());
				dialog.dismiss();
				if (onClickListener != null) {
					onClickListener.onClick(text);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Callback for showConfirmTwoInputDialog. It receives the two trimmed field values, name first
	 * and number second.
	 */
	public interface TwoInputClickListner {
		public void onResult(String pointLabel, String number);
	}

	/**
	 * Shows a modal prompt with one EditText. On confirm, the EditText itself is handed to the
	 * listener, which reads the entered text from it.
	 */
	public static void showConfirmInputDialog(Context context, String title, String hint, String defaultText, boolean isNum, final android.view.View.OnClickListener okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_input_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		TextView titleText = (TextView)contentView.findViewById(R.id.tv_title);
		titleText.setText(title);

		final EditText textView = (EditText)contentView.findViewById(R.id.content);

		// When isNum is set, the field accepts digits with an optional decimal point, so the soft
		// keyboard shows numbers.
		if (isNum) {
			textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if (!TextUtils.isEmpty(hint)) {
			textView.setHint(hint);
		}
		// Non-empty default text is filled in with the cursor placed after its last character, so
		// typing appends to it.
		if (!TextUtils.isEmpty(defaultText)) {
			textView.setText(defaultText);
			textView.setSelection(defaultText.length());
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int)(metrics.widthPixels * 0.85);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		// As in the first confirm dialog, the dismiss is inside the null check, so with no
		// listener the confirm button leaves the dialog open.
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(textView);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 弹出两个输入框对话框
	 * 
	 * @param context
	 * @param okClickListener
	 *            名称和学号
	 */
	public static void showConfirmTwoInputDialog(Context context, final TwoInputClickListner okClickListener) {
		// Shows a prompt with two EditTexts, name and number. It can be closed by a tap outside or
		// the back key.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_2input_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button btn_confirm = (Button)contentView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
		final EditText nameText = (EditText)contentView.findViewById(R.id.name);
		final EditText numText = (EditText)contentView.findViewById(R.id.number);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The width is 33% of the display. For example, 1080 px gives (int)(1080 * 0.33) = 356 px.
		int width = (int)(metrics.widthPixels * 0.33);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (okClickListener != null) {
					String name = nameText.getText().toString().trim();
					String num = numText.getText().toString().trim();
					// Both fields are trimmed, so whitespace-only input counts as empty. If either
					// field is empty, a long toast asks for complete input and the dialog stays
					// open. Only when both are filled does onResult run and the dialog close.
					if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)) {
						ToastUtil.toastL(context, "请输入完整信息");
					} else {
						okClickListener.onResult(name, num);
						dialog.dismiss();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
