package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One clip on the device's storage. Times are "yyyyMMdd HH:mm:ss" on the device's clock; type is
 * "time", "motion", "manaul" or "alarm".
 */
public class RecordListVO implements Serializable {

    private String start_time;
    private String end_time;
    private String type;

    public RecordListVO(String start_time, String end_time, String type) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.type = type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getType() {
        return type;
    }
}
