/*
 * Shows a swipeable tutorial on launch, then opens the login screen when the start button is
 * tapped. The layout depends on AppConfig.useFisheyeLayout: two pages with white backgrounds, or
 * four pages with their own backgrounds. onCreate builds the chosen pages and their background
 * drawables first, then hands the views to TutorialPagerAdapter and the drawables to the
 * background view. A page-change listener keeps the background view in step with the swipe
 * position. The start button is looked up while building the last page, so wiring its click
 * handler depends on the pages being built first.
 */
package com.arcsoft.privarex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.utils.BaseActivity2;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.SplashTutorialBackgroundView;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.viewpagerindicator.CirclePageIndicator;

import tosee.tocoding.com.en.R;

public class SplashTutorialActivity extends BaseActivity2
{
	private ViewPager viewPager;
	private Button startButton;
	private SplashTutorialBackgroundView backgroundView;
	/**
	 * Static and not final, but the arrays below are sized from it when the activity is
	 * constructed, so changing it later does not resize them.
	 */
	private static int PAGE_COUNT = 4;
	/**
	 * Sizes both fisheye arrays below, so the fisheye path always has exactly 2 pages.
	 */
	private int defaultPageCount = 2;
	private RadioButton[] radioButtons = new RadioButton[PAGE_COUNT];
	CirclePageIndicator indicator;
	private Drawable[] backgroundDrawables = new Drawable[PAGE_COUNT];
	private View[] pageViews = new View[PAGE_COUNT];
	private Drawable[] fisheyeBackgrounds = new Drawable[defaultPageCount];
	private View[] fisheyeViews = new View[defaultPageCount];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Ads enabled forces portrait, otherwise sensor-driven landscape.
        if (SystemUtils.isAdEnabled(SplashTutorialActivity.this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
		setContentView(R.layout.splash_tutorial_activity);
		// Records the tutorial as shown as soon as it opens, before the user reaches the start
		// button.
		EncryptedPreference.open(getApplicationContext(), "GeneralInfo").putBoolean(
				".ShowTutorialAuto", false).commitChanges();
		viewPager = (ViewPager) this.findViewById(R.id.splash_tutorial_activity_viewpager);
		backgroundView = (SplashTutorialBackgroundView) this.findViewById(R.id.splash_tutorial_activity_backgroundview);
        if(AppConfig.useFisheyeLayout) {
            initFisheyePages();
            backgroundView.setDrawables(fisheyeBackgrounds);
            viewPager.setAdapter(new TutorialPagerAdapter(fisheyeViews));
            // An offscreen limit equal to the page count keeps every page attached, so the adapter
            // rarely has to remove and re-add the shared page views.
            viewPager.setOffscreenPageLimit(defaultPageCount);
        }else{
            initSplashPages();
            backgroundView.setDrawables(backgroundDrawables);
            viewPager.setAdapter(new TutorialPagerAdapter(pageViews));
            viewPager.setOffscreenPageLimit(PAGE_COUNT);
        }

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// position is the left page and positionOffset runs from 0 to 1 across the swipe.
				// For example, halfway from page 1 to page 2 gives position 1 and offset 0.5.
				// These drive the background view before each redraw.
				backgroundView.setPosition(position);
				backgroundView.setDegree(positionOffset);
				backgroundView.invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		};
		indicator = (CirclePageIndicator) this.findViewById(R.id.splash_tutorial_activity_indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(listener);
        // The fisheye path uses the theme's secondary text color for the indicator's fill and
        // stroke.
        if (AppConfig.useFisheyeLayout) {
            indicator.setFillColor(getResources().getColor(R.color.theme_txt_sub));
            indicator.setStrokeWidth(0.5f);
            indicator.setStrokeColor(getResources().getColor(R.color.theme_txt_sub));
        }

		// startButton is only set by initSplashPages or initFisheyePages, which run above. If the
		// last page's layout lacks the button, it stays null and no handler is attached.
		if (startButton != null)
		{
			startButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(SplashTutorialActivity.this, DHLoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing login activity in the task, and
					// finish removes the tutorial, so Back does not return to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Fills slots 0 to 3 in page order, so background index i matches pager position i. Only the
	 * fourth page supplies the start button.
	 */
	public void initSplashPages(){
		backgroundDrawables[0] = getResources().getDrawable(R.drawable.bg_splash_tutorial_first);
		backgroundDrawables[1] = getResources().getDrawable(R.drawable.bg_splash_tutorial_second);
		backgroundDrawables[2] = getResources().getDrawable(R.drawable.bg_splash_tutorial_third);
		backgroundDrawables[3] = getResources().getDrawable(R.drawable.bg_splash_tutorial_forth);

		LayoutInflater inflater = getLayoutInflater();
		View page_one = inflater.inflate(R.layout.splash_tutorial_fragment_first, null);
		View page_two = inflater.inflate(R.layout.splash_tutorial_fragment_second, null);
		View page_three = inflater.inflate(R.layout.splash_tutorial_fragment_third, null);
		View page_four = inflater.inflate(R.layout.splash_tutorial_fragment_forth, null);

		startButton = (Button) page_four.findViewById(R.id.splash_tutorial_fragment_forth_btn_start);

		pageViews[0] = page_one;
		pageViews[1] = page_two;
		pageViews[2] = page_three;
		pageViews[3] = page_four;
	}

	/**
	 * Both backgrounds come from the same color resource, so the background does not change across
	 * the swipe. The second page supplies the start button.
	 */
	public void initFisheyePages(){
        fisheyeBackgrounds[0] = getResources().getDrawable(R.color.clr_white);
        fisheyeBackgrounds[1] = getResources().getDrawable(R.color.clr_white);

        LayoutInflater inflater = getLayoutInflater();

        View page_one = inflater.inflate(R.layout.splash_tutorial_fragment_fisheye, null);
        View page_two = inflater.inflate(R.layout.splash_tutorial_fragment_cloud_package, null);

        startButton = (Button) page_two.findViewById(R.id.splash_tutorial_fragment_cloud_package_start);

        fisheyeViews[0] = page_one;
        fisheyeViews[1] = page_two;
    }

	/**
	 * Serves a fixed array of prebuilt views, so each position always maps to the same View
	 * instance.
	 */
	public class TutorialPagerAdapter extends PagerAdapter
	{
		private View[] pages;

		public TutorialPagerAdapter(View[] pages)
		{
			this.pages = pages;
		}

		@Override
		public int getCount()
		{
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Identity comparison works because instantiateItem returns the page View itself as
			// the key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// PagerAdapter's default reports POSITION_UNCHANGED, so pages are never reordered or
			// dropped after a data change.
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			//保存view，用于destroyItem时remove使用
			container.addView(pages[position]);
			return pages[position];
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same instance that instantiateItem added, so a view is never attached to
			// two parents when re-instantiated.
			container.removeView(pages[position]);
		}
	}
}
