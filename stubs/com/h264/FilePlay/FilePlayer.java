/*
 * Plays recordings: opening a file indexes the time and offset of each whole frame and returns a
 * handle from a shared static map, or 0 when no frame was indexed. Starting a handle runs a thread
 * that reads frames by offset. It reports the length first, then each frame, sleeping the gap to
 * the next frame (at most one second), and finally the end unless stopped or failed. Seek, speed,
 * pause and stop only set volatile fields that the thread reads on each pass, and capture saves
 * the last frame shown as a JPEG. Set the callback before AVStartFilePlay, which copies it into
 * the player.
 */
package com.h264.FilePlay;

import android.graphics.Bitmap;

import com.welteren.gcd10000.core.device.custom.Monitor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native H.264 file player. It plays the recordings that DevicesManage writes
 * (frames of: long time in ms, int width, int height, int length, length bytes of I420) at their
 * own pace, times the speed (1, 2, or -2 for half speed), and reports through
 * FilePlaybackInterface. Handles start at 1; 0 means the file could not be opened.
 */
public class FilePlayer {

    private static final Map<Integer, Player> players = new HashMap<>();
    private static int nextHandle = 1;

    private FilePlaybackInterface callback;

    public void SetFilePlaybackInterface(FilePlaybackInterface callback) {
        this.callback = callback;
    }

    public int AVOpenFileDecoder(byte[] path) {
        Player player = new Player(new String(path));
        if (player.times.isEmpty()) {
            return 0;
        }
        synchronized (players) {
            player.handle = nextHandle++;
            players.put(player.handle, player);
        }
        return player.handle;
    }

    private static Player player(int handle) {
        synchronized (players) {
            return players.get(handle);
        }
    }

    public int AVStartFilePlay(int handle) {
        Player player = player(handle);
        if (player == null || player.thread != null) {
            return -1;
        }
        player.callback = callback;
        player.thread = new Thread(player, "file-player-" + handle);
        player.thread.start();
        return 0;
    }

    public int AVStopFilePlay(int handle) {
        Player player = player(handle);
        if (player != null) {
            player.running = false;
        }
        return 0;
    }

    public int AVCloseFileDecoder(int handle) {
        AVStopFilePlay(handle);
        synchronized (players) {
            players.remove(handle);
        }
        return 0;
    }

    /** Goes to percent (0-100) of the file's length. */
    public int AVFileSeekPos(int handle, int percent) {
        Player player = player(handle);
        if (player == null) {
            return -1;
        }
        long first = player.times.get(0);
        long last = player.times.get(player.times.size() - 1);
        player.seekTo = first + (last - first) * percent / 100;
        return 0;
    }

    /** Saves the frame on screen as a JPEG. */
    public int AVFileCapture(int handle, String jpgPath) {
        Player player = player(handle);
        if (player == null || player.frame == null) {
            return -1;
        }
        Bitmap bitmap = Monitor.convertBitmap(player.frame, player.width, player.height);
        File file = new File(jpgPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    public int AVFileSetSpeed(int handle, int speed) {
        Player player = player(handle);
        if (player != null) {
            player.speed = speed;
        }
        return 0;
    }

    /** 1 pauses, 0 goes on. */
    public int AVFilePause(int handle, int pause) {
        Player player = player(handle);
        if (player != null) {
            player.paused = pause == 1;
        }
        return 0;
    }

    /** Recordings hold no sound. */
    public int AVFileSetMute(int handle, int mute) {
        return 0;
    }

    private static class Player implements Runnable {
        final String path;
        final List<Long> times = new ArrayList<>();
        final List<Long> offsets = new ArrayList<>();
        int handle;
        FilePlaybackInterface callback;
        Thread thread;
        volatile boolean running = true;
        volatile boolean paused;
        volatile int speed = 1;
        volatile long seekTo = -1;
        volatile byte[] frame;
        volatile int width, height;

        Player(String path) {
            this.path = path;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                long offset = 0;
                try {
                    while (true) {
                        long time = in.readLong();
                        in.readInt();
                        in.readInt();
                        int length = in.readInt();
                        if (in.skipBytes(length) < length) {
                            break;
                        }
                        times.add(time);
                        offsets.add(offset);
                        offset += 20 + length;
                    }
                } catch (EOFException end) {
                    // every whole frame indexed
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                times.clear();
            }
        }

        public void run() {
            long first = times.get(0);
            report(null, 0, 1, (int) ((times.get(times.size() - 1) - first) / 1000));
            try {
                RandomAccessFile file = new RandomAccessFile(path, "r");
                try {
                    int i = 0;
                    while (running && i < times.size()) {
                        if (paused) {
                            Thread.sleep(50);
                            continue;
                        }
                        if (seekTo >= 0) {
                            i = 0;
                            while (i < times.size() - 1 && times.get(i) < seekTo) {
                                i++;
                            }
                            seekTo = -1;
                        }
                        file.seek(offsets.get(i) + 8);
                        int w = file.readInt();
                        int h = file.readInt();
                        byte[] data = new byte[file.readInt()];
                        file.readFully(data);
                        frame = data;
                        width = w;
                        height = h;
                        report(data, (w << 16) | h, 2, (int) ((times.get(i) - first) / 1000));
                        if (i + 1 < times.size()) {
                            long wait = Math.min(times.get(i + 1) - times.get(i), 1000);
                            Thread.sleep(speed == 2 ? wait / 2 : (speed == -2 ? wait * 2 : wait));
                        }
                        i++;
                    }
                } finally {
                    file.close();
                }
            } catch (IOException | InterruptedException e) {
                running = false;
            }
            if (running) {
                report(null, 0, 3, 0);
            }
        }

        private void report(byte[] data, int extra, int type, int value) {
            if (callback != null) {
                callback.FilePlaybackCallback(handle, data, data == null ? 0 : data.length, extra, type, value);
            }
        }
    }
}
