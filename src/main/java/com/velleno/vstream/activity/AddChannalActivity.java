/*
 * Shows a four-entry menu of ways to add a channel (manual entry, QR camera scan, LAN search, QR
 * code from a gallery image) and launches the matching screen for a result. The caller's intent
 * supplies the channel "ch", the parent "did" and a selected channel list, which are passed on to
 * the launched screens. Results that yield a device id are sent to AddChannalByHandActivity
 * through goAddEquipment. After any menu pick a broadcast receiver is registered so that a
 * configuration-success broadcast closes this screen; onDestroy unregisters it.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.scan.CaptureActivity;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.RGBLuminanceSource;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 通道管理
 */
public class AddChannalActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, XListView.IXListViewListener, View.OnClickListener {

    private XListView mListView;

    /**
     * Menu titles, filled once by initList in the same order as imageId, so index n in both lists
     * describes the same add method.
     */
    public List<String> searchList = Collections.synchronizedList(new ArrayList<String>());

    private SearchAdapter searchAdapter;

    private ImageView mLeftBtn;

    private ImageView mRightBtn;

    private TextView mTitle;

    private Context mContext;

    /**
     * Tells onDestroy whether regFilter has run, so unregisterReceiver is only called after a
     * registration.
     */
    private boolean isRegFilter = false;

    /**
     * Action string that regFilter listens for and that the receiver compares against before
     * calling finish().
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";

    private static final int CHOOSE_PIC = 0;

    private static final int REQUEST_CODE_CAMERA_ADD_BY_HAND = 10002;

    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;

    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;

    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;

    /**
     * Channel list taken from the "list" extra and forwarded unchanged to the LAN search screen;
     * it is null if the caller sent none.
     */
    public List<ChannalInfo> selectList;

    /**
     * 手动添加，扫一扫，局域网搜索，二维码图片
     */

    private int[] imageId = new int[]{R.drawable.add_manual_icon_sel, R.drawable.add_scan_icon_sel,
            R.drawable.add_network_icon_sel, R.drawable.add_qrcode_icon_sel};


    private Activity mActivity;

    /**
     * Parent device id from the caller's "did" extra, always forwarded under the key "mydid",
     * never "did".
     */
    private String did;

