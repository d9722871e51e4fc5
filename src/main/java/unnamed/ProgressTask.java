package unnamed;

import java.util.TimerTask;

final class ProgressTask 
  extends TimerTask 
{
  private final BurpCanvas canvas;
  
  ProgressTask (BurpCanvas canvas)
  {
    this.canvas = canvas;// store container
  }// ProgressTask
  
  public final void run ()
  {
    try
    { 
      int _percentage = (canvas.soundIndex/150) * 100;
      System.out.println("Percentage==>"+_percentage+" Score==>"+canvas.soundIndex+" level==>"+1);
      Thread.sleep(100);
      //Set the Percentage of Application Progress Completed
      AdCore.instance.reportProgress((int)(canvas.soundIndex*100/225),canvas.soundIndex,1);
      String _str = canvas.soundIndex+"";
    }
    catch ( Throwable t )
    {
      System.out.println("Error in IASDK.start "+t);
    }// catch
  }// run
  
}// ProgressTask
