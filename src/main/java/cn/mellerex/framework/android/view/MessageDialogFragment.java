/*
 * Shows a non-cancelable message dialog with an optional title, a message and up to three buttons,
 * each with its own label, optional background drawable and click callback. The static factories
 * pack the texts, the message gravity and the backgrounds into the arguments Bundle, and keep the
 * listeners in instance fields. onCreateDialog inflates the layout, and initUI reads the Bundle
 * back to hide empty views and wire the buttons. A button click runs its listener and then
 * dismisses the fragment. Showing and dismissing both use transactions that allow state loss, so
 * they can run after the host's state has been saved.
 */
package cn.mellerex.framework.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.framework.android.R;
import cn.mellerex.framework.android.common.Consts;
import cn.mellerex.framework.android.utils.Utils;

/**
 * 消息窗口。支持一个，两个，和三个按钮。支持按钮单独设置行为。<br/>
 * 支持样式：<br/>
 * <ul>
 * <li>标题</li>
 * <li>内容</li>
 * <li>内容左对齐</li>
 * </ul>
 */
public class MessageDialogFragment extends DialogFragment {
	
	/**
	 * Each button has its own interface type, all with the same shape; the callback receives this
	 * fragment, which is dismissed right after the callback returns.
	 */
	public static interface Button1ClickListener {
		public void onClick(MessageDialogFragment dialog);
	}
	
	public static interface Button2ClickListener {
		public void onClick(MessageDialogFragment dialog);
	}

	public static interface Button3ClickListener {
		public void onClick(MessageDialogFragment dialog);
	}

