/*
 * Shows a web page chosen by the app language in a WebView, with a horizontal progress dialog
 * while it loads. initView inflates the layout and wires the title buttons. initData applies the
 * web settings, attaches both clients and loads the page. The left button toggles the side menu
 * and the right one reloads the page. A load error sets a flag that reloads the page when the
 * fragment is shown again, and the dialog is dismissed when the fragment is hidden or its view
 * destroyed.
 */
package com.velleno.vstream.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LanguageTypeUtils;
import com.velleno.vstream.util.NetConnUtil;

public class DemonstratFragment extends BaseFragment implements View.OnClickListener{
	private WebView webView;
    private ProgressDialog dialog=null;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private ImageView mRightBtn;
	private SlidingMenu mSlidingMenu;
	private NetConnUtil netConn;
	/**
	 * initData replaces this with the language from LanguageTypeUtils.
	 */
	private LanguageTypeUtils.LanguageType languageType=LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_demonstart, container, false);
		mLeftBtn = (ImageView)view.findViewById(R.id.iv_left_back);
		mTitle = (TextView)view.findViewById(R.id.tv_top_title);
		mRightBtn = (ImageView)view.findViewById(R.id.iv_right_back);
		mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.title_refresh_selector);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		webView = (WebView)view.findViewById(R.id.activity_webview);
		
		return view;
	}

	@Override
	protected void initData() {
		mTitle.setText(getString(R.string.demonstrat_center));
		languageType = LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext());
		mSlidingMenu = ((MainActivity)mActivity).getmSlidingMenu();
		WebSettings settings = webView.getSettings();
		setSettings(settings);
		
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A progress of 100 closes the dialog; any lower value opens it or updates it, so
				// a new load after completion opens a fresh dialog.
				if(newProgress==100){
					closeDialog(newProgress);
				}else{
					openDialog(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			private void openDialog(int newProgress) {
				// None while the page is hidden or its view is gone; a tick after it shows again opens one.
				if(isHidden()||getView()==null){
					return;
				}
				// One dialog is reused across progress ticks; closeDialog and
				// dismissProgressDialog set it to null, so the next tick builds a new one.
				if(dialog==null){
					dialog = new ProgressDialog(getActivity());
					dialog.setTitle(getString(R.string.loading));
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setProgress(newProgress);
					dialog.show();
				}else{
					dialog.setProgress(newProgress);
				}
			}

			private void closeDialog(int newProgress) {
				if(dialog!=null){
					dialog.dismiss();
					dialog=null;
				}
			}
			
			
		});
		netConn = new NetConnUtil(mActivity);
		initWebViewData();
		
	}

	private void initWebViewData() {
		// Only these two language types load a page; any other type leaves the WebView as it is.
		if(languageType==LanguageTypeUtils.LanguageType.ENGLISH_S){
			webView.loadUrl("http://vendor.example/en/zbapp");
		}else if(languageType==LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
			webView.loadUrl("http://vendor.example/zbapp");
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that DoubleClickAble judges too soon after the last one.
		if(DoubleClickAble.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.iv_left_back:
			if (mSlidingMenu.isSecondaryMenuShowing())
				mSlidingMenu.showContent();
			else
				mSlidingMenu.showSecondaryMenu();
			break;
		case R.id.iv_right_back:
			// Clears the history, then loads the page for the current language again.
			webView.clearHistory();
			initWebViewData();
			break;
		default:
			break;
		}
	}

	
	WebViewClient webClient = new WebViewClient(){

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only records the failure; onHiddenChanged reloads the page when the fragment is next
			// shown.
			isShowErrorPage=true;
		}

    };
    
    @SuppressLint("NewApi")
	private void setSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);  
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}
    
    
    private boolean isShowErrorPage = false;
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if(!hidden){
    		if(isShowErrorPage){//当页面重新看见的时候 在刷新出错的页面
    			isShowErrorPage=false;
    			initWebViewData();
    		}
    	}else{
    		// Hiding dismisses the dialog, and openDialog will not show a new one while the
    		// fragment stays hidden.
    		dismissProgressDialog();
    	}
    }

    @Override
    public void onDestroyView() {
    	// Dismissing here means no dialog stays on screen once the view is gone.
    	dismissProgressDialog();
    	super.onDestroyView();
    }

    private void dismissProgressDialog() {
    	if(dialog!=null){
    		dialog.dismiss();
    		dialog=null;
    	}
    }
}
