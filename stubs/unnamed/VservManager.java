/*
 * Stand-in for the Vserv ad SDK, whose ad service is not rebuilt here.
 * It shows a plain ad screen for about two seconds; the start ad then starts
 * the game (constructorMainApp, startMainApp), the end ad ends the MIDlet.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class VservManager {

    private final MIDlet midlet;
    private final Hashtable config;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
    }

    public void showAtStart() {
        showAd("appId_start", true);
    }

    public void showAtEnd() {
        showAd("appId_end", false);
    }

    private void showAd(String appIdKey, final boolean atStart) {
        Form adForm = new Form("Vserv ad");
        adForm.append("appId " + config.get(appIdKey) + "\ncategoryId " + config.get("categoryId"));
        Display.getDisplay(midlet).setCurrent(adForm);
        System.out.println("Vserv ad " + appIdKey + " " + config.get(appIdKey));
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (atStart) {
                    ((Burp) midlet).constructorMainApp();
                    ((Burp) midlet).startMainApp();
                } else {
                    midlet.notifyDestroyed();
                }
            }
        }, 2000);
    }
}
