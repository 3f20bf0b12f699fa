/*
 * Lists the current account's favorite groups and lets the user add, rename, delete, edit or play
 * one. Groups live as lines of the form username&group&did$channel in FileOperation.FavoriteFile.
 * getListViewData rebuilds the distinct group names from that file. Each change (dialog confirm, a
 * returning activity result, the fragment being shown again) first touches the file, then reloads
 * favoList and notifies the adapter. curFavoName carries the group being created or opened across
 * the trip to ChooseFavoriteActivity and into the live-view hand-off. initData must run before any
 * click, result or visibility callback, since those use username, session and mAdapter.
 */
package com.velleno.vstream.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.ChooseFavoriteActivity;
import com.velleno.vstream.activity.FavoriteDetailActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.FavoDidChannel;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Reads favoList directly, so favoList has to be reloaded before each notifyDataSetChanged
     * call.
     */
    private FavoriteAdapter mAdapter;


    /**
     * Request codes that let onActivityResult tell the channel picker (add) apart from
     * FavoriteDetailActivity (edit).
     */
    private static final int REQUEST_FAVO_ADD = 10;
    private static final int REQUEST_FAVO_EDIT = 11;

    /**
     * Modes for showAddDialog: OPT_ADD sends confirm to the channel picker, and OPT_EDIT renames
     * the group in the file.
     */
    private static final int OPT_ADD = 0;
    private static final int OPT_EDIT = 1;

    private SlidingMenu mSlidingMenu;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private ListView mLv;
    /**
     * First field of every favorites line, so it splits one shared file between accounts; it stays
     * empty until initData reads it.
     */
    private String username = "";
    /**
     * Distinct group names for the current account, in order of first appearance in the file.
     */
    private List<String> favoList = new ArrayList<String>();

    /**
     * Set when a new name is confirmed or a row is tapped. It is read back when the picker returns
     * and saved as "favo_name" on live view.
     */
    private String curFavoName = "";

    private Map<String, List<FavoDidChannel>> favoInfoMap = new HashMap<String, List<FavoDidChannel>>();

    private SharedPreferences session;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mLv = (ListView) view.findViewById(R.id.frag_favorite_lv);
        return view;
    }

    @Override
    protected void initData() {
        setUpListener();
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // With no stored "account" preference, lines are written and read under the user "local".
        username = session.getString("account", "local");
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);
        mTitle.setText(getString(R.string.collection));

        // The cast requires the host activity to be MainActivity.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();

        getListViewData();
        mAdapter = new FavoriteAdapter(mActivity);
        mLv.setAdapter(mAdapter);
    }

    private void setUpListener() {
        mRightBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops the click when DoubleClickAble.isFastDoubleClick reports a rapid repeat.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_right_back:
                showAddDialog(OPT_ADD, "");
                break;
            case R.id.iv_left_back:
                // The left button toggles the sliding menu's secondary menu open or closed.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A REQUEST_FAVO_ADD result that carries no data writes
        // nothing, but the list is still reloaded.
        switch (requestCode) {
            case REQUEST_FAVO_ADD:
                if (null != data) {

                    // Each chosen channel is stored 1-based: channel 0 of device X, for user local
                    // and group Home, becomes "local&Home&X$1", because getChannel()+1 is summed
                    // before the string concatenation.
                    List<ChannelInfo> advlist = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");

                    String curFavoName = FavoriteFragment.this.curFavoName;

                    for (int i = 0; i < advlist.size(); i++) {
                        ChannelInfo channelInfo = advlist.get(i);
                        if (channelInfo != null) {
                            String info = getFavoInfo(username, curFavoName, channelInfo.getDid(), channelInfo.getChannel() + 1 + "");
                            FileOperation.writeToFile(mActivity, FileOperation.FavoriteFile, info);
                        }
                    }
                }
                getListViewData();
                mAdapter.notifyDataSetChanged();
                break;
            case REQUEST_FAVO_EDIT:
                getListViewData();
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    // oldName:用户名&旧的名称
    private void showAddDialog(final int type, final String oldName) {
        // Checks run in a fixed order. A trimmed name already in favoList gets a toast, even when
        // renaming a group to its own name. An empty name, or one containing the '&' field
        // separator, is ignored and the dialog stays open.
        final CustomDialog addDialog = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_favorite);
        addDialog.setCanceledOnTouchOutside(true);
        addDialog.show();
        TextView cancelTV = (TextView) addDialog.findViewById(R.id.dialog_favorite_cacel);
        TextView okTV = (TextView) addDialog.findViewById(R.id.dialog_favorite_ok);
        final EditText et = (EditText) addDialog.findViewById(R.id.dialog_favorite_et);
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = et.getText().toString().trim();

                if (favoList.contains(name)) {
                    ToastUtil.showToast(mActivity, getString(R.string.collection_tips_file_name_same));
                    return;
                }

                if (name.length() == 0 || name.contains("&")) {
                    return;
                }
                // Nothing is written yet. The group only appears once the picker returns channels,
                // since a group exists only as lines in the file.
                if (type == OPT_ADD) {
                    FavoriteFragment.this.curFavoName = name;
                    // 添加收藏
                    Intent intent = new Intent(mActivity, ChooseFavoriteActivity.class);
                    startActivityForResult(intent, REQUEST_FAVO_ADD);
                } else // 更改收藏
                {
                    // For oldName "local&Home" and new name "Office", every occurrence of
                    // "local&Home&" is replaced with "local&Office&".
                    String oldStr = oldName + "&";
                    String newStr = username + "&" + name + "&";
                    FileOperation.replace2File(mActivity, FileOperation.FavoriteFile, oldStr, newStr);
                }
                // In add mode this reload runs before the picker returns, so the new group shows
                // up only after onActivityResult reloads the list.
                addDialog.dismiss();
                getListViewData();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one favorites line. getListViewData and getListDataByFavo split lines on '&' and then
     * on '$' to read the same layout back.
     */
    public static String getFavoInfo(String username, String name, String did, String channel) {
        return username + "&" + name + "&" + did + "$" + channel;
    }

    private void getListViewData() {
        favoList.clear();
        String strs = FileOperation.readFromFile(getActivity(), FileOperation.FavoriteFile);
        // A line needs at least three '&' fields. For example, "local&Home" splits into two parts
        // and is skipped.
        String lines[] = strs.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.split("&").length <= 2) {
                continue;
            }

            // Only the current account's lines count, and repeated group names from several
            // channel lines collapse into one entry.
            if (username.equals(line.split("&")[0])) {
                String name = line.split("&")[1];
                if (!favoList.contains(name)) {
                    favoList.add(name);
                }
            }
        }
    }

    class FavoriteAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public FavoriteAdapter(Context ct) {
            inflater = LayoutInflater.from(ct);
        }

        @Override
        public int getCount() {
            return favoList.size();
        }

        @Override
        public Object getItem(int position) {
            return favoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The name is captured per bind, and the listener is set on every call, so a recycled
            // row never keeps the previous row's group.
            final String favoName = favoList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_listview_favorite, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_favorite_name);
                holder.favoLayout = (LinearLayout) convertView.findViewById(R.id.item_favorite_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(favoName);
            holder.favoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so that a later live view can save this group as "favo_name".
                    curFavoName = favoName;
                    showEditDialog(username + "&" + favoName);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
            public LinearLayout favoLayout;
        }

    }

    // deleData:用户名&名称
    private void showEditDialog(final String deleData) {
        // deleData has the form user&name, matching the first two fields of the group's lines.
        final CustomDialog editDialog = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_favorite_edit);
        editDialog.setCanceledOnTouchOutside(true);
        editDialog.show();
        TextView renameTv = (TextView) editDialog.findViewById(R.id.dialog_favo_edit_rename);
        TextView delete = (TextView) editDialog.findViewById(R.id.dialog_favo_edit_delete);
        TextView live = (TextView) editDialog.findViewById(R.id.dialog_favo_edit_live);
        TextView edit = (TextView) editDialog.findViewById(R.id.dialog_favo_edit_edit);

        renameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog(OPT_EDIT, deleData);
                editDialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity).setTitle(getString(R.string.sure_to_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The key passed is "user&name&", the prefix that every
                                        // line of this group starts with.
                                        FileOperation.delete2File2(mActivity, FileOperation.FavoriteFile, deleData + "&");
                                        getListViewData();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                        ).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                // The edit dialog closes at once, while the confirmation dialog stays up on its
                // own.
                editDialog.dismiss();

            }
        });

        live.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 1 is the whole group name, because the add dialog never accepts '&' in a
                // name.
                String favoName = deleData.split("&")[1];
                List<FavoDidChannel> list = getListDataByFavo(favoName);

                switchLiveView(list);
                editDialog.dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FavoriteDetailActivity.class);
                intent.putExtra("favoName", deleData.split("&")[1]);
                intent.putExtra("username", username);
                startActivityForResult(intent, REQUEST_FAVO_EDIT);
                editDialog.dismiss();
            }
        });
    }

    /**
     * The parameter shadows the field favoList. An empty list returns before the existing live
     * views are cleared.
     */
    private void switchLiveView(final List<FavoDidChannel> favoList) {

        if (favoList.size() == 0) {
            return;
        }

        FList.getInstance().clearLiveViews();
        String channel = getString(R.string.channel);
        for (int i = 0; i < favoList.size(); i++) {
            FavoDidChannel favoDidChannel = favoList.get(i);
            // Channels whose device is not known to FList are skipped, so only devices still
            // present are played.
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(favoList.get(i).did);
            if (deviceInfo == null) {
                continue;
            }

            // The stored channel is 1-based. "3" gives the label "<channel text> 3" and the index
            // 2. Text that is not numeric makes parseInt throw NumberFormatException.
            String ch = String.format("%s %d", channel, Integer.parseInt(favoDidChannel.channel));
            FList.getInstance().addLiveViewData(new ChannelInfo(deviceInfo.getDid(), Integer.parseInt(favoDidChannel.channel) - 1, false, ch, deviceInfo.getNickName(), deviceInfo.getChannelSize()));
        }

        FList.getInstance();
        FList.setDeviceMenegment(true);

        // Playback is opened through the fragment tagged "MENU". If that fragment is missing, the
        // live views are still prepared but no switch happens.
        final MenuFragment menuFrag = (MenuFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("MENU");

        if (menuFrag != null) {
            menuFrag.jump2PlayItem();
        }

        // Saves the group last opened from a row. It is written after the hand-off, using commit.
        session.edit().putString("favo_name", curFavoName).commit();
    }

    /**
     * Collects the did$channel entries of one group for the current account. Matching uses the
     * full "user&group&" prefix, so group Home does not pick up Home2.
     */
    private List<FavoDidChannel> getListDataByFavo(String groupName) {
        List<FavoDidChannel> list = new ArrayList<FavoDidChannel>();
        String favoLines = FileOperation.readFromFile(mActivity, FileOperation.FavoriteFile);
        final String did[] = favoLines.split("\n");

        for (int i = 0; i < did.length; i++) {
            String dids = did[i];
            if (dids.startsWith(username + "&" + groupName + "&") && dids.split("&").length > 2) {
                String didinfos = dids.split("&")[2];
                // '$' is a regex anchor and is escaped as [$] for split. "dev1$2" gives did "dev1"
                // and channel "2".
                if (didinfos.contains("$") && didinfos.split("[$]").length > 1) {
                    FavoDidChannel favoinfo = new FavoDidChannel(didinfos.split("[$]")[0], didinfos.split("[$]")[1]);
                    list.add(favoinfo);
                }
            }
        }
        if (list.size() > 0) {
            // Sorted by FavoDidChannel's natural order, so live views are added in that order.
            Collections.sort(list);
        }
        return list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads when the fragment becomes visible again, to pick up changes made while it was
        // hidden.
        if (!hidden) {
            getListViewData();
            mAdapter.notifyDataSetChanged();
        }
    }
}
