package popserver;

import gui.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeSet;

import sms.Sms;
import sms.SmsThread;

/**
 * Servidor POP3: cada SMS recibido es un correo.
 */
public class PopServer implements Runnable
{
   private SmsThread smsThread;
   private String user, pass;
   private ServerSocket listener;

   public PopServer(SmsThread smsThread, int port, String user, String pass) throws Exception
   {
      this.smsThread = smsThread;
      this.user = user;
      this.pass = pass;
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
            serve(client);
         }
         catch (Exception e)
         {
            Log.println("e.pop3:|" + e.getMessage() + "|");
         }
      }
   }

   static String toMail(Sms sms)
   {
      return "From: " + sms.number + "\r\nDate: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
         .format(sms.date) + "\r\nSubject: SMS de " + sms.number
         + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + sms.text.replace("\n", "\r\n");
   }

   static int size(Sms sms) throws Exception
   {
      return toMail(sms).getBytes("UTF-8").length;
   }

   private void serve(Socket client) throws Exception
   {
      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
      PrintStream out = new PrintStream(client.getOutputStream(), true, "UTF-8");
      out.print("+OK POP3 listo\r\n");
      TreeSet<Integer> deleted = new TreeSet<>();
      String name = null, line;
      int count = -1;
      while ((line = in.readLine()) != null)
      {
         String[] words = (line + " ").split(" ", 2);
         String cmd = words[0].toUpperCase(), arg = words[1].trim(), reply = "+OK";
         int n = arg.matches("\\d+") ? Integer.parseInt(arg) : 0;
         Sms sms = n > 0 && n <= count && !deleted.contains(n) ? smsThread.getInbox().getMessage(n - 1) : null;
         if (cmd.equals("QUIT"))
         {
            for (int i : deleted.descendingSet())
               smsThread.getInbox().removeMessage(i - 1);
            smsThread.saveInbox();
            out.print("+OK Adios\r\n");
            return;
         }
         else if (count < 0 && cmd.equals("USER"))
            name = arg;
         else if (count < 0 && cmd.equals("PASS") && user.equals(name) && pass.equals(arg))
            count = smsThread.getInbox().getNumMessages();
         else if (count < 0)
            reply = "-ERR Usuario o clave incorrectos";
         else if (cmd.equals("STAT") || cmd.equals("LIST") && arg.isEmpty())
         {
            int octets = 0, left = count - deleted.size();
            String list = "";
            for (int i = 1; i <= count; i++)
               if (!deleted.contains(i))
               {
                  octets += size(smsThread.getInbox().getMessage(i - 1));
                  list += "\r\n" + i + " " + size(smsThread.getInbox().getMessage(i - 1));
               }
            reply = cmd.equals("STAT") ? "+OK " + left + " " + octets : "+OK " + left + " mensajes" + list + "\r\n.";
         }
         else if (cmd.equals("RSET"))
            deleted.clear();
         else if (sms != null && cmd.equals("DELE"))
            deleted.add(n);
         else if (sms != null && cmd.equals("LIST"))
            reply += " " + n + " " + size(sms);
         else if (sms != null && cmd.equals("RETR"))
            reply += " " + size(sms) + " octetos\r\n" + toMail(sms).replace("\r\n.", "\r\n..") + "\r\n.";
         else if (!cmd.equals("NOOP"))
            reply = "-ERR Comando no valido";
         out.print(reply + "\r\n");
      }
   }
}
