/*
 * Acts as the application entry point. The first startApp shows a start ad. Later calls to
 * startApp either start the game canvas or show an end ad, depending on AdCore's ad state. Each ad
 * is shown by passing a Hashtable of string settings to a new VservManager, and destroyApp also
 * schedules a DestroyAdTask to run 500 ms later.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Burp extends MIDlet {

    /**
     * Static, so it stays true once set, and every later startApp call goes straight to
     * startMainApp.
     */
    static boolean isStartInstanceRunning = false;
    private BurpCanvas canvas;

    /**
     * Replaced with a fresh table before each VservManager is built, so settings from one ad do
     * not carry into the next.
     */
    static Hashtable configHashTable;

    protected void startApp() {
        if (!isStartInstanceRunning) {
            /*
             * First start: show the start ad
             */
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("showAt", "both");
            configHashTable.put("appId_start", "1600");
            configHashTable.put("categoryId", "23");
            configHashTable.put("viewMandatory_start", "true");
            new VservManager(this, configHashTable).showAtStart();
        } else {
            /*
             * Otherwise directly start the actual game app
             */
            startMainApp();
        }
    }

    public void pauseApp() {
    }

    /**
     * The end ad is requested right away through showAtEnd, and the scheduled DestroyAdTask
     * requests it again after 500 ms.
     */
    public void destroyApp(boolean unconditional) {
        Timer destroyTimer = new Timer();
        destroyTimer.schedule(new DestroyAdTask(this), 500);
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId_end", "1600");
        configHashTable.put("categoryId", "23");
        configHashTable.put("viewMandatory_end", "true");
        new VservManager(this, configHashTable).showAtEnd();
    }

    public void constructorMainApp() {
        String currentContentName;
        currentContentName = getAppProperty("IA-X-contentName");
    }

    public void startMainApp() {
        try {
            // A state of 1 shows the end ad instead of the game: once right away and once more
            // from DelayedEndAdTask after 500 ms. Any other state puts a new BurpCanvas on the
            // display.
            byte state = AdCore.instance.getAdState(this);
            if (state == 1) { /*show the end ad instead of the game*/
                Timer destroyTimer = new Timer();
                destroyTimer.schedule(new DelayedEndAdTask(this), 500);
                configHashTable = new Hashtable();
                configHashTable.put("showAt", "both");
                configHashTable.put("appId_end", "1600");
                configHashTable.put("categoryId", "23");
                configHashTable.put("viewMandatory_end", "true");
                new VservManager(this, configHashTable).showAtEnd();
            } else {
                canvas = new BurpCanvas(this);
                Display disp = Display.getDisplay(this);
                disp.setCurrent(canvas);
            }
        } catch (Throwable e) {
            System.out.println("startApp.." + e);
        }
    }
}
