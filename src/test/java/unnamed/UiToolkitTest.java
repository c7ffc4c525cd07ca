/*
 * Checks single behaviours of UI and utility classes: label centring, bold font size, tag parsing,
 * scrolling, the task queue's worker, date seconds and dialog keys. Tests that draw or use fonts
 * start the emulator first, then assert on pixels, fields or return values. Each test builds its
 * own objects and shares no state with the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The UI toolkit's parts that no job shows alone. */
public class UiToolkitTest {

    @Test
    public void aCenteredLabelIsDrawnInTheMiddle() {
        EmulatorSupport.start();
        // The test relies on the last argument, 2, centring the text in the 200 px width.
        ImageLabel label = new ImageLabel("ab", null, 2);
        label.backgroundColor = 0;
        label.setBounds(0, 0, 200, 20);
        Image image = Image.createImage(200, 20);
        label.paint(image.getGraphics());
        int[] row = new int[200];
        // Reads row 10, the label's middle, and finds the first pixel whose RGB is not the black
        // background; starting past 80 means text under 40 px wide is centred, not left-aligned at
        // 0.
        image.getRGB(row, 0, 200, 0, 10, 200, 1);
        int left = 0;
        while (left < 199 && (row[left] & 0xffffff) == 0) {
            left++;
        }
        assertTrue("text starts at " + left, left > 80);
    }

    @Test
    public void boldIsDerivedAtTheFontsSize() {
        EmulatorSupport.start();
        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Deriving bold must keep the font's size, small or large.
        assertEquals(Font.SIZE_SMALL, RichTextLayout.deriveFont(small, Font.STYLE_BOLD).getSize());
        assertEquals(Font.SIZE_LARGE, RichTextLayout.deriveFont(large, Font.STYLE_BOLD).getSize());
    }

    @Test
    public void emptyBracketsAreKeptOnce() {
        // With no tag handler, "[]" stays as written and the unclosed "[c" is kept as text.
        assertEquals("a [] b [c", RichTextLayout.parseTags("a [] b [c", null));
    }

    @Test
    public void aShortContentDoesNotScrollATallOnePaintsItsThumb() {
        EmulatorSupport.start();
        ChatLogPanel log = new ChatLogPanel();
        ScrollPanel panel = new ScrollPanel(log);
        panel.setBounds(0, 0, 100, 100);
        panel.layoutChildren();
        // layoutChildren must run after content changes; a content shorter than the 100 px view is
        // expected to leave the offset at 0.
        panel.scrollBy(10);
        assertEquals(0, panel.offset);
        for (int i = 0; i < 30; i++) {
            log.addMessage("line " + i);
        }
        panel.layoutChildren();
        panel.scrollBy(10);
        assertEquals(10, panel.offset);
        // With 30 lines the view scrolls, so this paint draws the thumb; it passes if nothing
        // throws.
        panel.paint(Image.createImage(100, 100).getGraphics());
    }

    @Test
    public void aTaskQueueOutlivesAWakeupWithNoTask() throws InterruptedException {
        TaskQueue queue = new TaskQueue();
        Thread.sleep(200);
        // Wakes anything waiting on the queue's monitor while no task is queued.
        synchronized (queue) {
            queue.notifyAll();
        }
        Thread.sleep(200);
        final boolean[] ran = new boolean[1];
        queue.enqueue(new BackgroundTask() {
            public void run() {
                ran[0] = true;
            }
        });
        // Waits at most 40 × 50 ms, 2 seconds, for the task enqueued after the empty wakeup to
        // run.
        for (int i = 0; i < 40 && !ran[0]; i++) {
            Thread.sleep(50);
        }
        assertTrue(ran[0]);
    }

    @Test
    public void aDateHasTheSecondsOfItsText() {
        Calendar c = Calendar.getInstance();
        c.setTime(StringUtils.parseDate("2024-05-06T07:08"));
        // Seconds and milliseconds combined: "07:08" must give 0 and "07:08:09" exactly 9000, so
        // no stray milliseconds.
        assertEquals(0, c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND));
        c.setTime(StringUtils.parseDate("2024-05-06T07:08:09"));
        assertEquals(9000, c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND));
    }

    @Test
    public void aDialogKeyGivesOnlyAnOfferedAnswer() {
        // The two dialogs differ only in their fourth argument; the test expects the left soft key
        // (-6) on one and the right soft key (-7) on the other to leave result at 0.
        Notification cancelOnly = new Notification("", 0, 0, 8, 0);
        cancelOnly.handleKey(-6);
        assertEquals(0, cancelOnly.result);
        Notification okOnly = new Notification("", 0, 0, 4, 0);
        okOnly.handleKey(-7);
        assertEquals(0, okOnly.result);
    }
}
