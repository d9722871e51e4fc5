/*
 * Stand-in for the Inneractive ad SDK core, whose ad service is not rebuilt here.
 * It holds the members that AdFetcher, Burp, ProgressTask and the ad tasks use,
 * starts AdFetcher, and answers ad requests from the files in stubs/ads/.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class AdCore {

    public static AdCore instance = new AdCore();

    public int adMode = 1;
    public int requestMode = 0;
    public boolean sessionActive = false;
    public boolean offline = false;
    public boolean adsEnabled = true;
    public boolean interstitialEnabled = false;
    public boolean adLoaded = false;
    public int adCount = 0;
    public String clientId;
    public String deviceWidth = "240";
    public String deviceHeight = "480";
    public String carrierId = "0";
    public String requestPath = "ad.txt";
    public String imagePath = "image";
    public ResponseDecoder decoder = new ResponseDecoder();

    // 1 shows the end ad instead of the game; only a test sets it
    public byte adState = 0;
    public int fetchState;
    public int progressPercent;
    public int progressScore;
    public int progressLevel;

    public byte getAdState(MIDlet midlet) {
        clientId = midlet.getAppProperty("IA-X-contentName");
        if (!ResponseDecoder.fetching) {
            ResponseDecoder.refreshAds();
        }
        return adState;
    }

    public void prepareRequest() {
    }

    // The stand-in ad network: the ad file that the url names, or the image that the id parameter names
    public byte[] sendRequest(String url, String[] params, boolean post) {
        String path = url;
        if (url.endsWith(imagePath)) {
            for (int i = 0; i < params.length; i += 2) {
                if (params[i].equals("in") || params[i].equals("ii") || params[i].equals("ai")) {
                    path = url.substring(0, url.length() - imagePath.length()) + params[i + 1] + ".png";
                }
            }
        }
        System.out.println("AdCore request " + path);
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public void reportProgress(int percent, int score, int level) {
        progressPercent = percent;
        progressScore = score;
        progressLevel = level;
        System.out.println("AdCore progress " + percent + "% score " + score + " level " + level);
    }

    public void resetAds() {
        AdFetcher.clearState();
        adCount = 0;
    }

    public void onFetchDone(int state) {
        fetchState = state;
        System.out.println("AdCore fetch done " + state);
    }
}
