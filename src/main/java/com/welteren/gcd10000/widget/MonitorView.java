/*
 * Builds and drives a paged grid of video cells inside an activity, in 2x2, 3x3 or 4x4 pages. Each
 * create method appends pages to a caller's layout: a page is a vertical LinearLayout of rows, and
 * each cell is a RelativeLayout stacking a Monitor, a spinner, an add icon, a title strip, a
 * record icon and an offline refresh overlay. Every view gets an id of a base constant plus its
 * cell or page index, so the view, hide, selection and resize methods find views again through the
 * activity instead of keeping references. Each grid size has its own set of methods, and those
 * must be used with the create method of the same size, after its pages are attached to the
 * activity. Drawables, sizes and LayoutParams are static and shared by every instance and every
 * cell.
 */
package com.welteren.gcd10000.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.NetConnUtil;

import java.util.ArrayList;
import java.util.List;

public class MonitorView {
    /**
     * Base ids: a view's id is its base plus a cell index (cell views) or a page index (pages and
     * rows), so cell 5's container is 13005 and page 1's page layout is 11001. Cell bases sit 1000
     * apart, so cell ids stay distinct only while cell indexes stay below 1000. Row bases sit 100
     * apart, so row ids stay distinct only while page indexes stay below 100.
     */
    public static final int MAIN_ID = 11000;
    public static final int FORMAT_UP_ID = 12000;
    public static final int FORMAT_CENTER_ID = 12200;
    public static final int FORMAT_DOWN_ID = 12100;
    public static final int FORMAT_LAST_ID = 12300;
    public static final int MONITOR_RL_ID = 13000;
    public static final int MONITOR_ID = 14000;
    public static final int HEADER_ID = 15000;
    public static final int PROGRESSBAR_ID = 16000;
    public static final int TEXT_ID = 17000;
    public static final int IMAGE_ID = 18000;
    public static final int REFRESH_ID = 19000;
    public static final int REFRESH_IV_ID = 20000;
    public static final int REFRESH_TV_ID = 21000;
    /**
     * Action of the broadcast sent by setRefreshReconnect; receivers must register for this exact
     * string to get the tapped cell's index.
     */
    public static final String RECONNECT_DEVICE_SUCCESS = "MonitorView_RECORD_DEVICE_SUCCESS";

    /**
     * These statics are read from MyApplication.app when the class is first used, so the
     * application object must be set by then; every instance and every cell shares them.
     */
    private static final int m_size = (int) MyApplication.app.getResources().getDimension(R.dimen.default_48_dip);
    private static final float m_textSize = MyApplication.app.getResources().getDimension(R.dimen.default_5_sp);
    private static final float m_smallTextSize = MyApplication.app.getResources().getDimension(R.dimen.default_3_sp);
    private static final float m_minTextSize = MyApplication.app.getResources().getDimension(R.dimen.default_2_sp);
    private static final Drawable m_frameDrawable = MyApplication.app.getResources().getDrawable(R.drawable.video_frame_bg);
    private static final Drawable m_whiteDrawable = MyApplication.app.getResources().getDrawable(R.drawable.video_frame_white_bg);
    private static final Drawable m_addDrawable = MyApplication.app.getResources().getDrawable(R.drawable.add_dev_bg_selector);
    private static final Drawable m_textDrawable = MyApplication.app.getResources().getDrawable(R.drawable.video_frame_information_bg);
    private static final Drawable m_recordDrawable = MyApplication.app.getResources().getDrawable(R.drawable.liveview_recording_sel_record);
    private static final Drawable m_refreshDrawable = MyApplication.app.getResources().getDrawable(R.drawable.refresh_liveview);

