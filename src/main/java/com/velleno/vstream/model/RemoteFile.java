/*
 * Holds one recorded time span on a remote device as start and end times, plus either an int type
 * or a string record type depending on the constructor used. It implements Serializable, so Java
 * serialization can write it out.
 */
package com.velleno.vstream.model;

import java.io.Serializable;

public class RemoteFile implements Serializable {

    private long startT;
    private long endT;
    private int type;
    public String recordType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartT() {
        return startT;
    }

    public void setStartT(long startT) {
        this.startT = startT;
    }

    public long getEndT() {
        return endT;
    }

    public void setEndT(long endT) {
        this.endT = endT;
    }

    /**
     * Leaves type at 0 and recordType null.
     */
    public RemoteFile(long startT, long endT) {
        this.startT = startT;
        this.endT = endT;
    }

    public RemoteFile(long startT, long endT, int type) {
        this.startT = startT;
        this.endT = endT;
        this.type = type;
    }

    public RemoteFile(long startT, long endT, String recordType) {
        this.startT = startT;
        this.endT = endT;
        this.recordType = recordType;
    }

    @Override
    public String toString() {
        // Prints only the two times, so files that differ only in type or recordType print the
        // same.
        return "RemoteFile{" +
                "startT=" + startT +
                ", endT=" + endT +
                '}';
    }

}
