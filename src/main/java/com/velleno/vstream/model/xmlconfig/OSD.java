/*
 * On-screen display settings pairing a name label and a time label, each with a string switch and
 * integer positions.
 */
package com.velleno.vstream.model.xmlconfig;

public class OSD {
    public DisplayName displayName;
    public DisplayTime displayTime;

    @Override
    public String toString() {
        // Joins both parts with colons. It throws NullPointerException if displayName or
        // displayTime was never assigned, since neither field is initialized.
        return displayName.enable+":"+displayName.name+":"+displayName.posX+":"+displayName.posY
                +":"+displayTime.enable+":"+displayTime.posX+":"+displayTime.posY;
    }

    /**
     * 时间配置
     */
    public static class DisplayTime {
        public String enable;           // 开关 [0/1]
        public int posX;                // 横坐标 0~704
        public int posY;                // 纵坐标
    }

    /**
     * 名称配置
     * */
    public static class DisplayName{
        public String enable;           // 开关 [0/1]
        public String name;             // 名称
        public int posX;                // 横坐标 0~704
        public int posY;                // 纵坐标
    }
}
