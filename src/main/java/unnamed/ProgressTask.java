/*
 * Timer task that reports the game's score from the canvas to AdCore as progress, logging its
 * values first.
 */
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
      // Integer division happens before the multiply, so this printed value steps: scores 0 to 149
      // give 0, and 150 to 299 give 100.
      int percentage = (canvas.score/150) * 100;
      System.out.println("Percentage==>"+percentage+" Score==>"+canvas.score+" level==>"+1);
      // After a 100 ms pause the score is reported as score*100/225 with level 1. For example, a
      // score of 90 gives 9000/225 = 40.
      Thread.sleep(100);
      //Set the Percentage of Application Progress Completed
      AdCore.instance.reportProgress(canvas.score*100/225,canvas.score,1);
    }
    catch ( Throwable t )
    {
      System.out.println("Error in IASDK.start "+t);
    }// catch
  }// run
  
}// ProgressTask
