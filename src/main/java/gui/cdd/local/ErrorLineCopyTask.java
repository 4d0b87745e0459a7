/*
 * Moves each line from the error reader into the shared output area with a CRLF ending and jumps
 * the view to the bottom. It ends at end of input or once stopRunning is true, then closes the
 * reader.
 */
package gui.cdd.local;

import java.io.BufferedReader;
import java.io.IOException;

//错误输出流输出缓冲区
final class ErrorLineCopyTask implements Runnable
{
  final LocalCDDServer.CommandRunThread commandRunThread;
  private final BufferedReader errorBuffer;
  ErrorLineCopyTask(LocalCDDServer.CommandRunThread commandRunThread, BufferedReader buff )
  {
    this.commandRunThread = commandRunThread;
    errorBuffer = buff ;
  }
  public void run()
  {
    try
    {String line;
      int maximum ;
      while ( (line=errorBuffer.readLine())!=null && commandRunThread.stopRunning ==false )
      {
        commandRunThread.server.textSimuOutput.append(line.concat("\r\n"));
        // The maximum is read again for every line because each append can grow the scroll range.
        maximum = commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar()

          .getModel().getMaximum();
        commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar()

          .getModel().setValue(maximum);
      }
      errorBuffer.close();
    }
    catch(IOException ioException )
    {
      // Any failure while reading or closing just prints a message to standard error.
      System.err.println(ioException.toString());
    }
  }  
}
