/*
 * Stand-in for the Inneractive ad SDK's response handling: the urls name stubs/ads/,
 * responses pass unchanged, the stand-in's plain ad format is parsed into AdFetcher,
 * and what is stored is kept in memory.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResponseDecoder {

    public static String plainUrl = "/ads/";
    public static String secureUrl = "/ads/";
    public static String serverIds[] = new String[] {"0"};
    public static String defaultIds[] = new String[] {"0", "1"};
    public static boolean fetching = false;

    // the responses by slot (6 video, 7 interstitial, 8 banner, 9 end) and the images by ad type
    public String responses[] = new String[10];
    public Hashtable imageLists = new Hashtable();
    public Vector images;

    public static byte[] decodePlain(byte[] data, String key) {
        return data;
    }

    public byte[] decodeBytes(byte[] data, String key) {
        return data;
    }

    // Line 1: the 8 ad parameters split by '|'; then a line an ad: type|click url|image id|alt image id
    public boolean parseResponse(String response, boolean video, boolean plain) {
        Vector lines = split(response.trim(), '\n');
        if (lines.size() < 2) {
            return false;
        }
        Vector params = split((String) lines.elementAt(0), '|');
        if (params.size() < 8) {
            return false;
        }
        AdFetcher.adParams = new String[8];
        params.copyInto(AdFetcher.adParams);
        int count = Integer.parseInt(AdFetcher.adParams[6]);
        if (lines.size() < count + 1) {
            return false;
        }
        AdFetcher.adItems = new Vector[count];
        AdFetcher.adIds = new String[count];
        for (int i = 0; i < count; i++) {
            Vector ad = split((String) lines.elementAt(i + 1), '|');
            AdFetcher.adItems[i] = new Vector();
            AdFetcher.adItems[i].addElement(ad);
            AdFetcher.adIds[i] = (String) ad.elementAt(2);
        }
        return true;
    }

    public void storeResponse(boolean permanent, String response, int slot) {
        responses[slot] = response;
    }

    public void storeImages(Vector images, boolean permanent) {
        this.images = images;
    }

    public void storeImageList(boolean permanent, int adType, boolean first, Vector imageList) {
        Vector stored = (Vector) imageLists.get(new Integer(adType));
        if (first || stored == null) {
            stored = new Vector();
            imageLists.put(new Integer(adType), stored);
        }
        for (int i = 0; i < imageList.size(); i++) {
            stored.addElement(imageList.elementAt(i));
        }
    }

    public static void refreshAds() {
        fetching = true;
        new Thread(new AdFetcher()).start();
    }

    private static Vector split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end).trim());
            start = end + 1;
        }
        parts.addElement(text.substring(start).trim());
        return parts;
    }
}
