package com.welteren.gcd10000.core;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * Answers that go to the caller instead of a broadcast. They are called on the main looper.
 */
public class DevRetCallback {

    public interface GetRecordInfoByDayListener {
        /** The day's clips, sorted by start time. */
        void onSuccess(List<RecordListVO> recordList);

        void onFail();
    }
}
