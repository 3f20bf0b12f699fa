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
        if (!(obj instanceof ChannelVO)) {
            return false;
        }
        // Equality compares did only; size, channels and isMask are ignored, and the argument is
        // type-checked before the cast.
        String did1 = ((ChannelVO) obj).did;
        return did1 != null && did1.equals(did);
    }

    @Override
    public int hashCode() {
        return did == null ? 0 : did.hashCode();
    }
}