	/**
	 * The overloads without messageGravity pass Gravity.CENTER. Every shorter factory forwards to
	 * the full one at the end, filling unused buttons with a null label, a background of 0 and a
	 * null listener, which initUI turns into a hidden button.
	 */
	public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes,
			Button1ClickListener button1ClickListener) {
		return MessageDialogFragment.newInstance(title, message, Gravity.CENTER, button1, button1BgRes,
				button1ClickListener, null, 0, null, null, 0, null, null);
	}

	public static MessageDialogFragment newInstance(String title, String message, int messageGravity,
			String button1, int button1BgRes, Button1ClickListener button1ClickListener) {
		return MessageDialogFragment.newInstance(title, message, messageGravity, button1, button1BgRes,
				button1ClickListener, null, 0, null, null, 0, null, null);
	}

	public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes,
			Button1ClickListener button1ClickListener, OnCancelListener onCancelListener) {
		return MessageDialogFragment.newInstance(title, message, Gravity.CENTER, button1, button1BgRes,
				button1ClickListener, null, 0, null, null, 0, null, onCancelListener);
	}

	public static MessageDialogFragment newInstance(String title, String message, int messageGravity,
			String button1, int button1BgRes, Button1ClickListener button1ClickListener,
			OnCancelListener onCancelListener) {
		return MessageDialogFragment.newInstance(title, message, messageGravity, button1, button1BgRes,
				button1ClickListener, null, 0, null, null, 0, null, onCancelListener);
	}

	public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes,
			Button1ClickListener button1ClickListener, String button2, int button2BgRes,
			Button2ClickListener button2ClickListener) {
		return MessageDialogFragment.newInstance(title, message, Gravity.CENTER, button1, button1BgRes,
				button1ClickListener, button2, button2BgRes, button2ClickListener, null, 0, null, null);
	}

	public static MessageDialogFragment newInstance(String title, String message, int messageGravity,
			String button1, int button1BgRes, Button1ClickListener button1ClickListener, String button2,
			int button2BgRes, Button2ClickListener button2ClickListener) {
		return MessageDialogFragment.newInstance(title, message, messageGravity, button1, button1BgRes,
				button1ClickListener, button2, button2BgRes, button2ClickListener, null, 0, null, null);
	}

	public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes,
			Button1ClickListener button1ClickListener, String button2, int button2BgRes,
			Button2ClickListener button2ClickListener, String button3, int button3BgRes,
			Button3ClickListener button3ClickListener) {
		return MessageDialogFragment.newInstance(title, message, Gravity.CENTER, button1, button1BgRes,
				button1ClickListener, button2, button2BgRes, button2ClickListener, button3, button3BgRes,
				button3ClickListener, null);
	}

	/**
	 * For example, the two-button overload passes button3 = null and onCancelListener = null, so
	 * the third button ends up GONE and no cancel callback is set.
	 */
	public static MessageDialogFragment newInstance(String title, String message, int messageGravity,
			String button1, int button1BgRes, Button1ClickListener button1ClickListener, String button2,
			int button2BgRes, Button2ClickListener button2ClickListener, String button3, int button3BgRes,
			Button3ClickListener button3ClickListener, OnCancelListener onCancelListener) {
		MessageDialogFragment mdf = new MessageDialogFragment();
		Bundle bundle = new Bundle();
		// Only strings and ints go into the arguments Bundle, under the Consts keys; initUI reads
		// them back with the same keys.
		bundle.putString(Consts.TITLE, title);
		bundle.putString(Consts.MESSAGE, message);
		bundle.putInt(Consts.MESSAGE_GRAVITY, messageGravity);
		bundle.putString(Consts.BUTTON1, button1);
		bundle.putString(Consts.BUTTON2, button2);
		bundle.putString(Consts.BUTTON3, button3);
		bundle.putInt(Consts.BUTTON1_BG_RES, button1BgRes);
		bundle.putInt(Consts.BUTTON2_BG_RES, button2BgRes);
		bundle.putInt(Consts.BUTTON3_BG_RES, button3BgRes);
		mdf.setArguments(bundle);
		// Listeners cannot be stored in the Bundle, so they live only in these fields of this
		// instance.
		mdf.button1ClickListener = button1ClickListener;
		mdf.button2ClickListener = button2ClickListener;
		mdf.button3ClickListener = button3ClickListener;
		mdf.onCancelListener = onCancelListener;
		return mdf;
	}

	/**
	 * These are set only by newInstance; any of them may be null.
	 */
	private Button1ClickListener button1ClickListener;
	private Button2ClickListener button2ClickListener;
	private Button3ClickListener button3ClickListener;
	private OnCancelListener onCancelListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity() must be non-null here, which holds while the fragment is attached.
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_message, null, false);
		initUI(view, getArguments());
		dialog.setContentView(view);
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Set on the fragment: it applies its own flag to the dialog once its activity is created.
		setCancelable(false);
		// With this and setCancelable(false), neither a touch outside nor the back key closes the
		// dialog; a button or dismiss() must close it.
		dialog.setCanceledOnTouchOutside(false);
		// A null listener here simply means no cancel callback.
		dialog.setOnCancelListener(onCancelListener);
		return dialog;
	}

	private void initUI(View view, Bundle bundle) {
		TextView vTitle = (TextView) view.findViewById(R.id.title);
		TextView vContent = (TextView) view.findViewById(R.id.content);
		Button vButton1 = (Button) view.findViewById(R.id.button1);
		Button vButton2 = (Button) view.findViewById(R.id.button2);
		Button vButton3 = (Button) view.findViewById(R.id.button3);

		String title = bundle.getString(Consts.TITLE);
		String message = bundle.getString(Consts.MESSAGE);
		// Falls back to Gravity.CENTER when the key is absent; every factory stores it, so the
		// fallback matters only for arguments built elsewhere.
		int messageGravity = bundle.getInt(Consts.MESSAGE_GRAVITY, Gravity.CENTER);
		String button1 = bundle.getString(Consts.BUTTON1);
		String button2 = bundle.getString(Consts.BUTTON2);
		String button3 = bundle.getString(Consts.BUTTON3);
		// A missing background defaults to 0, which the checks below treat as keeping the layout's
		// own button background.
		int button1BgRes = bundle.getInt(Consts.BUTTON1_BG_RES, 0);
		int button2BgRes = bundle.getInt(Consts.BUTTON2_BG_RES, 0);
		int button3BgRes = bundle.getInt(Consts.BUTTON3_BG_RES, 0);

		//排版：如果title/content为空，隐藏。
		vTitle.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
		vTitle.setText(Utils.returnNotNull(title));

		// The message view is hidden when the message is empty, but its text and gravity are still
		// set.
		vContent.setVisibility(Utils.isEmpty(message) ? View.GONE : View.VISIBLE);
		vContent.setText(Utils.returnNotNull(message));
		vContent.setGravity(messageGravity);

		//1.给按钮赋值。2.如果某个按钮的内容（显示名称）为空，不设置onClickListener。
		//3.否则，若点击按钮，会回调给开发者onClickListener。
		//4.监听过后，自动消失，用户应该重新显示
		if(!Utils.isEmpty(button1)) {
			// Only positive resource ids are applied; 0 (the factories' value for an unused
			// background) leaves the default drawable.
			if (button1BgRes > 0)
				vButton1.setBackgroundResource(button1BgRes);
			vButton1.setText(button1);
			vButton1.setVisibility(View.VISIBLE);
			vButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(button1ClickListener != null) {
						button1ClickListener.onClick(MessageDialogFragment.this);
					}
					// Dismissal comes after the callback, so the callback still sees the dialog
					// open; allowing state loss avoids an IllegalStateException when the click
					// arrives after the host saved its state.
					MessageDialogFragment.this.dismissAllowingStateLoss();
				}
			});
		} else {
			// An empty or null label hides the button and sets no click listener, so its callback
			// can never run.
			vButton1.setVisibility(View.GONE);
		}

		if (!Utils.isEmpty(button2)) {
			if (button2BgRes > 0)
				vButton2.setBackgroundResource(button2BgRes);
			vButton2.setText(button2);
			vButton2.setVisibility(View.VISIBLE);
			vButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(button2ClickListener != null) {
						button2ClickListener.onClick(MessageDialogFragment.this);
					}
					MessageDialogFragment.this.dismissAllowingStateLoss();
				}
			});
		} else {
			vButton2.setVisibility(View.GONE);
		}

		if (!Utils.isEmpty(button3)) {
			if (button3BgRes > 0)vButton3.setBackgroundResource(button3BgRes);
			vButton3.setText(button3);
			vButton3.setVisibility(View.VISIBLE);
			vButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(button3ClickListener != null) {
						button3ClickListener.onClick(MessageDialogFragment.this);
					}
					MessageDialogFragment.this.dismissAllowingStateLoss();
				}
			});
		} else {
			vButton3.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Forwards the fragment's own cancel callback to the same listener that onCreateDialog
		// puts on the dialog.
		if(onCancelListener != null) onCancelListener.onCancel(dialog);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Builds the add transaction itself so it can commit with state loss allowed; the base
		// show would throw if called after onSaveInstanceState.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void dismiss() {
		// Every dismiss, including the ones from the button clicks, goes through the
		// state-loss-allowing path.
		this.dismissAllowingStateLoss();
	}

}
