/*
 * Talks to the module over a serial port with text-mode SMS AT commands, hex-encoding numbers and
 * texts in the chosen character set. Every public method except the constructor is synchronized,
 * so commands from different threads never interleave; each goes through command, which sends one
 * line and reads until an expected marker. init with openPort true must come first, as it opens
 * the streams the others use, and query results are stored in the static SmsData fields.
 */
package sms;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tarjeta G24 en el puerto serie: comandos AT de SMS en modo texto (3GPP 27.005/27.007).
 */
public class G24
{
   /** Juego de caracteres de la tarjeta para números y textos. */
   public enum Encoding
   {
      UTF8, UCS2;

      String encode(String s) { return this == UTF8 ? util.UTF8.toHexUTF8(s) : util.Unicode.toHexUnicode(s); }
      String decode(String s) { return this == UTF8 ? util.UTF8.fromHexUTF8(s) : util.Unicode.fromHexUnicode(s); }
   }

   static final String[] REGISTRATION = { "No registrado", "Registrado (red local)", "Buscando red",
      "Registro denegado", "Desconocido", "Registrado (roaming)" };

   private Encoding encoding;
   private String license;
   private SerialPort port;
   private InputStream in;
   private OutputStream out;

   public G24(SmsData data, Encoding encoding, String license)
   {
      this.encoding = encoding;
      this.license = license;
   }

   /** Con 'openPort' abre antes el puerto de SmsData y después lee sus datos. */
   public synchronized void init(boolean openPort) throws Exception
   {
      if (openPort)
      {
         port = (SerialPort)CommPortIdentifier.getPortIdentifier(SmsData.comPort).open("beltanix", 2000);
         port.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
         in = port.getInputStream();
         out = port.getOutputStream();
      }
      // Echo off keeps the command text out of replies, CMGF=1 selects text mode, and CSCS sends
      // the enum name as the character set used for hex numbers and texts.
      command("ATE0\r", "OK");
      command("AT+CMGF=1\r", "OK");
      command("AT+CSCS=\"" + encoding + "\"\r", "OK");
      if (openPort)
      {
         getServiceProvider();
         getSignalLevel();
         getNetworkInfo();
      }
   }

   public synchronized void getServiceProvider() throws Exception
   {
      String op = find(command("AT+COPS?\r", "OK"), "\\+COPS: \\d+,\\d+,\"([0-9A-F]*)\"");
      SmsData.serviceProvider = op == null ? "Sin operador" : encoding.decode(op);
   }

   public synchronized void getSignalLevel() throws Exception
   {
      SmsData.signalLevel = find(command("AT+CSQ\r", "OK"), "\\+CSQ: (\\d+)");
   }

   public synchronized void getNetworkInfo() throws Exception
   {
      // The status digit indexes REGISTRATION, so 5 gives "Registrado (roaming)"; a reply without
      // a +CREG line makes parseInt(null) throw.
      SmsData.networkInfo = REGISTRATION[Integer.parseInt(find(command("AT+CREG?\r", "OK"), "\\+CREG: \\d+,(\\d)"))];
   }

   public synchronized void sendSms(String number, String text) throws Exception
   {
      // The module prompts with "> " after the destination; the text follows, ended by Ctrl-Z
      // (0x1A), and OK confirms the send.
      command("AT+CMGS=\"" + encoding.encode(number) + "\"\r", "> ");
      command(encoding.encode(text) + "\u001a", "OK");
   }

   public synchronized List<Sms> readSms() throws Exception
   {
      List<Sms> list = new ArrayList<>();
      // Group 1 is the storage index, group 2 the first all-hex quoted field, which is the sender
      // because status words hold letters outside 0-9A-F, and group 3 the hex text on the next
      // line.
      Matcher m = Pattern.compile("\\+CMGL: (\\d+),[^\r]*?,\"([0-9A-F]*)\"[^\r]*\r\n([0-9A-F]*)")
         .matcher(command("AT+CMGL=\"ALL\"\r", "OK"));
      while (m.find())
      {
         Sms sms = new Sms(encoding.decode(m.group(2)), encoding.decode(m.group(3)));
         sms.index = Integer.parseInt(m.group(1));
         list.add(sms);
      }
      return list;
   }

   public synchronized void deleteSms(int index) throws Exception
   {
      command("AT+CMGD=" + index + "\r", "OK");
   }

   public synchronized void close()
   {
      if (port != null)
         port.close();
   }

   static String find(String answer, String regex)
   {
      Matcher m = Pattern.compile(regex).matcher(answer);
      return m.find() ? m.group(1) : null;
   }

   /** Envía 'cmd' y lee hasta 'end'; falla con ERROR o tras 10 s sin respuesta. */
   private String command(String cmd, String end) throws Exception
   {
      // Drops bytes left from earlier traffic so they are not read as part of this reply.
      in.skip(in.available());
      out.write(cmd.getBytes("ISO-8859-1"));
      StringBuilder answer = new StringBuilder();
      for (long limit = System.currentTimeMillis() + 10000; answer.indexOf(end) < 0; )
      {
         // ERROR is tested before the deadline so a module error is reported as such; while
         // waiting, input is polled every 20 ms for up to 10 s after sending.
         if (answer.indexOf("ERROR") >= 0 || System.currentTimeMillis() > limit)
            throw new Exception("La tarjeta G24 " + (answer.indexOf("ERROR") >= 0 ? "respondi\u00f3 ERROR al"
               : "no responde al") + " comando " + cmd.trim());
         if (in.available() > 0)
            answer.append((char)in.read());
         else
            Thread.sleep(20);
      }
      return answer.toString();
   }
}
