/*
 * Displays one help topic in a WebView, loaded from pages bundled in the app's assets. The page is
 * chosen from the topic number the caller sends and from the app language, and the caller's title
 * is shown in the top bar. onCreate binds the views, reads the language, and then calls initDatas.
 * initDatas first handles topic 0, the announcement page, and then runs a per-language switch for
 * topics 1 to 8. Because it extends Activity directly, all setup happens in onCreate, and the only
 * other action is the back button, which closes the screen.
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

public class HelpInformation extends Activity implements View.OnClickListener {

    private ImageView backBtn;

    private WebView webView;
    private TextView mTitle;
    /**
     * Read once in onCreate before initDatas, which branches on it; nothing updates it afterwards.
     */
    private LanguageTypeUtils.LanguageType languageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_information);
        // Views must be bound before initDatas sets the title and loads a page into webView.
        initViews();
        languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
        initDatas();


    }

    private void initDatas() {
        // JavaScript is enabled before any loadUrl call, so scripts in the bundled pages run from
        // the first load.
        webView.getSettings().setJavaScriptEnabled(true);


        if (getIntent() != null) {
            // A missing extra gives 0, so a launch with no topic number shows the announcement
            // page.
            int position = getIntent().getIntExtra("position", 0);
            String positionTitle = getIntent().getStringExtra("positionTitle");
            mTitle.setText(positionTitle);
            if (position == 0) {
                // Simplified Chinese and any unlisted language both get the English announcement,
                // while German, Italian, French and Spanish get their own files; for example
                // FRANCE loads the _fr page.
                if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                    webView.loadUrl("file:///android_asset/html_announce/00-announce_en.html");
                } else if (languageType == LanguageTypeUtils.LanguageType.GERMAN) {
                    webView.loadUrl("file:///android_asset/html_announce/00-announce_de.html");
                } else if (languageType == LanguageTypeUtils.LanguageType.ITALIAN) {
                    webView.loadUrl("file:///android_asset/html_announce/00-announce_it.html");
                } else if (languageType == LanguageTypeUtils.LanguageType.FRANCE) {
                    webView.loadUrl("file:///android_asset/html_announce/00-announce_fr.html");
                } else if (languageType == LanguageTypeUtils.LanguageType.SPANISH) {
                    webView.loadUrl("file:///android_asset/html_announce/00-announce_es.html");
                } else {
                    webView.loadUrl("file:///android_asset/html_announce/00-announce_en.html");
                }
            }

            // Topic 0 matches no branch below, so the announcement page stays loaded. Only
            // Simplified Chinese, English, Italian and Spanish have pages for topics 1 to 8. For
            // any other language, German and French included, nothing is loaded for those topics
            // and the WebView stays empty.
            switch (languageType) {
                case SIMPLIFIED_CHINESE:
                    if (position == 1) {
                        webView.loadUrl("file://" + "/android_asset/html_en/09-icon_zh.html");
                    } else if (position == 2) {
                        webView.loadUrl("file://" + "/android_asset/html_en/04-device_zh.html");
                    } else if (position == 3) {
                        webView.loadUrl("file://" + "/android_asset/html_en/02-live_zh.html");
                    } else if (position == 4) {
                        webView.loadUrl("file://" + "/android_asset/html_en/03-playback_zh.html");
                    } else if (position == 5) {
                        webView.loadUrl("file://" + "/android_asset/html_en/05-picture_zh.html");
                    } else if (position == 6) {
                        webView.loadUrl("file://" + "/android_asset/html_en/06-video_zh.html");
                    } else if (position == 7) {
                        webView.loadUrl("file://" + "/android_asset/html_en/08-system_zh.html");
                    } else if (position == 8) {
                        webView.loadUrl("file://" + "/android_asset/html_en/07-account_zh.html");
                    }
                    break;
                case ENGLISH_S:
                    if (position == 1) {
                        webView.loadUrl("file://" + "/android_asset/html_en/09-icon_en.html");
                    } else if (position == 2) {
                        webView.loadUrl("file://" + "/android_asset/html_en/04-device_en.html");
                    } else if (position == 3) {
                        webView.loadUrl("file://" + "/android_asset/html_en/02-live_en.html");
                    } else if (position == 4) {
                        webView.loadUrl("file://" + "/android_asset/html_en/03-playback_en.html");
                    } else if (position == 5) {
                        webView.loadUrl("file://" + "/android_asset/html_en/05-picture_en.html");
                    } else if (position == 6) {
                        // English, Italian and Spanish all load the same unsuffixed video page for
                        // topic 6, while Chinese has its own.
                        webView.loadUrl("file://" + "/android_asset/html_en/06-video.html");
                    } else if (position == 7) {
                        webView.loadUrl("file://" + "/android_asset/html_en/08-system_en.html");
                    } else if (position == 8) {
                        webView.loadUrl("file://" + "/android_asset/html_en/07-account_en.html");
                    }
                    break;
                case ITALIAN:
                    if (position == 1) {
                        webView.loadUrl("file://" + "/android_asset/html_en/09-icon_it.html");
                    } else if (position == 2) {
                        webView.loadUrl("file://" + "/android_asset/html_en/04-device_it.html");
                    } else if (position == 3) {
                        webView.loadUrl("file://" + "/android_asset/html_en/02-live_it.html");
                    } else if (position == 4) {
                        webView.loadUrl("file://" + "/android_asset/html_en/03-playback_it.html");
                    } else if (position == 5) {
                        webView.loadUrl("file://" + "/android_asset/html_en/05-picture_it.html");
                    } else if (position == 6) {
                        webView.loadUrl("file://" + "/android_asset/html_en/06-video.html");
                    } else if (position == 7) {
                        webView.loadUrl("file://" + "/android_asset/html_en/08-system_it.html");
                    } else if (position == 8) {
                        webView.loadUrl("file://" + "/android_asset/html_en/07-account_it.html");
                    }
                    break;
                case SPANISH:
                    if (position == 1) {
                        webView.loadUrl("file://" + "/android_asset/html_en/09-icon_es.html");
                    } else if (position == 2) {
                        webView.loadUrl("file://" + "/android_asset/html_en/04-device_es.html");
                    } else if (position == 3) {
                        webView.loadUrl("file://" + "/android_asset/html_en/02-live_es.html");
                    } else if (position == 4) {
                        webView.loadUrl("file://" + "/android_asset/html_en/03-playback_es.html");
                    } else if (position == 5) {
                        webView.loadUrl("file://" + "/android_asset/html_en/05-picture_es.html");
                    } else if (position == 6) {
                        webView.loadUrl("file://" + "/android_asset/html_en/06-video.html");
                    } else if (position == 7) {
                        webView.loadUrl("file://" + "/android_asset/html_en/08-system_es.html");
                    } else if (position == 8) {
                        webView.loadUrl("file://" + "/android_asset/html_en/07-account_es.html");
                    }
                    break;
                default:
                    break;
            }
        }
        // Orientation is set after the page choice and outside the null check, so the screen is
        // locked to portrait even when getIntent returns null.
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
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too soon after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_left_back) {
            finish();
        }

    }


}
