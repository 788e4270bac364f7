/*
 * Serves the SMS inbox over POP3, rendering each Sms as a plain-text mail. A session logs in with
 * USER then PASS, takes a snapshot of the inbox size, marks deletions in a set and applies them to
 * the inbox and its file only at QUIT.
 */
package popserver;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeSet;

import sms.Sms;
import sms.SmsThread;

import util.SocketServer;

/**
 * Servidor POP3: cada SMS recibido es un correo.
 */
public class PopServer extends SocketServer
{
   private SmsThread smsThread;
   private String user, pass;

   public PopServer(SmsThread smsThread, int port, String user, String pass) throws Exception
   {
      super(port);
      this.smsThread = smsThread;
      this.user = user;
      this.pass = pass;
   }

   static String toMail(Sms sms)
   {
      return "From: " + sms.number + "\r\nDate: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
         .format(sms.date) + "\r\nSubject: SMS de " + sms.number
         + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + sms.text.replace("\n", "\r\n");
   }

   /**
    * Octet counts are UTF-8 bytes of the rendered mail, so "é" counts as two.
    */
   static int size(Sms sms) throws Exception
   {
      return toMail(sms).getBytes("UTF-8").length;
   }

   @Override
   protected void serve(BufferedReader in, PrintStream out) throws Exception
   {
      out.print("+OK POP3 listo\r\n");
      TreeSet<Integer> deleted = new TreeSet<>();
      String name = null, line;
      // Stays -1 until a correct PASS, then holds the snapshot size; messages the SMS thread
      // appends later get positions above it and are neither listed nor deleted in this session.
      int count = -1;
      while ((line = in.readLine()) != null)
      {
         // The appended space ensures two parts: "RETR 1" gives RETR and "1", while "STAT" gives
         // STAT and an empty argument.
         String[] words = (line + " ").split(" ", 2);
         String cmd = words[0].toUpperCase(), arg = words[1].trim(), reply = "+OK";
         int n = arg.matches("\\d+") ? Integer.parseInt(arg) : 0;
         // Numbers are 1-based and resolve only within the snapshot and when not marked deleted;
         // otherwise sms is null and DELE, LIST n or RETR get the error reply.
         Sms sms = n > 0 && n <= count && !deleted.contains(n) ? smsThread.getInbox().getMessage(n - 1) : null;
         if (cmd.equals("QUIT"))
         {
            // Going from the highest number down keeps lower positions valid: deleting 1 and 2
            // removes position 1, then position 0.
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
                  int octetsOfOne = size(smsThread.getInbox().getMessage(i - 1));
                  octets += octetsOfOne;
                  list += "\r\n" + i + " " + octetsOfOne;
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
         // Multi-line LIST and RETR replies end with a lone "."; in RETR, mail lines starting with
         // a dot are doubled so they cannot end the reply early.
         out.print(reply + "\r\n");
      }
   }
}
