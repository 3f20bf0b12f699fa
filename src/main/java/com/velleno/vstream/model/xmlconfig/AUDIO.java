package com.velleno.vstream.model.xmlconfig;

/**
 * Every field is text defaulting to empty, so an unset value reads as "" rather than null.
 */
public class AUDIO {
    public String AudioInMethod = "";			    //音频输入
    public String AudioInCodec = "";			    //声音编码格式，0：ADPCM&G711;1：ADPCM&G722.1
    public String AudioInVolume = "";			    //声音输入音量 0-8，0:静音 8:最大
    public String AudioOutVolume = "";			    //声音输出音量 0-8，0:静音 8:最大 1-8
}
