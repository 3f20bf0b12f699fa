/*
 * Shows the help menu, a fixed set of tappable rows that each open either a language-specific web
 * page in an external viewer or the bundled help reader HelpInformation. HelpInformation receives
 * a topic number and its title. helpList is filled once during setUpView with nine localized
 * titles, and their order defines topic numbers 0 to 8. start2Activity looks up the title by that
 * same number, so the list order and the numbers used in onClick must stay in step. onItemClick
 * maps list positions, one lower, onto the same topics, and the screen is locked to portrait.
 */
package com.velleno.vstream.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LanguageTypeUtils;
import com.velleno.vstream.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HelpAssetsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ImageView backBtn;
    private RelativeLayout announce;
    private RelativeLayout live;
    private RelativeLayout icon;
    private RelativeLayout picture;
    private RelativeLayout video;
    private RelativeLayout system;
    private RelativeLayout account;
    private RelativeLayout playBack;
    private RelativeLayout device;
    /**
     * The index in this list is the topic number sent to HelpInformation, so it must hold all nine
     * titles before any row is tapped.
     */
    private List<String> helpList = new ArrayList<String>();
    private TextView mTitle;
    private LanguageTypeUtils.LanguageType languageType;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_assets);
    }

    @Override
    public void setUpView() {
        initViews();
        initDatas();
    }

    private void initDatas() {
        initList();
        // Keeps this screen in portrait whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initList() {
        // Order defines the topic numbers: 0 announcement, 1 icons, 2 devices, 3 live preview, 4
        // playback, 5 pictures, 6 videos, 7 system settings, 8 login. These match the numbers
        // passed in onClick.
        String[] ss = {getString(R.string.announce), getString(R.string.icon), getString(R.string.device_equipment), getString(R.string.real_preview), getString(R.string.playback), getString(R.string.image_manager), getString(R.string.video_manager), getString(R.string.system_setting), getString(R.string.login_manager)};
        // Collections.addAll appends in array order, which keeps the index-to-topic mapping above.
        Collections.addAll(helpList, ss);
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mTitle.setText(R.string.help);
        backBtn.setOnClickListener(this);
        announce = (RelativeLayout) findViewById(R.id.announce);
        live = (RelativeLayout) findViewById(R.id.live);
        icon = (RelativeLayout) findViewById(R.id.icon);
        playBack = (RelativeLayout) findViewById(R.id.playBack);
        device = (RelativeLayout) findViewById(R.id.device);
        picture = (RelativeLayout) findViewById(R.id.picture);
        video = (RelativeLayout) findViewById(R.id.video);
        system = (RelativeLayout) findViewById(R.id.system);
        account = (RelativeLayout) findViewById(R.id.account);

        announce.setOnClickListener(this);
        live.setOnClickListener(this);
        icon.setOnClickListener(this);
        playBack.setOnClickListener(this);
        device.setOnClickListener(this);
        picture.setOnClickListener(this);
        video.setOnClickListener(this);
        system.setOnClickListener(this);
        account.setOnClickListener(this);
        live.setOnClickListener(this);

    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too soon after the previous one are dropped, so a
        // quick double tap opens only one screen.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.announce:
                // The language is looked up on each tap rather than stored at startup.
                languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
                // This default page covers every language not matched below; only German, Spanish
                // and Italian get their own page.
                Uri uri = Uri.parse("https://legal.company.example/imprint.html");
                switch (languageType) {
                    case GERMAN:
                        uri = Uri.parse("https://legal.company.example/impressum.html");
                        break;
                    case SPANISH:
                        uri = Uri.parse("https://legal.company.example/imprimir.html");
                        break;
                    case ITALIAN:
                        uri = Uri.parse("https://legal.company.example/imprint_it.html");
                        break;
                    default:
                        break;
                }
                // ACTION_VIEW hands the web address to whichever app handles it, so the page opens
                // outside this app.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.icon:
                // Each number indexes helpList, so the icon row (1) sends the icon title and leads
                // HelpInformation to its icon page.
                start2Activity(HelpInformation.class, 1);
                break;
            case R.id.device:
                start2Activity(HelpInformation.class, 2);
                break;
            case R.id.live:
                start2Activity(HelpInformation.class, 3);
                break;
            case R.id.playBack:
                start2Activity(HelpInformation.class, 4);
                break;
            case R.id.picture:
                start2Activity(HelpInformation.class, 5);
                break;
            case R.id.video:
                start2Activity(HelpInformation.class, 6);
                break;
            case R.id.system:
                start2Activity(HelpInformation.class, 7);
                break;
            case R.id.account:
                start2Activity(HelpInformation.class, 8);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and other positions shift down by one, so position 1 opens topic
        // 0, the announcement page bundled in HelpInformation.
        if (position == 0) {
            return;
        }
        start2Activity(HelpInformation.class, position - 1);
    }

    /**
     * 封装startActivity()
     *
     * @param cls
     */
    private void start2Activity(Class<?> cls, int position) {
        // position must be from 0 to 8, because helpList.get throws IndexOutOfBoundsException
        // outside the nine entries. The title is sent along with the number, so the reader never
        // needs this list.
        Intent intent = new Intent(this, cls);
        intent.putExtra("position", position);
        intent.putExtra("positionTitle", helpList.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false reports the long press as not consumed.
        return false;
    }


}
