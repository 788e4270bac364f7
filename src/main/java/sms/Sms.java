package sms;

import java.io.Serializable;
import java.util.Date;

/**
 * Un SMS; 'index' es su posición en la tarjeta.
 */
public class Sms implements Serializable
{
   public final String number, text;
   public final Date date = new Date();
   transient int index;

   public Sms(String number, String text)
   {
      this.number = number;
      this.text = text;
   }
}
