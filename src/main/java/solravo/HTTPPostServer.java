/*
 * Handles one HTTP connection on its own thread: reads the request line and headers, then a form
 * body of Content-Length characters, and queues one SMS from its numero and texto fields. It
 * answers 200, or 400 when the request is not a POST or a field is missing, with an empty body,
 * and closes the socket when done.
 */
package solravo;

import gui.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;

import smtpserver.SMSSender;

/**
 * Atiende un pedido HTTP: un POST con los campos 'numero' y 'texto' envía un SMS.
 */
public class HTTPPostServer extends Thread
{
   private Socket socket;
   private SMSSender smsSender;

   public HTTPPostServer(Socket socket, SMSSender sender)
   {
      this.socket = socket;
      smsSender = sender;
   }

   @Override
   public void run()
   {
      try (Socket s = socket)
      {
         BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
         String request = in.readLine(), line, number = null, text = null;
         int length = 0;
         while ((line = in.readLine()) != null && !line.isEmpty())
            if (line.toLowerCase().startsWith("content-length:"))
               length = Integer.parseInt(line.substring(15).trim());
         StringBuilder body = new StringBuilder();
         // Stops at Content-Length characters or at end of stream; with no such header the length
         // stays 0 and the body is empty.
         for (int c; body.length() < length && (c = in.read()) >= 0; )
            body.append((char)c);
         for (String field : body.toString().split("&"))
         {
            // Values are URL-decoded, so "%2B" becomes "+" and "+" becomes a space; a repeated
            // field name keeps the last value.
            String value = URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8");
            number = field.startsWith("numero=") ? value : number;
            text = field.startsWith("texto=") ? value : text;
         }
         String status = "400 Bad Request";
         if (request.startsWith("POST ") && number != null && text != null)
         {
            smsSender.sendSms(number, text);
            status = "200 OK";
         }
         s.getOutputStream().write(("HTTP/1.0 " + status + "\r\nContent-Length: 0\r\n\r\n").getBytes());
      }
      catch (Exception e)
      {
         Log.println("e.http:|" + e.getMessage() + "|");
      }
   }
}
