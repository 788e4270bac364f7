/*
 * Holds settings in one static Properties loaded from beltanix.properties in the working
 * directory; each getter falls back to its default when the key is absent.
 */
package prefs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import sms.G24;

/**
 * Preferencias del directorio de trabajo; lo que falta toma el valor por omisión.
 */
public class FilePrefs
{
   static final String FILE_NAME = "beltanix.properties";

   static Properties props = new Properties();

   public static void loadProps()
   {
      // A missing or unreadable file is ignored, leaving every setting at its default.
      try (FileInputStream in = new FileInputStream(FILE_NAME))
      {
         props.load(in);
      }
      catch (Exception e) {}
   }

   public static void saveProps() throws Exception
   {
      try (FileOutputStream out = new FileOutputStream(FILE_NAME))
      {
         // Writes every property currently held, both loaded ones and ones set since, replacing
         // the file.
         props.store(out, null);
      }
   }

   static int getInt(String key, int def)
   {
      // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
      return Integer.parseInt(props.getProperty(key, "" + def));
   }

   public static String getComPort() { return props.getProperty("comPort", "/dev/ttyUSB0"); }
   public static void setComPort(String port) { props.setProperty("comPort", port); }
   /**
    * valueOf needs the exact constant name UTF8 or UCS2; any other text throws
    * IllegalArgumentException.
    */
   public static G24.Encoding getG24Encoding() { return G24.Encoding.valueOf(props.getProperty("g24Encoding", "UCS2")); }
   public static String getGsmLicense() { return props.getProperty("gsmLicense", ""); }
   public static int getSmtpPort() { return getInt("smtpPort", 25); }
   public static String getSmtpUser() { return props.getProperty("smtpUser", "sms"); }
   public static int getPopPort() { return getInt("popPort", 110); }
   public static String getPopUser() { return props.getProperty("popUser", "sms"); }
   public static String getPopPass() { return props.getProperty("popPass", "sms"); }
   public static int getWebPort() { return getInt("webPort", 8080); }
}
