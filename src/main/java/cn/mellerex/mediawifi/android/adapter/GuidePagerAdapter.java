/*
 * Pager of three guide pages. Each page is a GuidePageFragment built from parallel image and
 * colour arrays. The launching intent's action and its jump flag are read once in the constructor
 * and handed to every page.
 */
package cn.mellerex.mediawifi.android.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.activity.GuidePageFragment;

import com.viewpagerindicator.IconPagerAdapter;

/**
 * 引导页。最后一页有进入按钮，从"我的"打开（jump 为 false）时没有。
 */
public class GuidePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	/**
	 * Must stay the same length as GUIDE_IMAGES, since getItem indexes both arrays with the same
	 * position.
	 */
	private static final int[] BACKGROUND_COLORS = { 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00 };

	private final String action;
	private final boolean jump;

	public GuidePagerAdapter(FragmentManager fm, Intent intent) {
		super(fm);
		action = intent.getAction();
		// A missing jump extra counts as true, so the enter button shows unless the caller sets it
		// to false.
		jump = intent.getBooleanExtra("jump", true);
	}

	@Override
	public Fragment getItem(int position) {
		// Only the last index can get the button: with three images, position 2 and jump true
		// gives true, while position 2 with jump false gives false.
		boolean last = position == GUIDE_IMAGES.length - 1;
		return new GuidePageFragment(action, GUIDE_IMAGES[position], BACKGROUND_COLORS[position], last && jump);
	}

	@Override
	public int getCount() {
		return GUIDE_IMAGES.length;
	}

	@Override
	public int getIconResId(int index) {
		// Every page uses the same indicator drawable.
		return R.drawable.guide_indicator;
	}
}
