/*
 * Streams each line of the given reader into the shared simulation output area with a CRLF ending
 * and keeps the vertical scroll bar at its maximum. It stops at end of input or when stopRunning
 * turns true.
 */
package gui.cdd.local;

import java.io.BufferedReader;
import java.io.IOException;

//普通输出流输出缓冲区
final class InputLineCopier implements Runnable
{
  final LocalCDDServer.CommandRunThread commandRunThread;
  private final BufferedReader inputBuffer ;
  InputLineCopier(LocalCDDServer.CommandRunThread commandRunThread, BufferedReader buff )
  {
    this.commandRunThread = commandRunThread;
    inputBuffer = buff ;
  }
  public void run()
  {
    try{	String line ;
      int maximum ;
      while ( (line=inputBuffer.readLine())!=null && commandRunThread.stopRunning ==false)
      {
        commandRunThread.server.textSimuOutput.append(line.concat("\r\n"));
        maximum = commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar().getModel().getMaximum();
        commandRunThread.server.jscrollSimuOutput.getVerticalScrollBar().getModel().setValue(maximum);
      }
      // This is reached only after end of input or a stop. It is skipped if readLine throws.
      inputBuffer.close();
    }catch(IOException ioException ){
      System.err.println(ioException.toString());
    }
  } 
}
