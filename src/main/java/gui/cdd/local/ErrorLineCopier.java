/*
 * Copies lines from the reader it is given into the shared simulation output text area, scrolling
 * to the bottom after each one. It stops when the reader ends or the owning run thread sets
 * stopRunning.
 */
package gui.cdd.local;

import java.io.BufferedReader;
import java.io.IOException;

//错误输出流输出缓冲区
final class ErrorLineCopier implements Runnable
{
  final LocalCDDServer.CommandRunThread commandRunThread;
  private final BufferedReader errorBuffer;
  ErrorLineCopier(LocalCDDServer.CommandRunThread commandRunThread, BufferedReader buff )
  {
    this.commandRunThread = commandRunThread;
    errorBuffer = buff ;
  }
  public void run()
  {
    try
    {	String line;
      int maximum ;
      // readLine runs before the flag is tested. A line read after stop is set is dropped, and a
      // blocked read keeps waiting.
      while ( (line=errorBuffer.readLine())!=null && ! commandRunThread.stopRunning )
      {
        commandRunThread.server.textSimuOutput.append(line.concat("\r\n"));
        maximum = commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar().getModel().getMaximum();
        commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar().getModel().setValue(maximum);
      }
      errorBuffer.close();
    }catch(IOException ioException )
    {
      System.err.println(ioException.toString());
    }
  }  
}
