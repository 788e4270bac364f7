/*
 * Accepts mail over SMTP and sends each message body as one SMS to every recipient's local part.
 * MAIL FROM must name the configured user before RCPT TO and DATA are accepted; the sender stays
 * set after DATA, so further messages can follow on the same connection.
 */
package smtpserver;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import util.SocketServer;

/**
 * Servidor SMTP: el cuerpo de un correo del usuario configurado sale como SMS a cada 'numero@...'.
 */
public class SmtpServer extends SocketServer
{
   private SMSSender smsSender;
   private String user;

   public SmtpServer(SMSSender sender, int port, String user) throws Exception
   {
      super(port);
      smsSender = sender;
      this.user = user;
   }

   static String localPart(String line)
   {
      // "MAIL FROM:<Sms@host>" yields "Sms": the text after the first colon, with brackets,
      // whitespace and everything from @ removed.
      return line.substring(line.indexOf(':') + 1).replaceAll("[<>\\s]|@.*", "");
   }

   @Override
   protected void serve(BufferedReader in, PrintStream out) throws Exception
   {
      out.print("220 SMTP listo\r\n");
      String from = null, line;
      List<String> numbers = new ArrayList<>();
      while ((line = in.readLine()) != null)
      {
         String cmd = line.toUpperCase(), reply = "250 OK";
         if (cmd.startsWith("MAIL FROM:"))
         {
            // The comparison ignores case; a refused sender leaves from null, so the RCPT and DATA
            // that follow get 503.
            from = localPart(line).equalsIgnoreCase(user) ? user : null;
            reply = from == null ? "550 Remitente no autorizado" : reply;
            numbers.clear();
         }
         else if (cmd.startsWith("RCPT TO:") && from != null)
            numbers.add(localPart(line));
         else if (cmd.equals("DATA") && !numbers.isEmpty())
         {
            out.print("354 Fin con <CRLF>.<CRLF>\r\n");
            StringBuilder mail = new StringBuilder("\n");
            // A leading dot is dropped from each body line, undoing the client's dot-stuffing.
            while (!(line = in.readLine()).equals("."))
               mail.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
            // Headers end at the first blank line, and the added newlines guarantee a second part,
            // so "Subject: hola", a blank line and "Señal ok" yield "Señal ok".
            String text = (mail + "\n\n").split("\n\n", 2)[1].trim();
            for (String number : numbers)
               smsSender.sendSms(number, text);
            numbers.clear();
         }
         else if (cmd.equals("RSET"))
         {
            from = null;
            numbers.clear();
         }
         else if (cmd.equals("QUIT"))
         {
            out.print("221 Adios\r\n");
            return;
         }
         else if (cmd.startsWith("RCPT") || cmd.equals("DATA"))
            reply = "503 Falta MAIL FROM o RCPT TO";
         else if (!cmd.startsWith("HELO") && !cmd.startsWith("EHLO") && !cmd.equals("NOOP"))
            reply = "500 Comando no reconocido";
         out.print(reply + "\r\n");
      }
   }
}
