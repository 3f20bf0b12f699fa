/*
 * Builds a 320 by 90 pixel RuleView centred on noon, gives it clips, draws it into a bitmap and
 * drives it with touch events. The scale is 45 seconds a pixel, so 320 pixels span 14400 seconds,
 * or four hours. Drags are checked through the seek listener and the middle time, and clip colours
 * through the drawn pixels.
 */
package com.velleno.vstream.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velleno.vstream.model.RemoteFile;
import com.velleno.vstream.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The playback time ruler: four hours across its width, the clips coloured by type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuleViewTest {

    private final List<String> seeks = new ArrayList<>();
    private RuleView ruler;
    private Bitmap drawn;

    private void showNoon(String... clips) {
        ruler = new RuleView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        ruler.mViewWidth = 320;
        ruler.layout(0, 0, 320, 90);
        List<RemoteFile> files = new ArrayList<>();
        // Clips come in triples: start, end and type string.
        for (int i = 0; i < clips.length; i += 3) {
            files.add(new RemoteFile(TimeUtils.string2long(clips[i]), TimeUtils.string2long(clips[i + 1]), clips[i + 2]));
        }
        // The middle is noon and the day's range runs from 00:00:00 to 12:59:59, the limit the
        // drag test runs into.
        ruler.setMiddleTime("2026-11-01 12:00:00", TimeUtils.string2long("2026-11-01 00:00:00"),
                TimeUtils.string2long("2026-11-01 12:59:59"), files);
        ruler.setOnTimeSeeklistener((time, isMove) -> seeks.add(TimeUtils.long2String(time) + (isMove ? " move" : " seek")));
        drawn = Bitmap.createBitmap(320, 90, Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(drawn));
    }

    private void drag(float from, float to) {
        long t = SystemClock.uptimeMillis();
        ruler.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        ruler.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        ruler.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void aDragMovesTheTimeBy45SecondsAPixelAndSeeksOnlyInsideTheDay() {
        showNoon();

        // Dragging left 40 pixels moves time forward by 40 × 45 = 1800 s, from 12:00 to 12:30,
        // reported once as a move and once as a seek.
        drag(200, 160);
        assertEquals(Arrays.asList("2026-11-01 12:30:00 move", "2026-11-01 12:30:00 seek"), seeks);

        seeks.clear();
        // A second 40-pixel drag reaches 13:00, past the range end of 12:59:59, so the middle
        // still moves but no callback fires.
        drag(200, 160);
        assertEquals(Arrays.asList(), seeks);
        assertEquals("2026-11-01 13:00:00", TimeUtils.long2String(ruler.getMiddleTimeByLong()));

        // While recording, a 140-pixel drag to the right, which would move back 105 minutes,
        // leaves the time at 13:00.
        ruler.isRecording = true;
        drag(160, 300);
        assertEquals("2026-11-01 13:00:00", TimeUtils.long2String(ruler.getMiddleTimeByLong()));
    }

    @Test
    public void clipsAreDrawnInTheColourOfTheirType() {
        // At 45 s a pixel, -40 px from the middle falls at 11:30, inside the time clip.
        showNoon("2026-11-01 11:00:00", "2026-11-01 11:59:59", "time",
                "2026-11-01 12:10:00", "2026-11-01 12:30:00", "motion",
                "2026-11-01 12:40:00", "2026-11-01 12:50:00", "manaul");

        // the middle is 12:00 at x 160, 45 s a pixel
        assertEquals(Color.parseColor("#000000"), drawn.getPixel(160 - 40, 85));
        // +27 px is 1215 s after noon, 12:20:15, inside the 12:10 to 12:30 motion clip.
        assertEquals(Color.parseColor("#ffffcc00"), drawn.getPixel(160 + 27, 85));
        // +60 px is 2700 s after noon, 12:45, inside the manaul clip.
        assertEquals(Color.parseColor("#71c297"), drawn.getPixel(160 + 60, 85));
        // +100 px is 4500 s after noon, 13:15, outside every clip, so nothing is painted there.
        assertEquals(0, Color.alpha(drawn.getPixel(160 + 100, 85)));
    }
}
