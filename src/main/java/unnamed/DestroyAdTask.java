/*
 * Timer task that Burp.destroyApp schedules 500 ms ahead. It resets AdCore's ads, then shows the
 * end ad with settings keyed by appId_end and viewMandatory_end.
 */
package unnamed;

import java.util.Hashtable;
import java.util.TimerTask;

final class DestroyAdTask 
  extends TimerTask 
{
  private final Burp midlet;
  
  static Hashtable configHashTable;	
  
  DestroyAdTask (Burp midlet)
  {
    this.midlet = midlet;// store container
  }// DestroyAdTask
  
  public final void run ()
  {
    try
    { 
    	// Runs before the new VservManager is created. If it throws, the end ad is not shown and
    	// the stack trace is printed.
    	AdCore.instance.resetAds();
    	
    	configHashTable = new Hashtable();
    	configHashTable.put("showAt", "both");
    	configHashTable.put("appId_end", "1600");
    	configHashTable.put("categoryId", "23");
    	configHashTable.put("viewMandatory_end", "true");
		new VservManager(midlet, configHashTable).showAtEnd();
	} 
	catch (Exception e) 
	{
		e.printStackTrace();
	}
  }// run
  
}// DestroyAdTask
