package com.h264.FilePlay;

/**
 * Stands in for the native file player's callback (see FilePlayer). type 1: value is the length
 * in seconds; type 2: a frame (data, length, extra = (width &lt;&lt; 16) | height) at value seconds;
 * type 3: the end of the file. Types 1 and 3 carry no frame.
 */
public interface FilePlaybackInterface {

    void FilePlaybackCallback(int FilePlaybackHandle, byte[] data, int length, int extra, int type, int value);
}
