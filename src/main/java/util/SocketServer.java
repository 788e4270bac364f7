package util;

import gui.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Servidor TCP: atiende a un cliente por vez en su propio hilo.
 */
public abstract class SocketServer implements Runnable
{
   private ServerSocket listener;

   /** El puerto se abre aquí, así un puerto ocupado llega a quien crea el servidor. */
   protected SocketServer(int port) throws Exception
   {
      listener = new ServerSocket(port);
   }

   public void startThread()
   {
      new Thread(this).start();
   }

   @Override
   public void run()
   {
      while (true)
      {
         try (Socket client = listener.accept())
         {
            serve(new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")),
               new PrintStream(client.getOutputStream(), true, "UTF-8"));
         }
         catch (Exception e)
         {
            Log.println("e." + getClass().getSimpleName() + ":|" + e.getMessage() + "|");
         }
      }
   }

   protected abstract void serve(BufferedReader in, PrintStream out) throws Exception;
}
