/*
 * Builds a loading dialog that a touch outside does not close. The optional tip lines reach
 * onCreateDialog through the fragment arguments rather than a field, so the framework can rebuild
 * the dialog from them.
 */
package cn.mellerex.framework.android.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.framework.android.R;
import cn.mellerex.framework.android.common.Consts;

/**
 * 加载等待窗口。提示文字可有可无，多条时逐行显示。
 */
public class LoadingDialogFragment extends DialogFragment {

	/**
	 * The varargs may be empty. The array is stored under Consts.TIPS and read back under the same
	 * key in onCreateDialog.
	 */
	public static LoadingDialogFragment newInstance(String... tips) {
		LoadingDialogFragment ldf = new LoadingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray(Consts.TIPS, tips);
		ldf.setArguments(bundle);
		return ldf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading_progress, null, false);
		String[] tips = getArguments().getStringArray(Consts.TIPS);
		TextView vTips = (TextView) view.findViewById(R.id.tips);
		// No tips (null or zero length) hides the text view; otherwise tips such as "Loading" and
		// "Please wait" show as two lines.
		if (tips == null || tips.length == 0) {
			vTips.setVisibility(View.GONE);
		} else {
			vTips.setText(TextUtils.join("\n", tips));
		}
		dialog.setContentView(view);
		// Clears the default window background so only the inflated layout is drawn.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
