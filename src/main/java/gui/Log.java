package gui;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Registro de la aplicación: va a la salida estándar y, si existe, a la ventana principal.
 */
public class Log
{
   static JTextArea area;

   public static void println(String s)
   {
      System.out.println(s);
      if (area != null)
         SwingUtilities.invokeLater(() -> area.append(s + "\n"));
   }

   /** Marca en el registro que el inicio falló. */
   public static void fatalError()
   {
      println("*** Error fatal: la aplicaci\u00f3n no pudo iniciar. ***");
   }
}
