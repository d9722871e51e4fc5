/*
 * Boots the MIDlet on a 200x480 headless device, using BurpTest's static helpers, then samples
 * every fourth pixel of a painted frame and expects each one to be white.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Runs Burp Xpress on a phone 200 pixels wide, in a JVM of its own.
 */
public class UnsupportedScreenTest {

    @Test
    public void screenNot240WideShowsOnlyTheText() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "Burp.jad",
                "--resizableDevice", "200", "480", "unnamed.Burp"});
        BurpTest.waitUntilShown(BurpCanvas.class);
        BurpCanvas c = BurpTest.canvas();
        assertEquals(200, c.getWidth());
        Image image = BurpTest.painted(c);
        for (int y = 0; y < 480; y += 4) {
            for (int x = 0; x < 200; x += 4) {
                assertEquals(0xFFFFFF, BurpTest.pixel(image, x, y));
            }
        }
    }
}