    private String imgPath = null;
    /**
     * Channel from the "ch" extra; when it is null, the add screens are started with no extras at
     * all.
     */
    private String ch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channal);
        // initList must run before initView, because the adapter built there reads searchList to
        // report its count.
        initList();
        initView();
        initDatas();
    }

    /*
     * 初始化数据
     * */
    private void initList() {
        String[] addtypes = new String[4];
        addtypes[0] = getString(R.string.btnManualAdd);//手动添加
        addtypes[1] = getString(R.string.btnScan);//扫一扫
        addtypes[2] = getString(R.string.btnSearch);//局域网搜索
        addtypes[3] = getString(R.string.btnSearchByImage);//二维码图片添加

        Collections.addAll(searchList, addtypes);
    }

    private void initView() {
        mListView = findViewById(R.id.lv_cha_manager);
        mLeftBtn = findViewById(R.id.iv_left_back);
        mRightBtn = findViewById(R.id.iv_right_back);
        mTitle = findViewById(R.id.tv_top_title);
        mContext = this;
        searchAdapter = new SearchAdapter(mContext);
        mActivity = this;
    }

    private void initDatas() {

        mTitle.setText(R.string.search_equipment);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);

        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        // Shows the current time as the list's last refresh, though pull refresh and load are
        // disabled above.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        mListView.setAdapter(searchAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mLeftBtn.setOnClickListener(this);
        // Only the back button is used; the add button is hidden but still takes up its layout
        // space.
        mRightBtn.setVisibility(View.INVISIBLE);

        Intent re_intent = getIntent();
        if (re_intent != null) {
            ch = re_intent.getStringExtra("ch");
            did = re_intent.getStringExtra("did");
            selectList = (List<ChannalInfo>) re_intent.getSerializableExtra("list");
        }
        //竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int id, long arg3) {

        // List positions are offset by one: position 0 is ignored and position 1 selects entry 0
        // (manual add); likewise position 4 selects entry 3 (image QR).
        if (id == 0) return;
        switch (id - 1) {
            case 0:// 手动添加
                Intent re_manual = new Intent(mContext, AddChannalByHandActivity.class);
                if (ch != null) {
                    Bundle peram = new Bundle();
                    peram.putString("ch", ch);
                    peram.putString("mydid", did);
                    // getExtras() is called on the assumption that the intent carries extras,
                    // which holds when "ch" was found above; "type" is only forwarded on this
                    // manual path and not by goAddEquipment.
                    String type = getIntent().getExtras().getString("type");
                    peram.putString("type", type);
                    re_manual.putExtras(peram);
                }
                // A result from this request is handled in onActivityResult: when the result code
                // matches AddChannalByHandActivity's, this screen finishes too.
                startActivityForResult(re_manual, REQUEST_CODE_CAMERA_ADD_BY_HAND);
                break;

            case 1:// 二维码扫描添加
                Intent re_intent = new Intent(mActivity, CaptureActivity.class);
                re_intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(re_intent, REQUEST_CODE_QUCODE_ADD_DEV);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case 2:// 局域网搜索
                    Intent re_lan = new Intent(mContext, DeviceLanSearchActivity.class);
                // Sent as Serializable so the list can travel as an intent extra; null goes
                // through as is.
                re_lan.putExtra("list", (Serializable) selectList);
                startActivityForResult(re_lan, REQUEST_CODE_LAN_SEARCH_DEV);
                break;

            case 3:// 二维码图片添加
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");//调用系统相册
                // The chooser returns to onActivityResult with CHOOSE_PIC, where the picked image
                // is decoded as a QR code.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), CHOOSE_PIC);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
        // Runs after every menu pick, including repeated picks, each time registering the same
        // receiver and setting isRegFilter.
        regFilter();
    }

    @Override
    public void onClick(View view) {
        // Fast repeat taps on the back button are dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {

            case R.id.iv_left_back:// top 返回
                finish();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //手动添加ip返回
        if (requestCode == REQUEST_CODE_CAMERA_ADD_BY_HAND && resultCode == AddChannalByHandActivity.RESULT_CODE_CAMERA_ADD_BY_HAND) {
            finish();//结束当前页面
        }

        //二维码扫描页面返回
        if (requestCode == REQUEST_CODE_QUCODE_ADD_DEV && resultCode == CaptureActivity.RESULT_SCAN && data != null) {
            // This local did is the scanned device and shadows the field, which still holds the
            // parent id sent as "mydid".
            String did = data.getStringExtra("content");
            if (!TextUtils.isEmpty(did)) {
                goAddEquipment(did);
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
            }
        }

        //局域网搜索页面结束搜索
        if (requestCode == REQUEST_CODE_LAN_SEARCH_DEV && resultCode == RESULT_OK && data != null) {
            // The LAN search screen returns its pick under the key "DID", unlike the scanner's
            // "content".
            String did = data.getStringExtra("DID");
            if (!TextUtils.isEmpty(did)) {
                goAddEquipment(did);
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
            }
        }


        //二维码图片地址返回
        if (requestCode == CHOOSE_PIC && data != null) {
            Uri uri = geturi(data);
            String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
            // The picked uri is resolved to a file path through the DATA column. imgPath is
            // cleared first and set only when a row comes back.
            imgPath = null;
            Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
            // If no row matches, imgPath stays null and parseQRcodeBitmap receives a null path.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgPath = cursor.getString(columnIndex);
            }
            cursor.close();

            //解析二维码
            com.google.zxing.Result result;
            if ((result = parseQRcodeBitmap(imgPath)) != null) {
                String barCode = result.toString();
                // Only the text before the first comma is measured. For "ABCDEFGHIJKLMNOPQ,x", the
                // 17-character head passes the check.
                if (barCode.contains(",")) {
                    String str[] = result.toString().split(",");
                    barCode = str[0];
                }

                //校验DID长度
                if ((barCode.length() == 17 || barCode.length() == 19 || barCode.length() == 20)) {
                    // The whole decoded text, comma part included, is what gets passed on, not the
                    // trimmed barCode.
                    goAddEquipment(result.toString());
                } else {
                    ToastUtil.showToast(AddChannalActivity.this, getString(R.string.did_error));
                }

            } else {
                ToastUtil.showToast(mActivity, getString(R.string.load_two_dimensional_error));
            }
        }
    }

    /**
     * 跳转添加
     */
    private void goAddEquipment(String... strdid) {
        Intent intent_add = new Intent(mActivity, AddChannalByHandActivity.class);
        if (ch != null) {
            Bundle peram = new Bundle();
            peram.putString("ch", ch);
            if (strdid != null && strdid.length != 0)
                peram.putString("did", strdid[0]);
            peram.putString("mydid", did);
            intent_add.putExtras(peram);
        }
        startActivityForResult(intent_add, REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 注册广播
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intent = new IntentFilter();
        intent.addAction(RET_SET_CODEC_CFG_SUCCESS);
        registerReceiver(receiver, intent);
    }

    /**
     * 广播接收者
     */

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // getAction() is called directly, so a broadcast without an action would throw here;
            // the filter only admits the one action.
            if (arg1.getAction().equals(RET_SET_CODEC_CFG_SUCCESS)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag before unregistering keeps a second pass from unregistering the
        // receiver again.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * 添加方式列表适配器
     */
    private class SearchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // searchList is created with the field, so a null list only reaches this guard if it
            // is reassigned later.
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String title = searchList.get(position);
            // Recycled rows reuse the holder stored in the view's tag, so the findViewById lookups
            // happen only when a row is first inflated.
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.search = convertView.findViewById(R.id.tv_ser_title);
                mViewHolder.mImageView = convertView.findViewById(R.id.iv_dev_icon);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (mViewHolder != null) {
                mViewHolder.search.setText(title);
                // imageId has four entries, so searchList must not grow past four or this index
                // overflows.
                mViewHolder.mImageView.setImageResource(imageId[position]);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView mImageView;
        TextView search;
    }

    /**
     * 解析二维码图片
     */
    private com.google.zxing.Result parseQRcodeBitmap(String bitmapPath) {

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小

        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false; // 获取新的大小

        // Shrinks the image to about 400 pixels high. For example, a 1200-pixel image gives
        // sampleSize 3, and a 300-pixel one gives 0, which is raised to 1.
        int sampleSize = options.outHeight / 400;
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;

        Bitmap scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        if (scanBitmap == null)
            return null;
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        try {
        // The UTF-8 character-set hint is passed so text in the code is read as UTF-8.
        return reader.decode(bitmap1, hints);
        } catch (Exception e) {
            // Every decode failure, including a missing QR code, ends here and returns null, which
            // the caller reports with a toast.
            Log.e("AddChannalActivity", "图片解析异常:" + e.toString());
            return null;
        }
    }

    /**
     * 将file类型的图片uri转换为媒体库content uri
     */
    public Uri geturi(android.content.Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = mActivity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                // Finds the image by its decoded file path in the external media DATA column and
                // selects only its _ID.
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                // If several rows match, the id of the last one wins.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(index);
                    dataIdx = index;
                }
                cur.close();
                // An id of 0 means no match was found (or the row id was 0), and the original file
                // URI is returned.
                if (dataIdx != 0) {
                    // Builds a URI of the same form as EXTERNAL_CONTENT_URI plus the row id, such
                    // as ".../images/media/42".
                    uri = Uri.parse("content://media/external/images/media/" + index);
                    if (uri != null) {
                        return uri;
                    }
                }
            }
        }
        return uri;
    }
}
