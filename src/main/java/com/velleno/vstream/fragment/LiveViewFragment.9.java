package com.velleno.vstream.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备预览
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
    // 当前选中的通道
    private int channelCurSelected = 0;
    // 通道总数
    private int channelTotal = 4;
    // 页面选择器
    private PageIndicatorsView indicatorsView;
    /**
     * Kept on the same page values as the portrait indicator at every update.
     */
    private PageIndicatorsView indicatorsViewLand;
    //-----------------------切换分屏模式-------------------------------
    private ChannelType channelType; //分屏状态
    /**
     * Differs from channelType: single view can be shown on top of a nine or sixteen grid that
     * stays built.
     */
    private ChannelType isInitMode; //当前创建的分屏画面类型
    /**
     * Consumed and always reset by cutMonitorByInitMode; the page and channel steppers clear it
     * when they hit a limit.
     */
    private boolean isChannelChange = false;
    //-----------------------全屏分屏界面逻辑-------------------------------
    private MonitorView monitorView;
    /**
     * Emptied and refilled with a new MonitorView each time a grid is built.
     */
    private LinearLayout monitorContent;
    //当前选中的通道
    private MonitorInfo curSelectedMonitor;
    //判断当前是哪个通道音频/是否开启了音频
    private int channelSupportAudio = -1;
    //是否录像
    private boolean isRecording = false;
    //为true时不允许切换到多分屏
    private boolean isSupportZoom = false;
    /**
     * Gates moving the audio stream when the selected channel changes.
     */
    private boolean isSupportAudio = false;
    //---------------------滑动窗口显示多画面------------------------------------
    //监控的设备集合(不足一页时用空设备补足)
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    //原始监控设备列表
    private ArrayList<MonitorInfo> totalDevices;
    //即将显示页面中的设备列表
    private ArrayList<MonitorInfo> nextDecices;
    //即将关闭的设备列表->(4,9,16)
    private ArrayList<MonitorInfo> closeLists;
    //即将打开的设备列表->(4,9,16)
    private ArrayList<MonitorInfo> openLists;
    //已经播放的设备列表
    private ArrayList<MonitorInfo> playDevices;

    /**
     * Layout modes of one, four, nine and sixteen views; channelTotal is padded to a multiple of
     * the grid size.
     */
    private enum ChannelType {
        ONE, //单屏显示
        FOUR, //四分屏显示
        NINE, //九分屏显示
        HEX //十六分屏显示
    }

    //-----------选择默认窗口分屏位置-------------------------------------------------
    private void resetSpliteModeByInitMode(ChannelType selectInitModel) {
        // Leaving for single view goes through the four-grid path only when the four grid is the
        // one built. The nine and sixteen grids use the init-mode path.
        if (selectInitModel == ChannelType.ONE) {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
        } else if (selectInitModel == ChannelType.FOUR) {
            // While zoom is active, multi-view is refused. The early return also skips the
            // landscape layout and message 190 below.
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            } else {
                // The grid is rebuilt only when a different grid type is live. The rebuilt view no
                // longer shows the recording marker, so it is put back on the selected slot.
                if (isInitMode != ChannelType.FOUR) {
                    viewFourChannelByOther();
                    viewFourChannel();
                    if (isRecording) {
                        monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                    }
                } else {
                    viewFourChannel();
                }
            }
        } else if (selectInitModel == ChannelType.NINE) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            } else {
                if (isInitMode != ChannelType.NINE) {
                    viewNineChannelByOther();
                    viewNineChannel();
                    if (isRecording) {
                        monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                    }
                } else {
                    // Forces the mode change even when channelType is already NINE, because
                    // viewNineChannel only calls it on a change.
                    modeChange(ChannelType.NINE);
                    viewNineChannel();
                }
            }
        } else if (selectInitModel == ChannelType.HEX) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            } else {
                if (isInitMode != ChannelType.HEX) {
                    viewHexChannelByOther();
                    viewHexChannel();
                    if (isRecording) {
                        monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                    }
                } else {
                    viewHexChannel();
                }
            }
        }
        // The layout is applied again after any rebuild, so a new grid fits landscape.
        if (isScreenLandscape()) {
            if (isInitMode == ChannelType.FOUR) {
                landscapeScreen();
            } else {
                landscapeScreenByInitMode();
            }
        }
        handler.sendEmptyMessage(190);
    }



    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * 选中通道，通道切换时把音频切到当前通道
     */
    private void cutMonitorByInitMode(int channel) {
        if (isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channel);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(channel);
        }
        // Audio follows the selection only when audio is on and a channel change was flagged.
        // channelSupportAudio must then hold a valid index into devices.
        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        // Always cleared, so a later refresh does not move the audio again.
        isChannelChange = false;
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(190);
        // channelTotal is a multiple of nine after the grid is built, so this division gives the
        // exact page count.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(190);
        // channelTotal is a multiple of sixteen here, so this division gives the exact page count.
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    //初始化四分屏画面
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        //如果显示列表有删除，必须要删除播放列表里面的数据
        int totalSize = totalDevices.size();
        // Drops every entry past the real device count, such as padding left by the previous grid,
        // so the new grid pads from the real list. Example: 5 devices padded to 9 for the nine
        // grid are cut back to 5 here.
        while (totalSize < devices.size() && devices.size() != totalSize) {
            devices.remove(totalSize);
        }
        // An empty list still gets one full page of placeholders, so the grid and the indexing by
        // channelCurSelected always have slots.
        if (devices.size() == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds up to whole pages of four, so every page is full. Example: 5 devices give 2
            // pages, channelTotal 8, and slots 5 to 7 become placeholders.
            int size = (devices.size() % 4 == 0) ? (devices.size() / 4) : (devices.size() / 4 + 1);
            channelTotal = size * 4;

            for (int i = devices.size(); i < channelTotal; i++) {
                //屏幕预览数据不足补足
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        //绑定每个通道的Monitor
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }
        touchOperateListener(monitorList);
        // Set last, after the grid exists; the single-view and audio paths branch on it.
        isInitMode = ChannelType.FOUR;
    }


    //-------------------------九宫-16宫-------------------------------------
    //初始化九宫画面
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int totalSize = totalDevices.size();
        while (totalSize < devices.size() && devices.size() != totalSize) {
            devices.remove(totalSize);
        }
        if (devices.size() == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int size = (devices.size() % 9 == 0) ? (devices.size() / 9) : (devices.size() / 9 + 1);
            channelTotal = size * 9;
            for (int i = devices.size(); i < channelTotal; i++) {
                //屏幕预览数据不足补足
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        //绑定每个通道的Monitor
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }
        touchOperateListener(monitorList);
        isInitMode = ChannelType.NINE;
    }

    //初始化16宫画面
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        //如果显示列表有删除，必须要删除播放列表里面的数据
        int totalSize = totalDevices.size();
        while (totalSize < devices.size() && devices.size() != totalSize) {
            devices.remove(totalSize);
        }
        if (devices.size() == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int size = (devices.size() % 16 == 0) ? (devices.size() / 16) : (devices.size() / 16 + 1);
            channelTotal = size * 16;
            for (int i = devices.size(); i < channelTotal; i++) {
                //屏幕预览数据不足补足
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        //绑定每个通道的Monitor
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }
        touchOperateListener(monitorList);
        isInitMode = ChannelType.HEX;
    }

    //其他分屏->九宫格
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            // Placeholders can sit past the real devices, so the selection is pulled back to the
            // last real one before the page is worked out.
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;//注意越界
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        // The page holding the selection is the one to play. Example: selection 11 gives page 1,
        // slots 9 to 17, clipped to the list size.
        int pageNum = channelCurSelected / 9;
        int indexStart = pageNum * 9;
        int indexEnd = devices.size() > (pageNum + 1) * 9 ? (pageNum + 1) * 9 : devices.size();
        nextDecices.clear();
        for (int i = indexStart; i < indexEnd; i++) {
            // Entries without a DID are left out, so padding slots never get a stream.
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        // Streams not on the target page are stopped and dropped before the grid is rebuilt.
        // openLists is built after removeAll, so it holds only devices not already playing.
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info)) {
                openLists.add(info);
            }
        }
        // The rebuild replaces monitorView and binds fresh Monitor objects. The devices that kept
        // playing must be re-registered below against their new monitor, or their frames stop
        // reaching the screen.
        initMonitorNineByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        // Devices still marked offline after the rebuild are retried here instead of being left
        // blank.
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
        //开始播放操作
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        // Same round-up as the padding, giving the page count for the indicators. Example: 10
        // entries give 2 pages.
        int pageCount = devices.size() % 9 == 0 ? (devices.size() / 9) : (devices.size() / 9 + 1);
        indicatorsView.setPageInfo(channelCurSelected / 9, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, pageCount);
    }

    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNum = channelCurSelected / 4;
        int indexStart = pageNum * 4;
        // Same page window as the nine grid with pages of four. Example: selection 5 gives slots 4
        // to 7.
        int indexEnd = devices.size() > (pageNum + 1) * 4 ? (pageNum + 1) * 4 : devices.size();
        nextDecices.clear();
        for (int i = indexStart; i < indexEnd; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info)) {
                openLists.add(info);
            }
        }
        // Must follow the close step and precede the listener re-registration, for the same
        // reasons as in the nine-grid switch.
        initFourMonitorByNine();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
        //开始播放操作
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        int pageCount = devices.size() % 4 == 0 ? (devices.size() / 4) : (devices.size() / 4 + 1);
        indicatorsView.setPageInfo(channelCurSelected / 4, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, pageCount);
    }


    //其他分屏->16宫
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;//注意越界
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNum = channelCurSelected / 16;
        int indexStart = pageNum * 16;
        // Page window of sixteen. Example: selection 20 gives slots 16 to 31.
        int indexEnd = devices.size() > (pageNum + 1) * 16 ? (pageNum + 1) * 16 : devices.size();
        nextDecices.clear();
        for (int i = indexStart; i < indexEnd; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info)) {
                openLists.add(info);
            }
        }
        // Must follow the close step and precede the listener re-registration, for the same
        // reasons as in the nine-grid switch.
        initMonitorHexByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
        //开始播放操作
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int pageCount = devices.size() % 16 == 0 ? (devices.size() / 16) : (devices.size() / 16 + 1);
        indicatorsView.setPageInfo(channelCurSelected / 16, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, pageCount);
    }



    //单画面下切换到上一个/下一个通道
    private void doSingleResultByInitMode(int channelType) {
        // 0 means previous channel and 1 means next. At either end the selection is clamped and
        // the change flag cleared, so audio stays where it is. Nothing is shown unless the built
        // grid is nine or sixteen.
        switch (channelType) {
            case 0: //减一
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    isChannelChange = false;
                    channelCurSelected = 0;
                } else {
                    if (isInitMode == ChannelType.NINE) {
                        // Streams are re-cut only when the devices span more than one page.
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (isInitMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;
            case 1: //增1
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                } else {
                    if (isInitMode == ChannelType.NINE) {
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (isInitMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;
        }
    }

    private void doMoreResultByNine(int chnn) {
        int index = channelCurSelected;
        int pageNum = index / 9;
        switch (chnn) {
            case 0: //上一页
                pageNum--;
                if (pageNum < 0) {
                    isChannelChange = false;
                } else {
                    // Moves a whole page back and keeps the same slot within the page. Example:
                    // selection 11 becomes 2.
                    channelCurSelected = channelCurSelected - 9;
                    viewNineChannel();
                    if (devices.size() > 9) {
                        curChannelStreamByOnes(9);
                    }
                }
                break;
            case 1: //下一页
                pageNum++;
                // The last valid page index is channelTotal / 9 - 1. Past it nothing moves and the
                // change flag is cleared.
                if (pageNum >= channelTotal / 9) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected + 9;
                    viewNineChannel();
                    if (devices.size() > 9) {
                        curChannelStreamByOnes(9);
                    }
                }
                break;
        }
    }

    private void doMoreResultByHex(int chnn) {
        int index = channelCurSelected;
        int pageNum = index / 16;
        switch (chnn) {
            case 0: //上一页
                pageNum--;
                if (pageNum < 0) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected - 16;
                    viewHexChannel();
                    if (devices.size() > 16) {
                        curChannelStreamByOnes(16);
                    }
                }
                break;
            case 1: //下一页
                pageNum++;
                // The last valid page index is channelTotal / 16 - 1.
                if (pageNum >= channelTotal / 16) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected + 16;
                    viewHexChannel();
                    if (devices.size() > 16) {
                        curChannelStreamByOnes(16);
                    }
                }
                break;
        }
    }

}
