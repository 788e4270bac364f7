package sms;

/**
 * Datos de la tarjeta G24; estáticos, como el puerto de WebServer, para el diálogo de parámetros.
 */
public class SmsData
{
   public static String comPort, serviceProvider = "", signalLevel = "", networkInfo = "";

   public SmsData(String port)
   {
      comPort = port;
   }
}
