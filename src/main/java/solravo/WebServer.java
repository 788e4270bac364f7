/*
 * Accepts TCP connections on a configured port in its own thread and passes each socket, with the
 * shared SMSSender, to a new HTTPPostServer thread. The constructor binds the port, so a busy port
 * fails there; startThread begins accepting.
 */
package solravo;

import gui.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import smtpserver.SMSSender;

/**
 * Servidor Web.
 */
public class WebServer implements Runnable
{
   private static int tcpPort = 25;
   private SMSSender smsSender;

   private static int maxConnections = 0;
   private ServerSocket listener;

   Thread thread;

   public WebServer(SMSSender sender, int port) throws Exception
   {
      smsSender = sender;
      tcpPort = port;
      listener = new ServerSocket(tcpPort);
      thread = new Thread(this);
   }

   public void startThread()
   {
      thread.start();
   }

   @Override
   public void run()
   {
      int i = 0;
      
      // With maxConnections at 0 the loop never ends; a positive value would stop after that many
      // passes, failed accepts included.
      while((i++ < maxConnections) || (maxConnections == 0))
      {
         try
         {
            Socket server = listener.accept();
                 
            Log.println("-- Conexi\u00f3n local entrante.");

            HTTPPostServer t = new HTTPPostServer(server, smsSender);
            t.start();  
         }
         catch(IOException ioe)
         {
            String s = ioe.getMessage();
            System.out.println("e.webserver.IOException:|" + s + "|");
            Log.println("e.IOException:|" + s + "|");
         }
      }
   }
}
