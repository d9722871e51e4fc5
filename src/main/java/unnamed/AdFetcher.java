/*
 * Fetches ad content from a server on a background thread, choosing which requests to send from
 * AdCore's adMode, sessionActive, offline and interstitialEnabled values. Every request follows
 * the same path: build a key/value parameter array, call prepareRequest, send to the secure or
 * plain base URL according to requestMode, and decode the reply to bytes. The reply text goes to
 * the shared decoder's parseResponse. On success it is stored under a numeric slot (6 to 9) and
 * showAds downloads the images for that ad type; on failure an empty string is stored in that
 * slot. showAds reads the static adParams and adItems arrays. Whether run finishes or throws an
 * Exception, it marks the ad loaded, clears ResponseDecoder.fetching and calls onFetchDone(1).
 */
package unnamed;

import java.util.Vector;

public final  class AdFetcher implements Runnable
{
    /**
     * Read by index elsewhere in this class: index 0 is sent as the "ca" parameter of image
     * requests and later ad requests, and index 6 is parsed by showAds as the number of ads.
     * clearState sets it to null, so it must be assigned again before the next showAds.
     */
    public static String adParams[] = new String[8];
    /**
     * Each entry becomes the "in" parameter of one image request in the interstitial-enabled
     * branch of run. If it is null there, reading its length throws, and run goes straight to its
     * finishing steps in the catch block.
     */
    public static String adIds[];
    public static String urlFallbacks[];
    /**
     * These six fields each hold the decoded text of the latest reply to one request kind. A
     * failed or empty reply becomes "" rather than null, so parseResponse always receives a
     * string.
     */
    private String bannerResponse;
    private String interstitialResponse;
    private String endResponse;
    private String videoResponse;
    private String adResponse;
    private String iconResponse;
    /**
     * Indexed by ad number in showAds. Element 0 of each Vector is itself a Vector of strings:
     * index 0 is the item type, index 2 is the image id and index 3 is the alternate image id.
     */
    public static Vector adItems[];
    public static int slot;
    public static int clearedFlag;
    /**
     * Rebuilt for each ad that has at least one image. It holds the main image first and the
     * alternate second, skipping nulls, so it has one or two entries.
     */
    private Vector imageList;
    /**
     * imageA holds a type 1 ad's main image and imageB a type 2 ad's main image. imageAlt holds
     * either type's alternate and is reset to null at the start of every showAds iteration.
     */
    private byte imageA[] = null;
    private byte imageB[] = null;
    private byte imageAlt[] = null;

