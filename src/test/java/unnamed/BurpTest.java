/*
 * Boots the Burp MIDlet once per JVM in MicroEmulator's headless device. Each test then drives the
 * current BurpCanvas by calling its key and pointer handlers directly, and reads its private
 * screen flags, timer and selection by reflection. State is shared across tests: firstShown keeps
 * the earliest screen, platformRequests gathers every message text the emulator reports, and the
 * ad tests change AdCore.instance and AdFetcher statics and put them back. Tests that end the
 * MIDlet depend on gameShown, which runs before every test, to relaunch it. The waits poll with
 * sleeps and give up quietly, so the assertions after them report any failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs Burp Xpress in MicroEmulator's headless phone (240x480) and drives its jobs.
 */
public class BurpTest {

    /**
     * Set once by startPhone; startShowsStartAdThenGame expects a Form here, the screen shown
     * before any canvas.
     */
    static Displayable firstShown;
    /**
     * Never reset, so it grows for the whole run; the buy test searches it for the request the buy
     * screen makes.
     */
    static String platformRequests = "";

    @BeforeClass
    public static void startPhone() throws Exception {
        // Registered before the emulator starts, so no startup message is missed; only the text is
        // kept.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                platformRequests += text;
            }
        });
        // With --rms memory, record stores last only as long as this JVM; 240x480 is the size the
        // pixel checks below are based on.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "Burp.jad",
                "--resizableDevice", "240", "480", "unnamed.Burp"});
        // Polls for at most 300 x 10 ms = 3 s and stops at the first non-null current screen.
        for (int i = 0; i < 300 && firstShown == null; i++) {
            Thread.sleep(10);
            if (MIDletBridge.getCurrentMIDlet() != null) {
                firstShown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
    }

    /** Starts the MIDlet again after a test ended it, as the phone's launcher would. */
    @Before
    public void gameShown() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Burp)) {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // Returns after about 5 s even if no canvas appears; canvas() would then fail on its cast.
        waitUntilShown(BurpCanvas.class);
    }

    static void waitUntilShown(Class screen) throws Exception {
        // burp() is checked first because shown() needs a current MIDlet; the loop waits at most
        // 250 x 20 ms and never fails by itself.
        for (int i = 0; i < 250 && !(burp() != null && screen.isInstance(shown())); i++) {
            Thread.sleep(20);
        }
    }

    static Burp burp() {
        return (Burp) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable shown() {
        return Display.getDisplay(burp()).getCurrent();
    }

    static BurpCanvas canvas() {
        return (BurpCanvas) shown();
    }

    /**
     * Always looks the field up on BurpCanvas, whatever the target's class; a null target reads a
     * static field, as the info test does for scrollOffset.
     */
    static Object field(Object target, String name) throws Exception {
        Field f = BurpCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static boolean on(BurpCanvas c, String screen) throws Exception {
        // The name must belong to a boolean field, or the cast to Boolean fails.
        return ((Boolean) field(c, screen)).booleanValue();
    }

    static int timer(BurpCanvas c) throws Exception {
        // Total seconds, for example 1 minute 59 seconds gives 60 + 59 = 119.
        return ((Integer) field(c, "timerMinutes")).intValue() * 60 + ((Integer) field(c, "timerSeconds")).intValue();
    }

    /**
     * The handler runs on the test thread, not through the emulator's event queue, so its effects
     * can be checked as soon as the loop ends.
     */
    static void press(BurpCanvas c, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            c.keyPressed(keyCode);
        }
    }

    static Image painted(BurpCanvas c) {
        // Paints off-screen at the canvas's own size, so pixels can be read without the emulator's
        // display.
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** The end ad is shown; the stand-in ends the MIDlet about two seconds later. */
    static void assertEndAdThenEnded() throws Exception {
        waitUntilShown(Form.class);
        assertTrue(shown() instanceof Form);
        // Allows at most 80 x 50 ms = 4 s for the MIDlet to end.
        for (int i = 0; i < 80 && MIDletBridge.getCurrentMIDlet() instanceof Burp; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Burp);
        Thread.sleep(700);
    }

    @Test
    public void startShowsStartAdThenGame() throws Exception {
        assertTrue(firstShown instanceof Form);
        BurpCanvas c = canvas();
        assertEquals("BurpXpress", AdCore.instance.clientId);
        assertEquals(0xCB0625, pixel(painted(c), 120, 176));
        assertEquals(0xFFFFFF, pixel(painted(c), 5, 300));

        // A second startApp must leave a new BurpCanvas current; the loop waits at most 1 s for
        // the old one to be replaced.
        burp().startApp();
        for (int i = 0; i < 50 && shown() == c; i++) {
            Thread.sleep(20);
        }
        assertTrue(shown() instanceof BurpCanvas);
        assertNotSame(c, shown());
    }

    @Test
    public void browseStaysWithinTheList() throws Exception {
        BurpCanvas c = canvas();
        // Twenty up presses stop at 0; three downs reach 3, key 56 moves to 4 and key 50 back to
        // 3; twenty downs stop at 14, the last index.
        press(c, -1, 20);
        assertEquals(0, field(c, "selectedIndex"));
        press(c, -2, 3);
        press(c, 56, 1);
        assertEquals(4, field(c, "selectedIndex"));
        press(c, 50, 1);
        assertEquals(3, field(c, "selectedIndex"));
        press(c, -2, 20);
        assertEquals(14, field(c, "selectedIndex"));

        // A 10-pixel drag down moves the selection up by one; a drag up moves it down by one.
        c.pointerPressed(120, 250);
        c.pointerDragged(120, 260);
        c.pointerReleased(120, 260);
        assertEquals(13, field(c, "selectedIndex"));
        c.pointerPressed(120, 250);
        c.pointerDragged(120, 240);
        c.pointerReleased(120, 240);
        assertEquals(14, field(c, "selectedIndex"));
    }

    @Test
    public void fartNowPlaysAndCountsUp() throws Exception {
        BurpCanvas c = canvas();
        // Each sound adds 15; from 225 the next sound gives 0, not 240.
        c.score = 0;
        c.keyPressed(-5);
        assertEquals(15, c.score);
        c.pointerPressed(150, 430);
        assertEquals(30, c.score);
        c.score = 225;
        c.keyPressed(-5);
        assertEquals(0, c.score);
    }

    @Test
    public void everyThirdSoundReportsProgress() throws Exception {
        BurpCanvas c = canvas();
        // The value -1 marks that no report has come yet; from 30, three sounds reach 75, and the
        // 900 ms wait lets the report arrive, with percent 75 * 100 / 225 = 33 by integer
        // division.
        AdCore.instance.progressScore = -1;
        c.score = 30;
        press(c, -5, 3);
        Thread.sleep(900);
        assertEquals(75, AdCore.instance.progressScore);
        assertEquals(75 * 100 / 225, AdCore.instance.progressPercent);
        assertEquals(1, AdCore.instance.progressLevel);
    }

    @Test
    public void fartAlertPlaysOnTheNextKeyAfterTheCountdown() throws Exception {
        BurpCanvas c = canvas();
        // The first left soft key opens the alert and fire closes it before it runs; the second
        // opening is left to count down.
        c.keyPressed(-6);
        c.keyPressed(-5);
        assertFalse(on(c, "alertScreen"));

        c.keyPressed(-6);
        assertTrue(on(c, "alertScreen"));
        // Waits at most 160 x 50 ms = 8 s for shakeReady; by then the alert screen has closed, and
        // the next key plays one sound and clears shakeReady.
        for (int i = 0; i < 160 && !on(c, "shakeReady"); i++) {
            Thread.sleep(50);
        }
        assertFalse(on(c, "alertScreen"));
        c.score = 0;
        c.keyPressed(50);
        assertEquals(15, c.score);
        assertFalse(on(c, "shakeReady"));
    }

    @Test
    public void fartBombPlaysAtZero() throws Exception {
        BurpCanvas c = canvas();
        // The bomb screen opens at 30 s; forty downs stop at 1 s, never 0, and the second right
        // soft key starts the countdown, which is given up to 3 s to play.
        c.keyPressed(-7);
        assertTrue(on(c, "bombScreen"));
        assertEquals(30, timer(c));
        press(c, -2, 40);
        assertEquals(1, timer(c));
        c.score = 0;
        c.keyPressed(-7);
        assertTrue(on(c, "timerScreen"));
        for (int i = 0; i < 60 && c.score == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(15, c.score);
        assertFalse(on(c, "timerScreen"));
    }

    @Test
    public void bombTimerCarriesAndKeepsItsLimits() throws Exception {
        BurpCanvas c = canvas();
        c.keyPressed(-7);
        // From 30 s, 29 ups reach 59; the next up carries to 1:00 and a down borrows back to 0:59;
        // after the left key, seven ups stop at 5 minutes and seven downs at 0.
        press(c, -1, 29);
        assertEquals(59, timer(c));
        c.keyPressed(-1);
        assertEquals(60, timer(c));
        c.keyPressed(-2);
        assertEquals(59, timer(c));
        c.keyPressed(-3);
        press(c, -1, 7);
        assertEquals(5 * 60 + 59, timer(c));
        press(c, -2, 7);
        assertEquals(59, timer(c));
        c.keyPressed(-4);

        // the touch arrows: minutes, then seconds carrying both ways
        c.pointerPressed(80, 140);
        // The first touch adds a minute, 59 to 119 s; the second adds a second and carries to 120;
        // the third takes one off, back to 119.
        assertEquals(60 + 59, timer(c));
        c.pointerPressed(160, 140);
        assertEquals(2 * 60, timer(c));
        c.pointerPressed(160, 210);
        assertEquals(60 + 59, timer(c));
        press(c, -6, 1);
        assertFalse(on(c, "bombScreen"));
        assertFalse(on(c, "timerScreen"));

        // a countdown started at a whole minute, then cancelled
        c.keyPressed(-7);
        // Thirty ups from 30 s start the countdown at exactly 1:00; fire then cancels it.
        press(c, -1, 30);
        c.keyPressed(-7);
        assertEquals(60, timer(c));
        c.keyPressed(-5);
        assertFalse(on(c, "timerScreen"));

        // the buttons where they are drawn: cancel, start, then the countdown's cancel
        c.keyPressed(-7);
        // Touches at the points where the buttons are drawn: cancel at left, start at right, then
        // the countdown's cancel.
        c.pointerPressed(40, 215);
        assertFalse(on(c, "bombScreen"));
        c.keyPressed(-7);
        c.pointerPressed(200, 215);
        assertTrue(on(c, "timerScreen"));
        c.pointerPressed(118, 235);
        assertFalse(on(c, "timerScreen"));
    }

    @Test
    public void fourthTouchUseOpensBuyAndCountersAreSavedOnTouchExit() throws Exception {
        // The store is deleted so the saved counts start empty; a missing store is not an error
        // here.
        try {
            RecordStore.deleteRecordStore("Burrp");
        } catch (RecordStoreNotFoundException e) {
        }
        BurpCanvas old = canvas();
        burp().startApp();
        for (int i = 0; i < 50 && shown() == old; i++) {
            Thread.sleep(20);
        }
        BurpCanvas c = canvas();
        // Three rounds open and close the alert and the bomb screen by touch; the fourth opening
        // of either shows buyScreen instead.
        for (int i = 0; i < 3; i++) {
            c.pointerPressed(40, 430);
            assertTrue(on(c, "alertScreen"));
            c.pointerPressed(150, 350);
            c.pointerPressed(270, 430);
            assertTrue(on(c, "bombScreen"));
            c.pointerPressed(40, 370);
        }
        c.pointerPressed(40, 430);
        assertTrue(on(c, "buyScreen"));
        assertFalse(on(c, "alertScreen"));
        c.pointerPressed(40, 370);
        assertFalse(on(c, "buyScreen"));
        c.pointerPressed(270, 430);
        assertTrue(on(c, "buyScreen"));
        assertFalse(on(c, "bombScreen"));
        c.pointerPressed(270, 370);
        assertFalse(on(c, "buyScreen"));
        // The short pause gives the request made from the buy screen time to reach the message
        // listener.
        Thread.sleep(300);
        assertTrue(platformRequests.indexOf("http://localhost/burpxpress/full") != -1);

        // A touch at the top right, then at the right button, exits; the record's two ints are
        // then both 4.
        c.pointerPressed(300, 15);
        c.pointerPressed(270, 370);
        RecordStore store = RecordStore.openRecordStore("Burrp", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(4, record.readInt());
        assertEquals(4, record.readInt());
        store.closeRecordStore();
        assertEndAdThenEnded();

        // After the relaunch, the saved count still sends the alert to the buy screen.
        gameShown();
        c = canvas();
        c.pointerPressed(40, 430);
        assertTrue(on(c, "buyScreen"));
        c.pointerPressed(40, 370);
    }

    @Test
    public void infoScrollsWithinItsTextAndCloses() throws Exception {
        BurpCanvas c = canvas();
        // Key 42 opens the info text; each scrollOffset read comes after a paint, and an extra
        // down at the end leaves it unchanged.
        c.keyPressed(42);
        assertTrue(on(c, "infoScreen"));
        press(c, -2, 80);
        painted(c);
        int last = ((Integer) field(null, "scrollOffset")).intValue();
        assertTrue(last > 0);
        c.keyPressed(-2);
        painted(c);
        assertEquals(last, ((Integer) field(null, "scrollOffset")).intValue());
        press(c, -1, 120);
        painted(c);
        assertEquals(0, field(null, "scrollOffset"));
        // A 10-pixel upward drag scrolls by one step.
        c.pointerPressed(120, 250);
        c.pointerDragged(120, 240);
        c.pointerReleased(120, 240);
        assertEquals(1, field(null, "scrollOffset"));
        c.keyPressed(-5);
        assertFalse(on(c, "infoScreen"));

        // A touch at the top left opens the info; touches at (150, 350) and (118, 215) each close
        // it.
        c.pointerPressed(10, 10);
        assertTrue(on(c, "infoScreen"));
        c.pointerPressed(150, 350);
        assertFalse(on(c, "infoScreen"));
        c.pointerPressed(10, 10);
        c.pointerPressed(118, 215);
        assertFalse(on(c, "infoScreen"));
    }

    @Test
    public void exitAsksThenShowsEndAdAndEnds() throws Exception {
        BurpCanvas c = canvas();
        // Key 35 asks to exit; the left soft key and a touch at (40, 235) cancel, while the right
        // soft key and a touch at (200, 235) confirm.
        c.keyPressed(35);
        assertTrue(on(c, "exitScreen"));
        c.keyPressed(-6);
        assertFalse(on(c, "exitScreen"));
        assertTrue(shown() instanceof BurpCanvas);
        c.keyPressed(35);
        c.pointerPressed(40, 235);
        assertFalse(on(c, "exitScreen"));
        c.keyPressed(35);
        c.keyPressed(-7);
        assertEndAdThenEnded();

        gameShown();
        canvas().keyPressed(35);
        canvas().pointerPressed(200, 235);
        assertEndAdThenEnded();
    }

    @Test
    public void destroyShowsEndAdAndResetsAds() throws Exception {
        // A non-null adParams lets the test see the reset: 700 ms after destroyApp, adParams is
        // null, adCount is 0 and a screen other than the end ad is current.
        AdFetcher.adParams = new String[8];
        burp().destroyApp(true);
        waitUntilShown(Form.class);
        Displayable endAd = shown();
        assertTrue(endAd instanceof Form);
        Thread.sleep(700);
        assertNull(AdFetcher.adParams);
        assertEquals(0, AdCore.instance.adCount);
        assertNotSame(endAd, shown());
        assertEndAdThenEnded();
    }

    @Test
    public void adStateOneShowsEndAdInsteadOfGame() throws Exception {
        // With adState 1, startApp goes to the end ad; the finally block sets 0 back so later
        // launches in this JVM start the game.
        AdFetcher.adParams = new String[8];
        AdCore.instance.adState = 1;
        try {
            burp().startApp();
            waitUntilShown(Form.class);
            Thread.sleep(700);
            assertNull(AdFetcher.adParams);
            assertEndAdThenEnded();
        } finally {
            AdCore.instance.adState = 0;
        }
    }

    /**
     * Installs a new decoder and runs AdFetcher on the test thread, so its results are in the
     * returned decoder once run returns.
     */
    static ResponseDecoder fetch(int adCount) {
        ResponseDecoder decoder = new ResponseDecoder();
        AdCore.instance.decoder = decoder;
        AdCore.instance.adCount = adCount;
        new AdFetcher().run();
        return decoder;
    }

    static int images(ResponseDecoder decoder, int adType) {
        // Image lists are keyed by boxed ad type; a type with no list counts as 0.
        Vector stored = (Vector) decoder.imageLists.get(new Integer(adType));
        return stored == null ? 0 : stored.size();
    }

    @Test
    public void adFetchStoresResponsesAndImagesBySlot() throws Exception {
        // With adCount 0, the fetch fills banner slot 8 and interstitial slot 7, stores three
        // images each for types 2 and 1, and sets fetchState to 1; adCount becomes 2 a little
        // later.
        AdCore.instance.fetchState = 0;
        ResponseDecoder decoder = fetch(0);
        assertTrue(decoder.responses[8].startsWith("1001|"));
        assertTrue(decoder.responses[7].startsWith("1001|"));
        assertEquals(3, images(decoder, 2));
        assertEquals(3, images(decoder, 1));
        assertEquals(1, AdCore.instance.fetchState);
        Thread.sleep(300);
        assertEquals(2, AdCore.instance.adCount);

        AdFetcher.clearState();
        assertNull(AdFetcher.adParams);
        assertNull(AdFetcher.adItems);
    }

    @Test
    public void adFetchOtherPaths() throws Exception {
        // Each block changes one AdCore setting, checks the decoder, and sets it back; the finally
        // block restores all of them if an assertion fails partway.
        AdCore core = AdCore.instance;
        try {
            core.requestMode = 1;
            ResponseDecoder decoder = fetch(2);
            assertTrue(decoder.responses[8].startsWith("1001|"));
            assertEquals(3, images(decoder, 1));
            core.requestMode = 0;

            // An ad file that can't be found leaves both slots as empty strings and no images.
            core.requestPath = "none.txt";
            decoder = fetch(2);
            assertEquals("", decoder.responses[8]);
            assertEquals("", decoder.responses[7]);
            assertEquals(0, images(decoder, 2));
            core.requestPath = "ad.txt";

            // adMode 3 fills end slot 9 and leaves slot 8 null.
            core.adMode = 3;
            decoder = fetch(2);
            assertTrue(decoder.responses[9].startsWith("1001|"));
            assertNull(decoder.responses[8]);
            assertEquals(3, images(decoder, 3));
            core.adMode = 1;

            // Offline with interstitials on also fills video slot 6 and stores two images through
            // storeImages.
            core.offline = true;
            core.interstitialEnabled = true;
            decoder = fetch(2);
            assertTrue(decoder.responses[6].startsWith("1001|"));
            assertEquals(2, decoder.images.size());
            assertTrue(decoder.responses[8].startsWith("1001|"));
            assertTrue(decoder.responses[7].startsWith("1001|"));
        } finally {
            core.requestMode = 0;
            core.requestPath = "ad.txt";
            core.adMode = 1;
            core.offline = false;
            core.interstitialEnabled = false;
        }
    }
}
