/*
 * Copies lines from the given reader into the shared simulation output area until the reader runs
 * dry or stopRunning is set. It keeps the view on the newest line and closes the reader
 * afterwards.
 */
package gui.cdd.local;

import java.io.BufferedReader;
import java.io.IOException;

//普通输出流输出缓冲区
final class InputLineCopyTask implements Runnable
{
  final LocalCDDServer.CommandRunThread commandRunThread;
  private final BufferedReader inputBuffer ;
  InputLineCopyTask(LocalCDDServer.CommandRunThread commandRunThread, BufferedReader buff )
  {
    this.commandRunThread = commandRunThread;
    inputBuffer = buff ;
  }
  public void run()
  {
    try
    {String line ;
      int maximum ;
      // A null from readLine means end of input. Because the flag is tested after each read,
      // stopping takes effect only once the next line or end of input arrives.
      while ( (line=inputBuffer.readLine())!=null && commandRunThread.stopRunning ==false)
      {
        commandRunThread.server.textSimuOutput.append(line.concat("\r\n"));
				
		//自动滚动到最后一行
        maximum = commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar()

                           .getModel().getMaximum();
        // The scroll model caps its value at the maximum minus the visible extent, so this leaves
        // the view at the bottom.
        commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar()

                           .getModel().setValue(maximum);
      }
      inputBuffer.close();
    }
    catch(IOException ioException )
    {
      System.err.println(ioException.toString());
    }
  } 
}
