/*
 * Lets the user pick the app language from a six-row list. setUpView builds the rows and ticks the
 * one whose country code matches the current locale; setUpListeners opens the preferences and
 * attaches the click handler, so it must run before any click. A click stores a country code,
 * assigns a Locale to the current Configuration object, moves the tick and shows a toast. The rows
 * are ordered Chinese, English, Italian, German, French, Spanish, and mPosition holds the ticked
 * index.
 */
package com.velleno.vstream.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.adapter.LanguageListAdapter;
import com.velleno.vstream.model.LanguageModel;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Preferences file and the key that holds the chosen country code.
     */
    private static final String SP_FILE = "P2PViewCam";
    private static final String LOCAL_LANGUAGE = "local_language";

    private ImageView backBtn, keepBtn;
    private TextView mTitle;

    private ListView mListView;
    private List<LanguageModel> languageModelList;
    private LanguageListAdapter languageListAdapter;
    /**
     * Index of the ticked row, kept in step with the isCheck flags so that only one row is ticked
     * at a time.
     */
    private int mPosition;
    private SharedPreferences sharedPreferences;

    /**
     * Country codes used both to match the current locale in setUpView and as the stored
     * preference values; US and UK both map to the English row, and a click on English stores UK.
     */
    private static final String ENGLISH_S = "US";
    private static final String ENGLISH_K = "UK";
    private static final String GERMAN = "DE";
    private static final String ITALIAN = "IT";
    private static final String FRANCE = "FR";
    private static final String SPANISH = "ES";
    private static final String SIMPLIFIED_CHINESE = "CN";



    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_language);
    }

    @Override
    public void setUpView() {
        mListView = (ListView) findViewById(R.id.lv_language);
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        keepBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mTitle.setText(getString(R.string.language_set));
        keepBtn.setVisibility(View.GONE);
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        languageModelList = new ArrayList<>();
        LanguageModel languageModel0 = new LanguageModel(getString(R.string.language_set_zh), false);
        LanguageModel languageModel1 = new LanguageModel(getString(R.string.language_set_en),false);
        LanguageModel languageModel2 = new LanguageModel(getString(R.string.language_set_de), false);
        LanguageModel languageModel3 = new LanguageModel(getString(R.string.language_set_it), false);
        LanguageModel languageModel4 = new LanguageModel(getString(R.string.lang_France), false);
        LanguageModel languageModel5 = new LanguageModel(getString(R.string.lang_Spanish), false);
        languageModelList.add(languageModel0);
        languageModelList.add(languageModel1);
        // languageModel3 (Italian) goes in before languageModel2 (German), so index 2 is Italian
        // and 3 is German; both switches use these list indexes, not the variable numbers.
        languageModelList.add(languageModel3);
        languageModelList.add(languageModel2);
        languageModelList.add(languageModel4);
        languageModelList.add(languageModel5);

        // Only the country is compared, so a locale with no country or an unlisted one, such as
        // de_AT giving "AT", falls to the default and ticks English.
        String countRy = getResources().getConfiguration().locale.getCountry();

        Log.e("dev_", countRy + "");
        switch (countRy) {
            case SIMPLIFIED_CHINESE:
                languageModel0.setIsCheck(true);
                mPosition = 0;
                break;
            case ENGLISH_S:
            case ENGLISH_K:
                languageModel1.setIsCheck(true);
                mPosition = 1;
                break;
            case GERMAN:
                languageModel2.setIsCheck(true);
                mPosition = 3;
                break;
            case ITALIAN:
                languageModel3.setIsCheck(true);
                mPosition = 2;
                break;
            case FRANCE:
                languageModel4.setIsCheck(true);
                mPosition = 4;
                break;
            case SPANISH:
                languageModel5.setIsCheck(true);
                mPosition = 5;
                break;
            default:
                languageModel1.setIsCheck(true);
                mPosition = 1;
                break;
        }

        languageListAdapter = new LanguageListAdapter(this, languageModelList);
        mListView.setAdapter(languageListAdapter);
    }

    @Override
    public void setUpListeners() {
        // onItemClick writes through this field, so it is set here before the listener is
        // attached.
        sharedPreferences = getSharedPreferences(SP_FILE, MODE_PRIVATE);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DoubleClickAble.isFastDoubleClick())
            return;
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        resources.getDisplayMetrics();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each row writes its preference and sets its locale, then moves the check mark and shows
        // the toast.
        switch (position) {
            case 0:
                editor.putString(LOCAL_LANGUAGE, SIMPLIFIED_CHINESE);
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                editor.putString(LOCAL_LANGUAGE, ENGLISH_K);
                // Locale.ENGLISH has no country, so a later getCountry() on it returns an empty
                // string; setUpView then takes the default branch, which ticks English anyway.
                configuration.locale = Locale.ENGLISH;
                break;
            case 2:
                editor.putString(LOCAL_LANGUAGE, ITALIAN);
                configuration.locale = Locale.ITALY;
                break;
            case 3:
                editor.putString(LOCAL_LANGUAGE, GERMAN);
                configuration.locale = Locale.GERMANY;
                break;
            case 4:
                editor.putString(LOCAL_LANGUAGE, FRANCE);
                configuration.locale = Locale.FRANCE;
                break;
            case 5:
                editor.putString(LOCAL_LANGUAGE, SPANISH);
                // java.util.Locale has no constant for Spain, so the locale is built from language
                // "es" and country "ES".
                configuration.locale = new Locale("es", SPANISH);
                break;
            default:
                break;
        }
        // commit writes synchronously; an out-of-range position puts nothing but still commits.
        editor.commit();
        // Tapping the ticked row leaves the ticks alone but still saves and toasts; from mPosition
        // 1, tapping row 3 ticks row 3, clears row 1 and sets mPosition to 3.
        if (mPosition != position) {
            languageModelList.get(position).setIsCheck(true);
            languageModelList.get(mPosition).setIsCheck(false);
            mPosition = position;
            languageListAdapter.notifyDataSetChanged();
        }
        Toast.makeText(this, getString(R.string.language_set_toast), Toast.LENGTH_SHORT).show();
    }
}
