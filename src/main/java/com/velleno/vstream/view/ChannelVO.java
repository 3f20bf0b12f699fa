package com.velleno.vstream.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelVO implements Serializable {
    public String did;
    public int size;
    public List<Integer> channels = new ArrayList<>();
    public boolean isMask = false;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Equality compares did only; size, channels and isMask are ignored, and the argument is
        // cast without a type check.
        String did1 = ((ChannelVO) obj).did;
        return did1 != null && did.equals(did1);
    }
}
