/*
 * Shows a splash screen whose content depends on a first-start flag kept in the default shared
 * preferences, then calls startMainActivity after a delay. On the first start it writes the flag
 * as false, shows the three-page welcome pager and waits 3000 ms; on later starts it shows the
 * single splash image and waits 1000 ms. The images come from four overridable getters that return
 * a drawable resource id, where -1 keeps the layout's own background. The delayed navigation is
 * posted to a Handler that onDestroy clears, so leaving the screen early drops it.
 */
package com.welteren.core.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.core.ui.R;

import java.util.ArrayList;

/**
 * 
 * @Description:启动页面初始化，显示图片之后跳转的具体逻辑前端实现
 */
public class BaseStartPageActivity extends Activity {
	
	private RelativeLayout rl_first_install;
	
	//绑定到界面
	private ViewPager  vp_welecome;
	private ImageView iv_welecome;
	private ImageView iv_point1;
	private ImageView iv_point2;
	private ImageView iv_point3;
	private Context mContext;
	
	private ImageView welcome_pic1;
	private ImageView welcome_pic2;
	private ImageView welcome_pic3;
	
	//用于绑定界面布局视图
	private ArrayList<View>  listWelcomeView;
	/**
	 * Preference key for the first-start flag; when the key is absent it reads as true, so a fresh
	 * install counts as a first start.
	 */
	public static final String IS_FIRST_START = "is_first_start";
    protected SharedPreferences session;

	/** 适配器主要实现动态加入视图所以需要实现重载的方法 */
	private MyPagerAdapter adapterWelcome;
	private RelativeLayout rl_sencond_show;

	/**
	 * Holds the delayed call to startMainActivity so that onDestroy can cancel it through the same
	 * Handler.
	 */
	private final Handler mHandler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window rejects feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉android顶部的bar
		setContentView(R.layout.activity_start_page);

		mContext = this;
		session = PreferenceManager.getDefaultSharedPreferences(this);
		
		// 获取实例系统子控件
		initView();
		// Delay in milliseconds before navigating: 3000 on the first start, 1000 afterwards.
		final int time;
		// 判断是否是首次加载应用
		boolean isFirstStart = session.getBoolean(IS_FIRST_START, true);
		// 判断是否首次启动
		if (isFirstStart) {
			// 第一次启动系统
			session.edit().putBoolean(IS_FIRST_START, false).commit();

			// The flag was already written synchronously with commit, so the guide pages are not
			// shown again even if this activity is killed before the delay ends.
			rl_sencond_show.setVisibility(View.GONE);
			rl_first_install.setVisibility(View.VISIBLE);
			time = 3000;
		} else {
			// 非第一次启动
			rl_sencond_show.setVisibility(View.VISIBLE);
			rl_first_install.setVisibility(View.GONE);

			time = 1000;
			
		}

		/**
		 * 延迟时间到达之后的页面跳转
		 */
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 跳转到主页面
				startMainActivity();
			}
		}, time);
	}

	@Override
	protected void onDestroy() {
		// The null token removes every pending callback, so a splash closed before its delay ends
		// does not open the main screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Inflates the three guide pages without a parent, which is why the lint warning is
	 * suppressed; the pager attaches them later.
	 */
	@SuppressLint("InflateParams") private void initView() {
		rl_first_install = (RelativeLayout) findViewById(R.id.rl_first_install);
		rl_sencond_show = (RelativeLayout) findViewById(R.id.rl_sencond_show);

		vp_welecome = (ViewPager) findViewById(R.id.vp_welecome);
		iv_welecome = (ImageView) findViewById(R.id.iv_welecome);
		View firstWelecomeView = getLayoutInflater().inflate(R.layout.layout_welcome_page1, null);
		View secondWelecomeView = getLayoutInflater().inflate(R.layout.layout_welcome_page2, null);
		View thirdWelcomeView = getLayoutInflater().inflate(R.layout.layout_clicktouse, null);
		
		welcome_pic1 = (ImageView) firstWelecomeView.findViewById(R.id.welcome_pic1);
		welcome_pic2 = (ImageView) secondWelecomeView.findViewById(R.id.welcome_pic2);
		welcome_pic3 = (ImageView)thirdWelcomeView.findViewById(R.id.welcome_pic3);
		
		// A subclass returns a drawable id here; the default of -1 skips the call and leaves the
		// background set in the layout.
		int picfirst1= getWelecomPicFirst1();
		if(-1!=picfirst1){
			welcome_pic1.setBackgroundResource(picfirst1);
		}
		
		int picfirst2 = getWelecomPicFirst2();
		if(-1!=picfirst2){
			welcome_pic2.setBackgroundResource(picfirst2);
		}
		
		int picfirst3= getWelecomPicFirst3();
		if(-1!=picfirst3){
			welcome_pic3.setBackgroundResource(picfirst3);
		}
		
		int picSecond= getWelecomPicSecond();
		if(-1!=picSecond){
			iv_welecome.setBackgroundResource(picSecond);
		}
		
		iv_point1 = (ImageView) findViewById(R.id.iv_point1);
		iv_point2 = (ImageView) findViewById(R.id.iv_point2);
		iv_point3 = (ImageView) findViewById(R.id.iv_point3);
		// The order of this list is the page order, so the click-to-use layout is the third and
		// last page.
		listWelcomeView = new ArrayList<>();
		listWelcomeView.add(firstWelecomeView);
		listWelcomeView.add(secondWelecomeView);
		listWelcomeView.add(thirdWelcomeView);
		adapterWelcome = new MyPagerAdapter(listWelcomeView, this);

		vp_welecome.setAdapter(adapterWelcome);
		// The selected page's dot gets point_pic2 and the other two get point_pic1; with three
		// views, only positions 0 to 2 can be selected.
		vp_welecome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					iv_point1.setImageResource(R.drawable.point_pic2);
					iv_point2.setImageResource(R.drawable.point_pic1);
					iv_point3.setImageResource(R.drawable.point_pic1);
					break;
				case 1:
					iv_point1.setImageResource(R.drawable.point_pic1);
					iv_point2.setImageResource(R.drawable.point_pic2);
					iv_point3.setImageResource(R.drawable.point_pic1);
					break;
				case 2:
					iv_point1.setImageResource(R.drawable.point_pic1);
					iv_point2.setImageResource(R.drawable.point_pic1);
					iv_point3.setImageResource(R.drawable.point_pic2);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Pages are prebuilt views, and each page object is the view itself, so isViewFromObject
	 * compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		ArrayList<View> viewList;
		Activity activity;

		public MyPagerAdapter(ArrayList<View> viewList, Activity activity) {
			this.viewList = viewList;
			this.activity = activity;
		}

		/**
		 * Swaps the list and notifies the pager; with the default getItemPosition, pages already
		 * attached are not rebuilt.
		 */
		public void updatePager(ArrayList<View> views) {
			viewList = views;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The same view instance is added each time its page is shown, and destroyItem removes
			// it, so a view sits in the pager at most once.
			View view = viewList.get(position);
			((ViewPager) container).addView(view);

			return viewList.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	public void doClick(View view) {

	}
	
	/**
	 * 启动主界面，由子类实现
	 */
	public void startMainActivity(){
	};
	
	
	//引导页界面资源
	public int getWelecomPicFirst1(){
		return -1;
	}
	
	//引导页二界面资源
	public int getWelecomPicFirst2(){
		return -1;
	}
	
	//引导页三界面资源
	public int getWelecomPicFirst3(){
		return -1;
	}
	
	//启动页界面资源
	public int getWelecomPicSecond(){
		return -1;
	}
}
