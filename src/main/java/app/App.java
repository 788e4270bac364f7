package app;

/**
 * Datos generales de la aplicación.
 */
public class App
{
   /** Modo de la aplicación; Main lo muestra al iniciar. */
   public static boolean modeQ = false;
}