    /**
     * One LayoutParams object is set on many views, so changing any of its fields changes every
     * view holding it. m_LinearParams has weight 1, so visible rows split a page's height equally,
     * visible cells split a row's width equally, and GONE ones take no space.
     */
    private static final RelativeLayout.LayoutParams m_monitorRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    public static final LinearLayout.LayoutParams m_LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
    private static final RelativeLayout.LayoutParams m_progressParams = new RelativeLayout.LayoutParams((int) MyApplication.app.getResources().getDimension(R.dimen.progress_width_height), (int) MyApplication.app.getResources().getDimension(R.dimen.progress_width_height));
    private static final RelativeLayout.LayoutParams m_headerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private static final RelativeLayout.LayoutParams m_textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) MyApplication.app.getResources().getDimension(R.dimen.device_tv_height));
    private static final RelativeLayout.LayoutParams m_rerordParams = new RelativeLayout.LayoutParams((int) MyApplication.app.getResources().getDimension(R.dimen.device_iv_width), (int) MyApplication.app.getResources().getDimension(R.dimen.device_iv_width));
    private static final String m_refreshText = MyApplication.app.getString(R.string.offline);
    /**
     * Refresh icon sizes for 2x2, 3x3 and other grids: full, half and quarter of m_size.
     */
    private static final LinearLayout.LayoutParams m_bigRefreshParams = new LinearLayout.LayoutParams(m_size, m_size);
    private static final LinearLayout.LayoutParams m_smallRefreshParams = new LinearLayout.LayoutParams(m_size / 2, m_size / 2);
    private static final LinearLayout.LayoutParams m_minRefreshParams = new LinearLayout.LayoutParams(m_size / 4, m_size / 4);
    private static final LinearLayout.LayoutParams m_refreshTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * One dip in pixels, used as cell padding so a thin edge of the cell's background shows around
     * the video as its frame.
     */
    private static final int m_padding = PublicFunction.dip2px(MyApplication.app, 1f);

    private NetConnUtil netConn = null;
    private Activity activity;
    /**
     * Shorter side of the screen in pixels, taken once at construction; a page's normal height is
     * three quarters of it.
     */
    private int width;

    /**
     * Takes the shorter display side so page height does not depend on orientation: a 1080x1920
     * display gives width 1080 either way, and pages 810 pixels high.
     */
    public MonitorView(Activity activity) {
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > dm.widthPixels) {
            width = dm.widthPixels;
        } else {
            width = dm.heightPixels;
        }
        netConn = new NetConnUtil(activity);
        // The rules go onto the shared static params, so every new instance adds them again;
        // addRule keeps one value per rule, so repeating it gives the same layout. Spinner and add
        // icon are centred, the title sits bottom-left, the record icon bottom-right.
        m_progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_headerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Builds size / 4 pages of 2x2 cells, appends them to layout and returns the Monitors in cell
     * order. monitors must hold at least that many entries, indexed by cell; a size that is not a
     * multiple of 4 drops the rest, so size 10 gives 2 pages and 8 cells. Example: size 8,
     * position 5 gives pages 0 and 1, page 1 visible and cell 5 framed.
     */
    @SuppressLint("NewApi")
    public List<Monitor> createFourMonitor(LinearLayout layout, List<MonitorInfo> monitors, int position, int size) {
        List<Monitor> m_mon = new ArrayList<>(monitors.size());
        int arraySize = size / 4;
        for (int i = 0; i < arraySize; i++) {
            // The page that holds cell position starts visible, and the selection frame goes to
            // that cell.
            int visibility = i == position / 4 ? View.VISIBLE : View.GONE;
            LinearLayout main = addMainLL(i, visibility);
            LinearLayout up = addFormatLL(i, FORMAT_UP_ID, visibility);
            LinearLayout down = addFormatLL(i, FORMAT_DOWN_ID, visibility);
            for (int j = 4 * i; j < 4 * (i + 1); j++) {
                RelativeLayout relative = addRelative(j, visibility);
                if (j == position) {
                    relative.setBackground(m_frameDrawable);
                }
                MonitorInfo mon = monitors.get(j);
                Monitor mo = addMonitor(j, mon.getDid(), mon.getChannel(), visibility);
                // These child indexes set the drawing order: video at the bottom, then spinner,
                // add icon, title, record icon and refresh overlay on top, so every overlay draws
                // over the video.
                relative.addView(mo, 0);
                relative.addView(addProgressBar(j, View.GONE), 1);
                // The add icon starts VISIBLE on every page, but it is not drawn on a GONE page;
                // showAddOrProgress later decides it per cell.
                relative.addView(addHeaderView(j, View.VISIBLE), 2);
                relative.addView(addText(j, visibility), 3);
                relative.addView(addImage(j), 4);
                // Every 2x2 cell gets the full-size refresh icon and text.
                relative.addView(addImageRefresh(j, 4), 5);

                // Cells 0 and 1 of a page go in the upper row, 2 and 3 in the lower; cell 6 gives
                // 6 % 4 = 2, so the lower row.
                if (j % 4 < 2) {
                    up.addView(relative);
                } else {
                    down.addView(relative);
                }
                m_mon.add(mo);
            }
            main.addView(up);
            main.addView(down);
            layout.addView(main);
        }
        return m_mon;
    }

    /**
     * Shows one cell filling its page. It hides every cell of every page, then re-shows only the
     * page, the row and the cell of position; since the other row and the other cell are GONE and
     * all share weight-1 params, the chosen cell takes the whole page. Example: position 6 is page
     * 1, 6 % 4 = 2 picks the lower row 12101, and the cell container is 13006.
     */
    @SuppressLint("NewApi")
    public void viewSingle(int position, int size) {
        hideAllView(size);
        int index = position / 4;
        LinearLayout main = (LinearLayout) findView(MAIN_ID, index);
        int format = position % 4 < 2 ? FORMAT_UP_ID : FORMAT_DOWN_ID;
        LinearLayout up = (LinearLayout) findView(format, index);
        RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, position);
        Monitor m = (Monitor) findView(MONITOR_ID, position);
        ProgressBar pb = (ProgressBar) findView(PROGRESSBAR_ID, position);
        TextView tv = (TextView) findView(TEXT_ID, position);
        ImageView iv = (ImageView) findView(HEADER_ID, position);
        // hideAllView leaves the refresh overlay alone, so its current visibility carries over and
        // decides whether the spinner comes back.
        LinearLayout refresh = (LinearLayout) findView(REFRESH_ID, position);

        main.setVisibility(View.VISIBLE);
        up.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        m.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        showAddOrProgress(m, iv, pb, refresh);
    }

    /**
     * An empty cell shows its add icon; a cell with a device shows its spinner while the refresh
     * overlay is hidden.
     */
    private static void showAddOrProgress(Monitor m, ImageView iv, ProgressBar pb, View refresh) {
        // TextUtils.isEmpty is true for null as well as "", so a cell whose Monitor has no DID
        // counts as empty. If the overlay is visible nothing changes, and the spinner stays GONE
        // from the hide pass that callers run first.
        if (TextUtils.isEmpty(m.getDID())) {
            iv.setVisibility(View.VISIBLE);
        } else if (refresh.getVisibility() == View.GONE) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the whole 2x2 page of position. After the hide pass, the page and both rows are
     * re-shown, then each of the four cells gets its container, video and title back plus the add
     * icon or spinner from showAddOrProgress. Example: position 5 shows page 1, cells 4 to 7.
     */
    @SuppressLint("NewApi")
    public void viewMore(int position, int size) {
        hideAllView(size);
        int index = position / 4;
        LinearLayout main = (LinearLayout) findView(MAIN_ID, index);
        LinearLayout up = (LinearLayout) findView(FORMAT_UP_ID, index);
        LinearLayout down = (LinearLayout) findView(FORMAT_DOWN_ID, index);
        main.setVisibility(View.VISIBLE);
        up.setVisibility(View.VISIBLE);
        down.setVisibility(View.VISIBLE);
        for (int i = 4 * index; i < 4 * (index + 1); i++) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            Monitor m = (Monitor) findView(MONITOR_ID, i);
            ProgressBar pb = (ProgressBar) findView(PROGRESSBAR_ID, i);
            ImageView iv = (ImageView) findView(HEADER_ID, i);
            TextView tv = (TextView) findView(TEXT_ID, i);
            LinearLayout refresh = (LinearLayout) findView(REFRESH_ID, i);

            rl.setVisibility(View.VISIBLE);
            m.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            showAddOrProgress(m, iv, pb, refresh);
        }
    }

    // View ids are a base id plus the cell or page index
    public final View findView(int id, int position) {
        // findViewById returns null when no view with that id is in the activity's hierarchy, so
        // the grid must be attached to the activity's content before methods that use the result
        // without checking it are called.
        return activity.findViewById(id + position);
    }

    /**
     * Sets each page's height to MATCH_PARENT when full, otherwise width * 3 / 4 (1080 gives 810).
     * The loop covers pages 0 to position / 4 - 1: position 8 resizes pages 0 and 1, and a
     * position below 4 resizes none. Each page gets its own new params object, so the shared
     * params are not affected.
     */
    public void fullScreenView(int position, boolean full) {
        int hight = full ? LinearLayout.LayoutParams.MATCH_PARENT : width * 3 / 4;
        int size = position / 4;
        for (int i = 0; i < size; i++) {
            LinearLayout main = (LinearLayout) findView(MAIN_ID, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
            main.setLayoutParams(params);
        }
    }

    /**
     * Moves the selection frame within position's page: that cell gets the frame drawable and the
     * other three the white one. Cells not found are skipped. Only position's page is touched, so
     * a frame on another page stays as it was.
     */
    @SuppressLint("NewApi")
    public void isSelectedChannel(int position) {
        int index = position / 4;
        RelativeLayout rl;
        for (int i = 4 * index; i < 4 * (index + 1); i++) {
            rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (rl != null) {
                if (i == position) {
                    rl.setBackground(m_frameDrawable);
                } else {
                    rl.setBackground(m_whiteDrawable);
                }
            }
        }
    }

    /**
     * Adds or removes the given view on position's cell container, doing nothing if the cell is
     * not found. Added last, it draws above the refresh overlay. A View can have only one parent,
     * so adding one that is still attached elsewhere throws IllegalStateException; removing one
     * that is not a child does nothing.
     */
    public void ptzPointer(int position, RelativeLayout ptzRelative, boolean isAdd) {
        RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, position);
        if (rl != null) {
            if (isAdd) {
                rl.addView(ptzRelative);
            } else {
                rl.removeView(ptzRelative);
            }
        }
    }

    /**
     * Hides size / 4 pages: for each cell the video, add icon, spinner, title and container, then
     * both rows and the page. The record icon and refresh overlay keep their visibility, which the
     * view methods then read. The views must come from createFourMonitor with at least this size;
     * otherwise findView returns null and the calls below throw NullPointerException.
     */
    public final void hideAllView(int size) {
        int arraySize = size / 4;
        for (int i = 0; i < arraySize; i++) {
            View main = findView(MAIN_ID, i);
            View format_up = findView(FORMAT_UP_ID, i);
            View format_down = findView(FORMAT_DOWN_ID, i);
            for (int j = 4 * i; j < 4 * (i + 1); j++) {
                View m_rl = findView(MONITOR_RL_ID, j);
                Monitor m = (Monitor) findView(MONITOR_ID, j);
                View m_iv = findView(HEADER_ID, j);
                View m_pb = findView(PROGRESSBAR_ID, j);
                View m_tv = findView(TEXT_ID, j);

                m.setVisibility(View.GONE);
                m_iv.setVisibility(View.GONE);
                m_pb.setVisibility(View.GONE);
                m_tv.setVisibility(View.GONE);
                m_rl.setVisibility(View.GONE);
                // Zoom support is switched off for every cell on each hide pass, so no cell keeps
                // it across a change of view.
                m.support_zoom = false;
            }
            format_up.setVisibility(View.GONE);
            format_down.setVisibility(View.GONE);
            main.setVisibility(View.GONE);
        }

    }

    /**
     * One page: as wide as its parent and width * 3 / 4 high, its rows stacked vertically.
     * Disabling child clipping lets its children draw past its bounds. The id is MAIN_ID plus the
     * page index.
     */
    private LinearLayout addMainLL(int index, int visibility) {
        LinearLayout main = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 3 / 4);
        params.gravity = Gravity.CENTER_VERTICAL;
        main.setLayoutParams(params);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setId(MAIN_ID + index);
        main.setVisibility(visibility);
        main.setClipChildren(false);
        return main;
    }

    /**
     * One row: orientation is not set, so LinearLayout's default horizontal one puts cells side by
     * side. type is a row base such as FORMAT_UP_ID, so the id encodes both which row and which
     * page.
     */
    private LinearLayout addFormatLL(int index, int type, int visibility) {
        LinearLayout format = new LinearLayout(activity);
        format.setLayoutParams(m_LinearParams);
        format.setVisibility(visibility);
        format.setId(type + index);
        format.setClipChildren(false);
        return format;
    }

    @SuppressLint("NewApi")
    private RelativeLayout addRelative(int index, int visibility) {
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setLayoutParams(m_LinearParams);
        rl.setBackground(m_whiteDrawable);
        rl.setPadding(m_padding, m_padding, m_padding, m_padding);
        rl.setId(MONITOR_RL_ID + index);
        rl.setVisibility(visibility);
        return rl;
    }

    @SuppressLint("ClickableViewAccessibility")
    private Monitor addMonitor(int index, String DID, int mchannel, int visibility) {
        Monitor mon = new Monitor(activity, null);
        mon.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mon.setLayoutParams(m_monitorRelativeParams);
        mon.setId(MONITOR_ID + index);
        mon.setVisibility(visibility);
        mon.support_zoom = false;
        mon.setDID(DID);
        mon.setMchannel(mchannel);
        return mon;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ImageView addHeaderView(int index, int visibility) {
        ImageView iv_header = new ImageView(activity, null);
        iv_header.setBackground(m_addDrawable);
        iv_header.setLayoutParams(m_headerViewParams);
        iv_header.setId(HEADER_ID + index);
        iv_header.setVisibility(visibility);
        return iv_header;
    }

    /**
     * Centred spinner of a fixed size; every create method adds it GONE.
     */
    private ProgressBar addProgressBar(int index, int visibility) {
        ProgressBar pb = new ProgressBar(activity);
        pb.setLayoutParams(m_progressParams);
        pb.setId(PROGRESSBAR_ID + index);
        pb.setVisibility(visibility);
        return pb;
    }

    /**
     * Sets the visibility of the view at base id plus position, and does nothing if none is found;
     * setViewVisibility(REFRESH_ID, View.VISIBLE, 3) shows cell 3's refresh overlay.
     */
    public void setViewVisibility(int id, int visibility, int position) {
        View view = findView(id, position);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Title strip across the cell bottom, white, one line; TruncateAt.valueOf("END") is
     * TruncateAt.END, so long titles end in an ellipsis.
     */
    private TextView addText(int index, int visibility) {
        TextView tv = new TextView(activity, null);
        tv.setLayoutParams(m_textParams);
        tv.setBackground(m_textDrawable);
        tv.setId(TEXT_ID + index);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.LEFT);
        tv.setVisibility(visibility);
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return tv;
    }

    /**
     * Record icon at the bottom-right corner; it starts GONE on every page whatever the page's
     * visibility.
     */
    private ImageView addImage(int index) {
        ImageView image = new ImageView(activity, null);
        image.setLayoutParams(m_rerordParams);
        image.setBackground(m_recordDrawable);
        image.setId(IMAGE_ID + index);
        image.setVisibility(View.GONE);
        return image;
    }

    /**
     * Builds the offline overlay: refresh icon above the offline text in a centred vertical
     * LinearLayout that starts GONE. gridSize picks sizes: 4 gives m_size and m_textSize, 9 gives
     * half size and m_smallTextSize, any other value quarter size and m_minTextSize. A tap
     * broadcasts location, which is final so the click listener can capture it.
     */
    private LinearLayout addImageRefresh(final int location, int gridSize) {
        ImageView refresh = new ImageView(activity, null);
        if (gridSize == 4) {
            refresh.setLayoutParams(m_bigRefreshParams);
        } else if (gridSize == 9) {
            refresh.setLayoutParams(m_smallRefreshParams);
        } else {
            refresh.setLayoutParams(m_minRefreshParams);
        }
        refresh.setBackground(m_refreshDrawable);

        TextView refreshText = new TextView(activity, null);
        refreshText.setLayoutParams(m_refreshTextParams);
        refreshText.setText(m_refreshText);
        refreshText.setTextColor(Color.WHITE);
        if (gridSize == 4) {
            refreshText.setTextSize(m_textSize);
        } else if (gridSize == 9) {
            refreshText.setTextSize(m_smallTextSize);
        } else {
            refreshText.setTextSize(m_minTextSize);
        }
        refreshText.setGravity(Gravity.CENTER);

        LinearLayout layout = new LinearLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins of 10 pixels keep the overlay off the cell's left and right edges.
        params.leftMargin = 10;
        params.rightMargin = 10;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setVisibility(View.GONE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshReconnect(location);
            }
        });
        // These ids let the single and multi view methods resize this icon and text later.
        refresh.setId(REFRESH_IV_ID + location);
        refreshText.setId(REFRESH_TV_ID + location);
        layout.addView(refresh);
        layout.addView(refreshText);
        layout.setId(REFRESH_ID + location);
        return layout;
    }

    /**
     * Sets the cell's title; if the cell is not found the call is ignored.
     */
    public final void setTextTitle(int position, String title) {
        TextView tv = (TextView) findView(TEXT_ID, position);
        if (tv == null) {
            return;
        }
        tv.setText(title, TextView.BufferType.NORMAL);
    }

    /**
     * Returns GONE when no view is found, so callers cannot tell a missing view from a hidden one.
     */
    public int getViewVisibility(int id, int position) {
        View view = findView(id, position);
        if (view != null) {
            return view.getVisibility();
        }
        return View.GONE;
    }

    @SuppressLint("NewApi")
    public List<Monitor> createNineMonitor(LinearLayout layout, List<MonitorInfo> monitors, int position, int size) {
        List<Monitor> m_mon = new ArrayList<>(monitors.size());
        int arraySize = size / 9;
        for (int i = 0; i < arraySize; i++) {
            int visibility = i == position / 9 ? View.VISIBLE : View.GONE;
            LinearLayout main = addMainLL(i, visibility);
            LinearLayout up = addFormatLL(i, FORMAT_UP_ID, visibility);
            LinearLayout center = addFormatLL(i, FORMAT_CENTER_ID, visibility);
            LinearLayout down = addFormatLL(i, FORMAT_DOWN_ID, visibility);
            for (int j = 9 * i; j < 9 * (i + 1); j++) {
                RelativeLayout relative = addRelative(j, visibility);
                if (j == position) {
                    relative.setBackground(m_frameDrawable);
                }
                MonitorInfo mon = monitors.get(j);
                Monitor m = addMonitor(j, mon.getDid(), mon.getChannel(), visibility);
                relative.addView(m, 0);
                relative.addView(addProgressBar(j, View.GONE), 1);
                relative.addView(addHeaderView(j, View.VISIBLE), 2);
                relative.addView(addText(j, visibility), 3);
                relative.addView(addImage(j), 4);
                relative.addView(addImageRefresh(j, 9), 5);

                // Cells 0 to 2 of a page go in the upper row, 3 to 5 in the centre, 6 to 8 in the
                // lower; cell 13 gives 13 % 9 = 4, so the centre row.
                if (j % 9 < 3) {
                    up.addView(relative);
                } else if (j % 9 < 6) {
                    center.addView(relative);
                } else {
                    down.addView(relative);
                }
                m_mon.add(m);
            }
            main.addView(up);
            main.addView(center);
            main.addView(down);
            layout.addView(main);
        }
        return m_mon;
    }

    @SuppressLint("NewApi")
    public List<Monitor> createHexMonitor(LinearLayout layout, List<MonitorInfo> monitors, int position, int size) {
        List<Monitor> m_mon = new ArrayList<>(monitors.size());
        int arraySize = size / 16;
        for (int i = 0; i < arraySize; i++) {
            int visibility = i == position / 16 ? View.VISIBLE : View.GONE;
            LinearLayout main = addMainLL(i, visibility);
            LinearLayout firstUp = addFormatLL(i, FORMAT_UP_ID, visibility);
            LinearLayout secondUp = addFormatLL(i, FORMAT_CENTER_ID, visibility);
            LinearLayout secondDown = addFormatLL(i, FORMAT_DOWN_ID, visibility);
            LinearLayout down = addFormatLL(i, FORMAT_LAST_ID, visibility);
            for (int j = 16 * i; j < 16 * (i + 1); j++) {
                RelativeLayout relative = addRelative(j, visibility);
                if (j == position) {
                    relative.setBackground(m_frameDrawable);
                }
                MonitorInfo mon = monitors.get(j);
                Monitor m = addMonitor(j, mon.getDid(), mon.getChannel(), visibility);
                relative.addView(m, 0);
                relative.addView(addProgressBar(j, View.GONE), 1);
                relative.addView(addHeaderView(j, View.VISIBLE), 2);
                relative.addView(addText(j, visibility), 3);
                relative.addView(addImage(j), 4);
                relative.addView(addImageRefresh(j, 16), 5);

                // Rows take cells 0 to 3, 4 to 7, 8 to 11 and 12 to 15 of a page; cell 21 gives 21
                // % 16 = 5, so the second row, id FORMAT_CENTER_ID + 1 = 12201.
                if (j % 16 < 4) {
                    firstUp.addView(relative);
                } else if (j % 16 < 8) {
                    secondUp.addView(relative);
                } else if (j % 16 < 12) {
                    secondDown.addView(relative);
                } else {
                    down.addView(relative);
                }
                m_mon.add(m);
            }
            main.addView(firstUp);
            main.addView(secondUp);
            main.addView(secondDown);
            main.addView(down);
            layout.addView(main);
        }
        return m_mon;
    }

    @SuppressLint("NewApi")
    public void viewSingleByNine(int position, int size) {
        hideAllViewByNine(size);
        int index = position / 9;
        LinearLayout main = (LinearLayout) findView(MAIN_ID, index);
        int format;
        if (position % 9 < 3) {
            format = FORMAT_UP_ID;
        } else if (position % 9 < 6) {
            format = FORMAT_CENTER_ID;
        } else {
            format = FORMAT_DOWN_ID;
        }
        LinearLayout layout = (LinearLayout) findView(format, index);
        RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, position);
        Monitor m = (Monitor) findView(MONITOR_ID, position);
        ProgressBar pb = (ProgressBar) findView(PROGRESSBAR_ID, position);
        TextView tv = (TextView) findView(TEXT_ID, position);
        ImageView iv = (ImageView) findView(HEADER_ID, position);
        LinearLayout refresh = (LinearLayout) findView(REFRESH_ID, position);
        ImageView refreshImageView = (ImageView) findView(REFRESH_IV_ID, position);
        TextView refreshTextView = (TextView) findView(REFRESH_TV_ID, position);

        main.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        m.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(m.getDID())) {
            iv.setVisibility(View.VISIBLE);
        } else {
            if (refresh.getVisibility() == View.GONE) {
                pb.setVisibility(View.VISIBLE);
            } else {
                pb.setVisibility(View.GONE);
            }
        }
        // This sets the shared full-size params object, the same one every 2x2 overlay holds.
        refreshImageView.setLayoutParams(m_bigRefreshParams);
        refreshTextView.setTextSize(m_textSize);
    }

    @SuppressLint("NewApi")
    public void viewSingleByHex(int position, int size) {
        hideAllViewByHex(size);
        int index = position / 16;
        LinearLayout main = (LinearLayout) findView(MAIN_ID, index);
        int format;
        if (position % 16 < 4) {
            format = FORMAT_UP_ID;
        } else if (position % 16 < 8) {
            format = FORMAT_CENTER_ID;
        } else if (position % 16 < 12) {
            format = FORMAT_DOWN_ID;
        } else {
            format = FORMAT_LAST_ID;
        }
        LinearLayout layout = (LinearLayout) findView(format, index);
        RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, position);
        Monitor m = (Monitor) findView(MONITOR_ID, position);
        ProgressBar pb = (ProgressBar) findView(PROGRESSBAR_ID, position);
        TextView tv = (TextView) findView(TEXT_ID, position);
        ImageView iv = (ImageView) findView(HEADER_ID, position);
        LinearLayout refresh = (LinearLayout) findView(REFRESH_ID, position);
        ImageView refreshImageView = (ImageView) findView(REFRESH_IV_ID, position);
        TextView refreshTextView = (TextView) findView(REFRESH_TV_ID, position);

        main.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        m.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(m.getDID())) {
            iv.setVisibility(View.VISIBLE);
        } else {
            if (refresh.getVisibility() == View.GONE) {
                pb.setVisibility(View.VISIBLE);
            } else {
                pb.setVisibility(View.GONE);
            }
        }
        refreshImageView.setLayoutParams(m_bigRefreshParams);
        refreshTextView.setTextSize(m_textSize);
    }

    /**
     * Hide pass for 3x3 pages, as hideAllView but over size / 9 pages and with the centre row as
     * well; the views must come from createNineMonitor with at least this size.
     */
    public void hideAllViewByNine(int size) {
        int arraySize = size / 9;
        for (int i = 0; i < arraySize; i++) {
            View main = findView(MAIN_ID, i);
            View format_up = findView(FORMAT_UP_ID, i);
            View format_down = findView(FORMAT_DOWN_ID, i);
            View format_center = findView(FORMAT_CENTER_ID, i);
            for (int j = 9 * i; j < 9 * (i + 1); j++) {
                View m_rl = findView(MONITOR_RL_ID, j);
                Monitor m = (Monitor) findView(MONITOR_ID, j);
                View m_iv = findView(HEADER_ID, j);
                View m_pb = findView(PROGRESSBAR_ID, j);
                View m_tv = findView(TEXT_ID, j);

                m.setVisibility(View.GONE);
                m_iv.setVisibility(View.GONE);
                m_pb.setVisibility(View.GONE);
                m_tv.setVisibility(View.GONE);
                m_rl.setVisibility(View.GONE);
                m.support_zoom = false;
            }
            format_up.setVisibility(View.GONE);
            format_down.setVisibility(View.GONE);
            format_center.setVisibility(View.GONE);
            main.setVisibility(View.GONE);
        }
    }

    /**
     * Hide pass for 4x4 pages over size / 16 pages, hiding all four rows; the views must come from
     * createHexMonitor with at least this size.
     */
    public void hideAllViewByHex(int size) {
        int arraySize = size / 16;
        for (int i = 0; i < arraySize; i++) {
            View main = findView(MAIN_ID, i);
            View firstUp = findView(FORMAT_UP_ID, i);
            View secondDown = findView(FORMAT_DOWN_ID, i);
            View secondUp = findView(FORMAT_CENTER_ID, i);
            View last = findView(FORMAT_LAST_ID, i);
            for (int j = 16 * i; j < 16 * (i + 1); j++) {
                View m_rl = findView(MONITOR_RL_ID, j);
                Monitor m = (Monitor) findView(MONITOR_ID, j);
                View m_iv = findView(HEADER_ID, j);
                View m_pb = findView(PROGRESSBAR_ID, j);
                View m_tv = findView(TEXT_ID, j);

                m.setVisibility(View.GONE);
                m_iv.setVisibility(View.GONE);
                m_pb.setVisibility(View.GONE);
                m_tv.setVisibility(View.GONE);
                m_rl.setVisibility(View.GONE);
                m.support_zoom = false;
            }
            firstUp.setVisibility(View.GONE);
            secondDown.setVisibility(View.GONE);
            secondUp.setVisibility(View.GONE);
            last.setVisibility(View.GONE);
            main.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public void isSelectedChannelByNine(int position) {
        int index = position / 9;
        int end = 9 * (index + 1);
        for (int i = 9 * index; i < end; i++) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (i == position) {
                rl.setBackground(m_frameDrawable);
            } else {
                rl.setBackground(m_whiteDrawable);
            }
        }
    }

    @SuppressLint("NewApi")
    public void isSelectedChannelByHex(int position) {
        int index = position / 16;
        int end = 16 * (index + 1);
        for (int i = 16 * index; i < end; i++) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (i == position) {
                rl.setBackground(m_frameDrawable);
            } else {
                rl.setBackground(m_whiteDrawable);
            }
        }
    }

    @SuppressLint("NewApi")
    public void viewMoreByNine(int position, int size) {
        hideAllViewByNine(size);
        int index = position / 9;
        LinearLayout main = (LinearLayout) findView(MAIN_ID, index);
        LinearLayout format_up = (LinearLayout) findView(FORMAT_UP_ID, index);
        LinearLayout format_center = (LinearLayout) findView(FORMAT_CENTER_ID, index);
        LinearLayout format_down = (LinearLayout) findView(FORMAT_DOWN_ID, index);
        main.setVisibility(View.VISIBLE);
        format_up.setVisibility(View.VISIBLE);
        format_center.setVisibility(View.VISIBLE);
        format_down.setVisibility(View.VISIBLE);
        int end = 9 * (index + 1);
        for (int i = 9 * index; i < end; i++) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            Monitor m = (Monitor) findView(MONITOR_ID, i);
            ProgressBar pb = (ProgressBar) findView(PROGRESSBAR_ID, i);
            ImageView iv = (ImageView) findView(HEADER_ID, i);
            TextView tv = (TextView) findView(TEXT_ID, i);
            LinearLayout refresh = (LinearLayout) findView(REFRESH_ID, i);

            rl.setVisibility(View.VISIBLE);
            m.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            showAddOrProgress(m, iv, pb, refresh);

            if (position == i) {
                ImageView refreshImageView = (ImageView) findView(REFRESH_IV_ID, i);
                TextView refreshTextView = (TextView) findView(REFRESH_TV_ID, i);
                refreshImageView.setLayoutParams(m_smallRefreshParams);
                refreshTextView.setTextSize(m_smallTextSize);
            }
        }
    }

    @SuppressLint("NewApi")
    public void viewMoreByHex(int position, int size) {
        hideAllViewByHex(size);
        int index = position / 16;
        LinearLayout main = (LinearLayout) findView(MAIN_ID, index);
        LinearLayout firstUp = (LinearLayout) findView(FORMAT_UP_ID, index);
        LinearLayout secondUp = (LinearLayout) findView(FORMAT_CENTER_ID, index);
        LinearLayout secondDown = (LinearLayout) findView(FORMAT_DOWN_ID, index);
        LinearLayout down = (LinearLayout) findView(FORMAT_LAST_ID, index);
        main.setVisibility(View.VISIBLE);
        firstUp.setVisibility(View.VISIBLE);
        secondUp.setVisibility(View.VISIBLE);
        secondDown.setVisibility(View.VISIBLE);
        down.setVisibility(View.VISIBLE);
        int end = 16 * (index + 1);
        for (int i = 16 * index; i < end; i++) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            Monitor m = (Monitor) findView(MONITOR_ID, i);
            ProgressBar pb = (ProgressBar) findView(PROGRESSBAR_ID, i);
            ImageView iv = (ImageView) findView(HEADER_ID, i);
            TextView tv = (TextView) findView(TEXT_ID, i);
            LinearLayout refresh = (LinearLayout) findView(REFRESH_ID, i);

            rl.setVisibility(View.VISIBLE);
            m.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            showAddOrProgress(m, iv, pb, refresh);

            if (position == i) {
                ImageView refreshImageView = (ImageView) findView(REFRESH_IV_ID, i);
                TextView refreshTextView = (TextView) findView(REFRESH_TV_ID, i);
                refreshImageView.setLayoutParams(m_minRefreshParams);
                refreshTextView.setTextSize(m_minTextSize);
            }
        }
    }

    /**
     * As fullScreenView, with the page count taken as position / 9; position 18 resizes pages 0
     * and 1.
     */
    public void fullScreenViewByNine(int position, boolean full) {
        int hight = full ? LinearLayout.LayoutParams.MATCH_PARENT : width * 3 / 4;
        int size = position / 9;
        for (int i = 0; i < size; i++) {
            LinearLayout main = (LinearLayout) findView(MAIN_ID, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
            main.setLayoutParams(params);
        }
    }

    /**
     * As fullScreenView, with the page count taken as position / 16; position 32 resizes pages 0
     * and 1.
     */
    public void fullScreenViewByHex(int position, boolean full) {
        int hight = full ? LinearLayout.LayoutParams.MATCH_PARENT : width * 3 / 4;
        int size = position / 16;
        for (int i = 0; i < size; i++) {
            LinearLayout main = (LinearLayout) findView(MAIN_ID, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
            main.setLayoutParams(params);
        }
    }

    /**
     * Sent when a refresh overlay is tapped: an application-wide broadcast carrying the cell index
     * as the int extra "position". The grid does not reconnect anything itself; receivers
     * registered for RECONNECT_DEVICE_SUCCESS act on it.
     */
    public void setRefreshReconnect(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(RECONNECT_DEVICE_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }
}
