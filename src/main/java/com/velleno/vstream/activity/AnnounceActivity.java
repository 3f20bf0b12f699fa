/*
 * Shows a bundled HTML announcement page in a WebView, picking the German, Italian, French or
 * Spanish file by the app language and English for any other, with a back button that finishes the
 * screen.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LanguageTypeUtils;

public class AnnounceActivity extends Activity implements View.OnClickListener {

    private ImageView backBtn;
    private WebView webView;
    private TextView mTitle;
    private LanguageTypeUtils.LanguageType languageType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_information);
        // Views must be bound before initDatas uses webView and mTitle, and languageType must be
        // set before initDatas chooses the file.
        initViews();
        languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
        initDatas();

    }

    private void initDatas() {
        webView.getSettings().setJavaScriptEnabled(true);
        mTitle.setText(getString(R.string.tips_protocol_1));
        // Each supported language maps to its asset file; any other language, including one not
        // listed here, falls back to English.
        if(languageType== LanguageTypeUtils.LanguageType.GERMAN){
            webView.loadUrl("file:///android_asset/html_announce/00-announce_de.html");
        } else if(languageType== LanguageTypeUtils.LanguageType.ITALIAN){
            webView.loadUrl("file:///android_asset/html_announce/00-announce_it.html");
        } else if(languageType== LanguageTypeUtils.LanguageType.FRANCE){
            webView.loadUrl("file:///android_asset/html_announce/00-announce_fr.html");
        } else if(languageType== LanguageTypeUtils.LanguageType.SPANISH) {
            webView.loadUrl("file:///android_asset/html_announce/00-announce_es.html");
        }else{
            webView.loadUrl("file:///android_asset/html_announce/00-announce_en.html");
        }
        // Locks this screen to portrait after the page load starts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        backBtn.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.activity_webview);
    }

    @Override
    public void onClick(View view) {
        // Taps that follow the previous one too quickly are dropped, so a double tap can't finish
        // the activity twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_left_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
