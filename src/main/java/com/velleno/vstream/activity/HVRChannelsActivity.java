/*
 * Shows a list of channels numbered from 1 up to a count sent by the caller, marks one row as
 * current, and returns the tapped channel to the caller as a result. The count and the current row
 * arrive as intent extras read in setUpListeners, which also builds the ChannelAdapter. The
 * adapter reads the activity's index field while drawing rows, so index must be set before the
 * list first draws. Tapping a row ends the activity with RESULT_OK, while the back button ends it
 * without setting a result.
 */
package com.velleno.vstream.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;

public class HVRChannelsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn, mRightBtn;

    private TextView mTitle;
    private ListView mLv;
    /**
     * Raw channel count from the "channelSize" extra, kept as text and parsed only when the
     * adapter is built.
     */
    String count = "";
    /**
     * Zero-based row to mark as current; it stays 0 when the caller sends no "index" extra.
     */
    private int index = 0;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hvr_channel);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mLv = (ListView) findViewById(R.id.hvr_lv);

    }

    @Override
    public void setUpListeners() {

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mTitle.setText(getString(R.string.ple_select_channel));

        count = getIntent().getStringExtra("channelSize");
        index = getIntent().getIntExtra("index", 0);

        // The extra must hold a decimal integer string or Integer.parseInt throws; for example "4"
        // gives four rows, labeled 1 to 4.
        final ChannelAdapter adapter = new ChannelAdapter(HVRChannelsActivity.this, Integer.parseInt(count));
        mLv.setAdapter(adapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows are zero-based but channels are returned one-based, so tapping the third
                // row (position 2) sends channel 3.
                intent.putExtra("channel", position + 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.iv_left_back) {
            // There is no setResult call on this path, so the caller receives the default canceled
            // result.
            finish();
        }

    }

    class ChannelAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private int size;

        public ChannelAdapter(Context context, int size) {
            this.mContext = context;
            this.size = size;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return size;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is never reused, so the
            // visibility set below always starts from the layout's default.
            convertView = inflater.inflate(R.layout.item_listview_hvr_channel, null);
            TextView tvChannel = (TextView) convertView.findViewById(R.id.item_hvr_channel);
            ImageView ivSub = (ImageView) convertView.findViewById(R.id.item_lv_sub_iv);

            // Only the row whose position equals index shows the sub icon; with index 1, the row
            // labeled 2 is marked.
            if (index == position) {
                ivSub.setVisibility(View.VISIBLE);
            }
            tvChannel.setText(position + 1 + "");
            return convertView;
        }
    }
}
