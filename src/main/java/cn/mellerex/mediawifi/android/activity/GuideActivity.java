/*
 * Shows swipeable guide pages with an icon indicator. It closes on the back button or on a
 * leftward drag on the last page. When the "jump" extra is true (the default), MainActivity opens
 * after the guide closes.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.adapter.GuidePagerAdapter;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPageIndicator;

public class GuideActivity extends BaseActivity<Integer> implements View.OnTouchListener {
	@ViewItem(id = R.id.pager)
	private ViewPager vPager;
	/**
	 * The indicator has no ViewItem annotation, so initUI looks it up by id.
	 */
	private IconPageIndicator vPageIndicator;
	private GuidePagerAdapter adapter = null;
	private String action;
	private boolean jump;
	/**
	 * X position, in pixels, of the latest touch-down; drags are measured from it.
	 */
	private int lastX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Here the content view is set before the base onCreate runs.
		setContentView(R.layout.layout_guide);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		// A missing "jump" extra counts as true.
		jump = getIntent().getBooleanExtra("jump", true);
		MobclickAgent.onEvent(this, "my_features", String.valueOf(jump));
		action = getIntent().getAction();
		adapter = new GuidePagerAdapter(getSupportFragmentManager(), getIntent());
		vPager.setAdapter(adapter);
		vPager.setOnTouchListener(this);
		vPageIndicator = (IconPageIndicator) findViewById(R.id.page_indicator);
		vPageIndicator.setViewPager(vPager);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 在最后一页向左滑动时离开引导页
			if (lastX - event.getX() > 100) {
				// Leaving needs a leftward drag of more than 100 px from the touch-down point
				// while on the last page; the moves after the first that leaves find the guide
				// finishing.
				if (vPager.getCurrentItem() == adapter.getCount() - 1 && !isFinishing()) {
					if (jump) {
						Intent intent = new Intent(GuideActivity.this, MainActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}
			break;
		}
		// Returning false lets the ViewPager still receive every event and page normally.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The base call finishes the guide; when jump is set, MainActivity then starts.
		super.onBackPressed();
		if (jump) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
}
