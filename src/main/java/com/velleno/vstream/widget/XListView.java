/*
 * Adds a pull-down refresh header and an optional load-more footer to a ListView, and drives both
 * from this class. onTouchEvent grows the header while the finger drags down at the top of the
 * list. On release past mHeaderHeight it calls startRefresh, while onScroll or a footer tap calls
 * startLoadMore. mRefreshing and mLoading block repeat callbacks until the caller reports
 * completion with stopRefresh or stopLoadMore, which reset the hints and collapse the header.
 */
package com.velleno.vstream.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;

/**
 * A ListView with pull-to-refresh: drag the top of the list down past the header's height and let go,
 * and the listener's onRefresh runs until stopRefresh(). With pull-load enabled, a footer row
 * (tapped, or reached when auto-load is on) runs onLoadMore until stopLoadMore().
 * The refresh header is always the one header view, at list position 0, so adapter item p sits at
 * list position p + 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A drag moves the header by this share of the finger's travel. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mRefreshing;

    private View mFooterView;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mEnableAutoLoad;
    private boolean mLoading;

    /**
     * -1 means no gesture is being tracked; release and cancel set it back to -1.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        // This is both the pull distance needed to trigger a refresh and the height the header
        // holds while refreshing: 60 dp, so 120 px at density 2.0.
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        setVisibleHeight(0);
        addHeaderView(header);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list listens to its own scrolling to drive auto-load. Setting a different listener
        // through setOnScrollListener would take this one's place.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        // Returning early stops the same footer view from being added twice, or removed when it is
        // not there.
        if (enable == mEnablePullLoad) {
            return;
        }
        mEnablePullLoad = enable;
        if (enable) {
            addFooterView(mFooterView);
        } else {
            removeFooterView(mFooterView);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** The text under the header's hint, e.g. the time of the last refresh. */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private int getVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // An upward drag can produce a negative height, which clamps to 0; 0 is also what
        // onTouchEvent reads as a closed header.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        mHeaderProgress.setVisibility(View.VISIBLE);
        // Holds the header open at exactly its trigger height while the listener works.
        setVisibleHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignores taps and scroll triggers while load-more is disabled or a load is already
        // running, so onLoadMore fires only once before each stopLoadMore.
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Handles a gesture whose ACTION_DOWN never reached this method, so the first move is not
        // measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only when the first row is at the top and the
                // header is either already open or the finger is moving down. Moving up on an open
                // header shrinks it.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // Finger travel is divided by OFFSET_RADIO: a 90 px downward move adds 90 /
                    // 1.8 = 50 px.
                    setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
                    // Example: with mHeaderHeight 120, a 240 px drag from closed gives 133 px,
                    // which is past 120, so the hint switches to the ready text.
                    mHeaderHint.setText(getVisibleHeight() > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Pins the list to its top while the header moves; returning true keeps
                    // ListView from also scrolling on the same move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // On release, an open header starts a refresh if it was dragged past
                // mHeaderHeight, and otherwise snaps shut.
                if (!mRefreshing && getVisibleHeight() > 0) {
                    if (mEnablePullRefresh && getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and the footer, so this fires once the footer row
        // comes into view. startLoadMore drops any repeats.
        if (mEnableAutoLoad && mEnablePullLoad && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
