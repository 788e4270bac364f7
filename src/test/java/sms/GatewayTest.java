/*
 * Tests the gateway end to end against a Python process that plays the module on a serial device
 * path. start launches it with an operator name, signal level, registration status and one stored
 * message, then opens G24 and starts the SMS thread; each test drives one server over localhost
 * and checks the lines the process prints. Each test uses its own TCP port and a fresh inbox file.
 */
package sms;

import static org.junit.Assert.*;

import java.io.*;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import popserver.PopServer;
import smtpserver.SmtpServer;
import solravo.WebServer;

public class GatewayTest
{
   static final String PORT = "/tmp/ttyG24test";

   Process stub;
   BufferedReader stubOut;
   G24 g24;
   SmsThread smsThread;

   void start(G24.Encoding encoding) throws Exception
   {
      // Makes the RXTX library accept this path as a serial port.
      System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
      stub = new ProcessBuilder("python3", "stubs/g24.py", PORT, "Claro Per\u00fa", "17", "5", "+5491111:Hola Jos\u00e9").start();
      stubOut = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
      // Waits for the process's first output line before opening the port.
      stubOut.readLine();
      g24 = new G24(new SmsData(PORT), encoding, "");
      g24.init(true);
      SmsThread.inboxFile = "target/test-inbox.dat";
      // Deleting the file keeps inbox messages from earlier runs out of the test.
      new File(SmsThread.inboxFile).delete();
      smsThread = new SmsThread(g24);
      smsThread.startThread();
   }

   @After
   public void stop() throws Exception
   {
      smsThread.stopThread();
      stub.destroy();
   }

   String moduleLine(String prefix) throws Exception
   {
      String line;
      while (!(line = stubOut.readLine()).startsWith(prefix));
      return line;
   }

   static String talk(int port, String request) throws Exception
   {
      try (Socket s = new Socket("localhost", port))
      {
         s.getOutputStream().write(request.getBytes("UTF-8"));
         // Reads until the server closes the connection, which happens after QUIT or after the
         // HTTP reply.
         return new String(s.getInputStream().readAllBytes(), "UTF-8");
      }
   }

   @Test(timeout = 30000)
   public void moduleIsSetUpAndReadIntoSmsData() throws Exception
   {
      start(G24.Encoding.UCS2);
      assertEquals("<- ATE0", moduleLine("<- "));
      assertEquals("<- AT+CMGF=1", moduleLine("<- "));
      assertEquals("<- AT+CSCS=\"UCS2\"", moduleLine("<- "));
      assertEquals("Claro Per\u00fa", SmsData.serviceProvider);
      assertEquals("17", SmsData.signalLevel);
      assertEquals("Registrado (roaming)", SmsData.networkInfo);
   }

   @Test(timeout = 30000)
   public void mailFromTheUserGoesOutAsOneSmsPerRecipient() throws Exception
   {
      start(G24.Encoding.UTF8);
      int port = 25251;
      new SmtpServer(smsThread, port, "sms").startThread();
      String refused = talk(port, "HELO x\r\nMAIL FROM:<otro@x>\r\nRCPT TO:<999@x>\r\nDATA\r\nQUIT\r\n");
      // The foreign sender gets 550, and the RCPT and DATA after it get 503.
      assertTrue(refused.contains("550") && refused.contains("503"));
      talk(port, "EHLO x\r\nMAIL FROM:<sms@x>\r\nRCPT TO:<111@x>\r\nRCPT TO:<222@x>\r\nDATA\r\n"
         + "Subject: hola\r\n\r\nSe\u00f1al ok\r\n.\r\nQUIT\r\n");
      assertEquals("SMS a 111: Se\u00f1al ok", moduleLine("SMS a"));
      assertEquals("SMS a 222: Se\u00f1al ok", moduleLine("SMS a"));
   }

   @Test(timeout = 30000)
   public void httpPostWithNumberAndTextGoesOutAsSms() throws Exception
   {
      start(G24.Encoding.UCS2);
      int port = 25252;
      new WebServer(smsThread, port).startThread();
      String post = "POST / HTTP/1.0\r\nContent-Length: ";
      assertTrue(talk(port, post + "10\r\n\r\nnumero=333").startsWith("HTTP/1.0 400"));
      // 43 is the body length: 17 for the numero field, 1 for "&" and 25 for the texto field; the
      // earlier body of 10 lacks texto, hence 400.
      assertTrue(talk(port, post + "43\r\n\r\nnumero=%2B5491133&texto=Caf%C3%A9+%E2%82%AC").startsWith("HTTP/1.0 200"));
      assertEquals("SMS a +5491133: Caf\u00e9 \u20ac", moduleLine("SMS a"));
   }

   @Test(timeout = 30000)
   public void receivedSmsAreServedByPop3AndDeletedAtQuit() throws Exception
   {
      start(G24.Encoding.UCS2);
      stub.getOutputStream().write("+5491122:Chau\n".getBytes());
      stub.getOutputStream().flush();
      // Waiting for the deletion at index 2 means the new message was read and saved, so the inbox
      // holds two.
      moduleLine("<- AT+CMGD=2");
      int port = 25253;
      new PopServer(smsThread, port, "sms", "clave").startThread();
      assertTrue(talk(port, "USER sms\r\nPASS mala\r\nSTAT\r\nQUIT\r\n").contains("-ERR"));
      String session = talk(port, "USER sms\r\nPASS clave\r\nLIST\r\nRETR 1\r\nRETR 2\r\nDELE 1\r\nDELE 2\r\nQUIT\r\n");
      assertTrue(session.contains("+OK 2 mensajes\r\n1 "));
      assertTrue(session.contains("From: +5491111\r\n") && session.contains("\r\n\r\nHola Jos\u00e9\r\n.\r\n"));
      assertTrue(session.contains("From: +5491122\r\n") && session.contains("\r\n\r\nChau\r\n.\r\n"));
      // Both DELE marks are applied at QUIT, emptying the inbox.
      assertEquals(0, smsThread.getInbox().getNumMessages());
   }
}