   /**
    * Takes one of four paths. adMode 1 with a session active or online runs the banner and
    * interstitial pair. adMode 1 offline with no session runs either the video, image and pair
    * sequence (interstitial enabled) or the pair alone. adMode 3 sends a single request. Any other
    * adMode sends nothing and goes straight to the finishing steps.
    */
   public final void run(){

        try{
            // Inside this branch the store flag expression (!adsEnabled || sessionActive ||
            // !offline) always evaluates to true, because the condition already requires
            // sessionActive or !offline.
            if(AdCore.instance.adMode == 1 && (AdCore.instance.sessionActive || !AdCore.instance.offline))
            {
                byte[] adBuffer;
                // icon and banner
                String params[] = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",ResponseDecoder.defaultIds[0],"oi","-1","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                // request mode 1 uses the secure url
                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    // prepareRequest is called before every sendRequest in this class, and again
                    // at the end of run.
                    AdCore.instance.prepareRequest();
                    // In secure mode the decoder instance's decodeBytes turns the reply into
                    // bytes; in plain mode the static decodePlain does the same. Both receive ""
                    // as their second argument.
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                // A null buffer from either decoder becomes an empty string, and that string is
                // still passed to parseResponse.
                if(adBuffer!=null)
                    bannerResponse = new String(adBuffer, "UTF-8");
                else
                    bannerResponse = "";


                // A true result stores the text in slot 8 and shows type 2 ads. A false result
                // stores "" in slot 8, so the slot does not keep text from an earlier fetch. Slots
                // and ad types pair up the same way everywhere in run: 8 with 2, 7 with 1, 6 with
                // 0 and 9 with 3.
                if(AdCore.instance.decoder.parseResponse(bannerResponse,false,true))
                {
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),bannerResponse,8);
                    showAds(2,(!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline));
                }
                else
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),"",8);

                //interstitial
                params = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",ResponseDecoder.defaultIds[0],"oi","0","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                // This request is the banner request with "oi" changed from "-1" to "0". Its
                // result goes to slot 7 and ad type 1.
                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    interstitialResponse = new String(adBuffer, "UTF-8");
                else
                    interstitialResponse = "";

                if(AdCore.instance.decoder.parseResponse(interstitialResponse,false,true))
                {
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),interstitialResponse,7);
                    showAds(1,(!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline));
                }
                else
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),"",7);
            }
            else if(AdCore.instance.adMode == 1 && AdCore.instance.interstitialEnabled)
            {
                // Reached only when adMode is 1, no session is active, offline is true and
                // interstitialEnabled is set. The video request built below sends "0" for both
                // "ca" and "oi".
                byte[] adBuffer;
                //fetch video
                String params[] = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca","0","oi","0","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    videoResponse = new String(adBuffer, "UTF-8");
                else
                    videoResponse = "";


                // This is the only parseResponse call in run whose first flag is true. A good
                // reply is stored in slot 6 and shown as ad type 0.
                if(AdCore.instance.decoder.parseResponse(videoResponse,true,true))
                {
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),videoResponse,6);
                    showAds(0,(!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline));
                }
                else
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),"",6);

                //download and store images
                //fetch all images
                Vector allImages = new Vector();
                // One image request per adIds entry, sent to imagePath rather than requestPath.
                // For example, three ids give a Vector of three entries, where entry i is the
                // reply for adIds[i]. Entries can be null, since Vector accepts null. adParams[0]
                // is read as it stands after the video reply was parsed.
                for(int imageCnt = 0 ; imageCnt < adIds.length;imageCnt++)
                {
                    params = new String [] {"cn",AdCore.instance.clientId,"ca",adParams[0],"in",adIds[imageCnt],"w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight};

                    if(AdCore.instance.requestMode == 1){
                        ResponseDecoder decoder = AdCore.instance.decoder;
                        AdCore.instance.prepareRequest();
                        adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.imagePath,params,false),"");
                    }
                    else{
                        AdCore.instance.prepareRequest();
                        adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.imagePath,params,false),"");
                    }

                    // The Vector's size equals imageCnt at this point, so the insert appends and
                    // keeps replies in the same order as adIds.
                    allImages.insertElementAt(adBuffer,imageCnt);
                    adBuffer = null;
                }

                //store all images
                if(adIds.length != 0)
                   AdCore.instance.decoder.storeImages(allImages,(!AdCore.instance.adsEnabled || AdCore.instance.sessionActive));

                adBuffer = null;
                //fetch ads
                params = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",adParams[0],"oi","-1","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                // This banner request and the interstitial request after it differ from the first
                // branch's pair only in sending adParams[0] as "ca" instead of
                // ResponseDecoder.defaultIds[0].
                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    adResponse = new String(adBuffer, "UTF-8");
                else
                    adResponse = "";


                if(AdCore.instance.decoder.parseResponse(adResponse,false,true))
                {
                    // In this branch offline is true and sessionActive is false, so the store flag
                    // reduces to !adsEnabled. The same holds for the storeImages call above.
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),adResponse,8);
                    showAds(2,(!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline));
                }
                else
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),"",8);

                //interstitial
                params = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",adParams[0],"oi","0","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    iconResponse = new String(adBuffer, "UTF-8");
                else
                    iconResponse = "";


                if(AdCore.instance.decoder.parseResponse(iconResponse,false,true))
                {
                    // This is the "oi" "0" request, so it is stored in slot 7 and shown as ad type
                    // 1, as in the other branches.
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),iconResponse,7);
                    showAds(1,(!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline));
                }
                else
                    AdCore.instance.decoder.storeResponse((!AdCore.instance.adsEnabled || AdCore.instance.sessionActive || !AdCore.instance.offline),"",7);
            }
            else if (AdCore.instance.adMode == 1 && !AdCore.instance.interstitialEnabled)
            {
                // Reached for adMode 1 when offline with no session and interstitialEnabled unset.
                // Here the store flag is adsEnabled itself, the opposite of the !adsEnabled that
                // the previous branch reduces to.
                byte[] adBuffer;
                // icon and banner
                String params[] = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",ResponseDecoder.defaultIds[0],"oi","-1","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    bannerResponse = new String(adBuffer, "UTF-8");
                else
                    bannerResponse = "";


                if(AdCore.instance.decoder.parseResponse(bannerResponse,false,true))
                {
                    AdCore.instance.decoder.storeResponse(AdCore.instance.adsEnabled,bannerResponse,8);
                    showAds(2,AdCore.instance.adsEnabled);
                }
                else
                    AdCore.instance.decoder.storeResponse(AdCore.instance.adsEnabled,"",8);

                //interstitial
                params = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",ResponseDecoder.defaultIds[0],"oi","0","v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    interstitialResponse = new String(adBuffer, "UTF-8");
                else
                    interstitialResponse = "";

                if(AdCore.instance.decoder.parseResponse(interstitialResponse,false,true))
                {
                    AdCore.instance.decoder.storeResponse(AdCore.instance.adsEnabled,interstitialResponse,7);
                    showAds(1,AdCore.instance.adsEnabled);
                }
                else
                    AdCore.instance.decoder.storeResponse(AdCore.instance.adsEnabled,"",7);

            }
            else if(AdCore.instance.adMode == 3)
            {
                // The only request for adMode 3. It is the one request whose "oi" comes from
                // ResponseDecoder.defaultIds[1], and its reply is stored in slot 9 and shown as ad
                // type 3.
                byte[] adBuffer;
                String params[] = new String [] {"cn",AdCore.instance.clientId,"s",ResponseDecoder.serverIds[0],"ca",ResponseDecoder.defaultIds[0],"oi",ResponseDecoder.defaultIds[1],"v","18973","w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight,"ci",AdCore.instance.carrierId};

                if(AdCore.instance.requestMode == 1){
                    ResponseDecoder decoder = AdCore.instance.decoder;
                    AdCore.instance.prepareRequest();
                    adBuffer = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.requestPath,params,false),"");
                }
                else{
                    AdCore.instance.prepareRequest();
                    adBuffer = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.requestPath,params,false),"");
                }

                if(adBuffer!=null)
                    endResponse = new String(adBuffer, "UTF-8");
                else
                    endResponse = "";


                if(AdCore.instance.decoder.parseResponse(endResponse,false,true))
                {
                    AdCore.instance.decoder.storeResponse(AdCore.instance.adsEnabled,endResponse,9);
                    showAds(3,AdCore.instance.adsEnabled);
                }
                else
                    AdCore.instance.decoder.storeResponse(AdCore.instance.adsEnabled,"",9);

            }

            // Set for every adMode, including values that matched no branch and sent no request.
            AdCore.instance.adLoaded = true;

            // adCount limits how many times refreshAds is called. Starting from 0, the counts 0
            // and 1 pass the check and each add one, and at 2 further runs skip the refresh.
            if(AdCore.instance.adMode == 1 && (AdCore.instance.adCount < 2))
            {
                AdCore.instance.adCount++;
                ResponseDecoder.refreshAds();
            }

            // The same three steps run in the catch block, so fetching ends false and
            // onFetchDone(1) is called whether run completes or throws an Exception.
            ResponseDecoder.fetching = false;
            AdCore.instance.prepareRequest();
            AdCore.instance.onFetchDone(1);
        }catch(Exception e){
        	// An exception stops the fetch partway. Slots stored before the failure keep their new
        	// content, and refreshAds is not called.
        	AdCore.instance.adLoaded = true;
            ResponseDecoder.fetching = false;
            AdCore.instance.prepareRequest();
            AdCore.instance.onFetchDone(1);
        }
    }

    /**
     * Sets all four shared arrays to null. adParams is not reallocated here, so anything reading
     * these arrays afterward throws NullPointerException until they are assigned again.
     */
    public static void clearState(){
  	  AdFetcher.adIds = null;
  	  AdFetcher.urlFallbacks = null;
  	  AdFetcher.adParams = null;
  	  AdFetcher.adItems = null;
    }

    /**
     * Downloads the images for each parsed ad and hands each ad's images to storeImageList under
     * adType. Only item types 1 and 2 trigger downloads; any other type is passed over. A
     * non-numeric count or type makes parseInt or valueOf throw, and run's catch block handles it.
     */
    private void showAds(int adType,boolean storeToPermanent){
        Vector items=new Vector();

        // With adParams[6] equal to "3", adItems[0] through adItems[2] are read, so adItems needs
        // at least that many entries.
        int noOfAds = Integer.parseInt(AdFetcher.adParams[6]);  //total number of ads fetched

        for(int i=0;i<noOfAds;i++){
          String itemType =null;
          String imageId=null;
          String altImageId=null;
          // Cleared before each ad so an alternate image downloaded for an earlier ad is not added
          // to this ad's list.
          imageAlt = null;
          items = adItems[i];
          Vector ad=(Vector)items.elementAt(0);

          itemType=(String)ad.elementAt(0);

                // Integer.valueOf parses the type string, so "1" and "2" select the two cases
                // below.
                switch(Integer.valueOf(itemType).intValue()){

                  case 1:

                        imageId=(String)ad.elementAt(2);
                        // An image id of "-1" skips the whole ad for type 1, including its
                        // alternate image.
                        if(!imageId.equals("-1"))
                        {
                            // The main image goes as "ii" and the alternate as "ai", both to
                            // imagePath, with adParams[0] as "ca".
                            String params[] = new String [] {"cn",AdCore.instance.clientId,"ca",adParams[0],"ii",imageId,"w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight};
                            if(AdCore.instance.requestMode == 1){
                                ResponseDecoder decoder = AdCore.instance.decoder;
                                AdCore.instance.prepareRequest();
                                imageA = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.imagePath,params,false),"");
                            }
                            else{
                                AdCore.instance.prepareRequest();
                                imageA = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.imagePath,params,false),"");
                            }

                            altImageId=(String)ad.elementAt(3);

                            // An alternate id of "-1" means only the main image is fetched.
                            if(!altImageId.equals("-1"))
                            {
                                params = new String [] {"cn",AdCore.instance.clientId,"ca",adParams[0],"ai",altImageId,"w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight};

                                if(AdCore.instance.requestMode == 1){
                                    ResponseDecoder decoder = AdCore.instance.decoder;
                                    AdCore.instance.prepareRequest();
                                    imageAlt = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.imagePath,params,false),"");
                                }
                                else{
                                    AdCore.instance.prepareRequest();
                                    imageAlt = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.imagePath,params,false),"");
                                }
                            }

                            // Nothing is stored when both downloads returned null.
                            if(imageA!=null || imageAlt!=null){

                                imageList = new Vector();
                                if(imageA!=null)
                                    imageList.addElement(imageA);
                                if(imageAlt!=null)
                                    imageList.addElement(imageAlt);

                                // The third argument is true only for the first ad in the loop (i
                                // == 0) and false for every later ad. For example, three ads give
                                // true, false, false.
                                if(i==0)
                                    AdCore.instance.decoder.storeImageList(storeToPermanent,adType,true,imageList);
                                else
                                    AdCore.instance.decoder.storeImageList(storeToPermanent,adType,false,imageList);
                            }
                        }
                        break;

                  case 2:
                        // Unlike type 1, type 2 requests the main image without first checking for
                        // "-1".
                        imageId=(String)ad.elementAt(2);
                        String params[] = new String [] {"cn",AdCore.instance.clientId,"ca",adParams[0],"ii",imageId,"w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight};

                        if(AdCore.instance.requestMode == 1){
                            ResponseDecoder decoder = AdCore.instance.decoder;
                            AdCore.instance.prepareRequest();
                            imageB = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.imagePath,params,false),"");
                        }
                        else{
                            AdCore.instance.prepareRequest();
                            imageB = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.imagePath,params,false),"");
                        }

                        altImageId=(String)ad.elementAt(3);

                        if(!altImageId.equals("-1"))
                        {

                            params = new String [] {"cn",AdCore.instance.clientId,"ca",adParams[0],"ai",altImageId,"w",AdCore.instance.deviceWidth,"h",AdCore.instance.deviceHeight};

                            if(AdCore.instance.requestMode == 1){
                                ResponseDecoder decoder = AdCore.instance.decoder;
                                AdCore.instance.prepareRequest();
                                imageAlt = decoder.decodeBytes(AdCore.instance.sendRequest(ResponseDecoder.secureUrl + AdCore.instance.imagePath,params,false),"");
                            }
                            else{
                                AdCore.instance.prepareRequest();
                                imageAlt = ResponseDecoder.decodePlain(AdCore.instance.sendRequest(ResponseDecoder.plainUrl + AdCore.instance.imagePath,params,false),"");
                            }
                        }
                        // Same rule as type 1: a list is built only if at least one image came
                        // back, with the main image ahead of the alternate.
                        if(imageB!=null || imageAlt!=null){

                              imageList = new Vector();
                              if(imageB!=null)
                                  imageList.addElement(imageB);
                              if(imageAlt!=null)
                                  imageList.addElement(imageAlt);
                              // As with type 1, only the ad at i == 0 passes true.
                              if(i==0)
                                  AdCore.instance.decoder.storeImageList(storeToPermanent,adType,true,imageList);
                              else
                                  AdCore.instance.decoder.storeImageList(storeToPermanent,adType,false,imageList);
                        }
                        break;
                }

        }

    }

}
