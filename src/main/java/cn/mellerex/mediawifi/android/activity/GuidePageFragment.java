/*
 * Shows one guide page: a background colour, an image and an optional enter button. The
 * constructor puts these values into the arguments bundle, onCreate reads them back, and
 * onCreateView applies them. The enter button opens MainActivity and closes the host guide. Pause
 * and resume are reported to analytics with the host activity.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mellerex.mediawifi.android.R;

import com.umeng.analytics.MobclickAgent;

public class GuidePageFragment extends Fragment {
	private View view;
	private int guideImgRes;
	private String action;
	private boolean isShowEnterBtn = false;
	private int backgroundColor;

	/**
	 * The fragment manager makes a restored page with this constructor; the page's values come
	 * back from its arguments.
	 */
	public GuidePageFragment() {
	}

	public GuidePageFragment(String action, int guideImgRes, int backgroundColor, boolean isShowEnterBtn) {
		super();
		Bundle arguments = new Bundle();
		arguments.putString("action", action);
		arguments.putInt("guideImgRes", guideImgRes);
		arguments.putInt("backgroundColor", backgroundColor);
		arguments.putBoolean("isShowEnterBtn", isShowEnterBtn);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments to be present, as the four-argument constructor or the fragment
		// manager's restore sets them.
		this.guideImgRes = getArguments().getInt("guideImgRes");
		this.action = getArguments().getString("action");
		this.isShowEnterBtn = getArguments().getBoolean("isShowEnterBtn");
		this.backgroundColor = getArguments().getInt("backgroundColor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guide_page, container, false);
		view.setBackgroundColor(backgroundColor);
		ImageView imageView = (ImageView) view.findViewById(R.id.guide);
		imageView.setImageResource(guideImgRes);
		// GONE keeps the hidden button from taking layout space; the click listener is attached
		// either way.
		view.findViewById(R.id.enter).setVisibility(isShowEnterBtn ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// Finishing the host means back from MainActivity does not return to the guide.
				getActivity().finish();
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
}
