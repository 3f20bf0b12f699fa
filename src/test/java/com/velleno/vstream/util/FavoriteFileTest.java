/*
 * writeToFile appends one line a call to the favourite file, and readFromFile returns the lines,
 * each ended by a newline. Past 1000 lines the oldest 300 are dropped; replace2File and
 * delete2File2 act only on lines starting with the given prefix and keep the order of the rest.
 * FavoDidChannel sorts by device id, then by channel as a number.
 */
package com.velleno.vstream.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite file's lines: appended one a channel, trimmed past 1000 lines, removed and renamed by prefix. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFileTest {

    @Test
    public void pastAThousandLinesTheOldest300AreDropped() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 1001; i++) {
            FileOperation.writeToFile(context, FileOperation.FavoriteFile, "local&G&D$" + i);
        }
        FileOperation.writeToFile(context, FileOperation.FavoriteFile, "local&G&D$1002");

        String[] lines = FileOperation.readFromFile(context, FileOperation.FavoriteFile).split("\n");
        // 1002 lines written minus the 300 dropped leave 702, numbers 301 to 1002 in write order.
        assertEquals(702, lines.length);
        assertEquals("local&G&D$301", lines[0]);
        assertEquals("local&G&D$1002", lines[701]);
    }

    @Test
    public void deleteAndReplaceTouchOnlyTheLinesWithThePrefix() {
        Context context = RuntimeEnvironment.getApplication();
        FileOperation.writeToFile(context, FileOperation.FavoriteFile, "local&Home&D$1");
        FileOperation.writeToFile(context, FileOperation.FavoriteFile, "demo&Home&D$1");
        FileOperation.writeToFile(context, FileOperation.FavoriteFile, "local&Work&D$2");

        // Prefixes match from the start of a line, so "demo&Home&D$1" stays although it contains
        // "Home&".
        FileOperation.replace2File(context, FileOperation.FavoriteFile, "local&Home&", "local&Flat&");
        FileOperation.delete2File2(context, FileOperation.FavoriteFile, "local&Work&");

        // The exact content holds only because the file starts empty in this test.
        assertEquals("local&Flat&D$1\ndemo&Home&D$1\n", FileOperation.readFromFile(context, FileOperation.FavoriteFile));
    }

    @Test
    public void aGroupsChannelsSortByDeviceThenChannelNumber() {
        java.util.List<com.velleno.vstream.model.FavoDidChannel> list = new java.util.ArrayList<>();
        // From 40 down to 1, even numbers go to B and odd to A; after sorting, A's 20 channels 1,
        // 3, ..., 39 come first and B's end at 40. "3" right after "1" shows a numeric sort, since
        // a text sort would put "11" there.
        for (int i = 40; i > 0; i--) {
            list.add(new com.velleno.vstream.model.FavoDidChannel(i % 2 == 0 ? "B" : "A", String.valueOf(i)));
        }
        java.util.Collections.sort(list);
        assertEquals("A", list.get(0).did);
        assertEquals("1", list.get(0).channel);
        assertEquals("3", list.get(1).channel);
        assertEquals("B", list.get(20).did);
        assertEquals("40", list.get(39).channel);
    }
}
