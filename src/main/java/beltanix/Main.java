/*
 * Starts the gateway: it stops early when another copy holds the instance lock, reads an optional
 * "debug" argument, loads preferences, shows the main window, then opens the configured serial
 * port through SmsData and G24 and starts an SmsThread. Unless in debug mode, SMTP, POP3 and HTTP
 * servers are then started on their configured ports, all sharing that one SmsThread. Any failure
 * during this startup is logged, shown in an error dialog with a numeric code, and ends in
 * Log.fatalError. The static g24 kept here is reused later by checkModule and checkModuleNetInfo,
 * so those need main to have built it first.
 */
package beltanix;

import app.App;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import gui.AppDialogParameters;
import gui.Log;
import gui.MainFrame;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import popserver.PopServer;

import prefs.FilePrefs;

import sms.G24;
import sms.SmsData;
import sms.SmsThread;

import smtpserver.SmtpServer;

import solravo.WebServer;

import util.ApplicationInstance;

/**
 * Clase principal.
 *
 */
public class Main 
{
   /**
    * Built by createMainFrame before the modem setup, so the SmsThread can be handed to it with
    * setSmsThread.
    */
   static MainFrame mainFrame;

   /** Modo prueba del puerto com (sin servidores SMTP/POP3) */
   public static boolean debugMode = false;

   /** Bandera de paso por primera vez en el programa */
   public static boolean appStartUp = true;
   
   /** Objeto tarjeta G24 */
   private static G24 g24;

   public static void main(String args[])
   {
      // If the system look and feel cannot be set, the error is ignored and Swing keeps its
      // default.
      try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
      catch (Exception exUIManager) {}

      // Checked before preferences are loaded or any port is opened, so a second copy touches no
      // device.
      if (!ApplicationInstance.isFirstInstance()) 
      {
         String s = "Se detecta otra instancia de esta aplicaci\u00f3n en ejecuci\u00f3n.\n\n" + "Para abrirla presione en el \u00edcono\n" + "respectivo, desde la barra de tareas\n" + "o en el \u00e1rea de notificaci\u00f3n del sistema.\n";
         s += "\n" + "ErrorCode: " + Integer.toString(9);

         MsgErr(s);
         return;
      }

      // The result is not used here; the call matters because it sets the static debugMode flag.
      isDebugMode(args);

      // Must run before the steps below, since the COM port, encoding, license and server ports
      // all come from FilePrefs.
      FilePrefs.loadProps();

      createMainFrame();

      try //SMS INIT
      {
         System.out.println("_ini:|modeQ:" + App.modeQ + "|\n");
         Log.println("Inicializando...");

         // Serial port failures raised from here or from G24 land in the port-specific catch
         // blocks below.
         SmsData data = new SmsData(FilePrefs.getComPort());
         g24 = new G24(data, FilePrefs.getG24Encoding(), FilePrefs.getGsmLicense() );

         System.out.println("#sms:|enc:" + FilePrefs.getG24Encoding() + "|");

         // G24.init realiza acciones con la tarjeta G24.
         g24.init(true);

         // The same thread object is passed to every server, so all of them share one path to the
         // modem.
         SmsThread smsThread = new SmsThread(g24);
         smsThread.startThread();
         mainFrame.setSmsThread(smsThread);

         // Debug mode stops after the modem setup, leaving the SMTP, POP3 and HTTP ports unbound.
         if (debugMode)
         {
            Log.println("DEBUG mode test-1...");
         }
         else
         {
            //SMTP
            System.out.println("#smtpServer:|port:" + FilePrefs.getSmtpPort() + "|user:" + FilePrefs.getSmtpUser() + "|");
            
            SmtpServer s = new SmtpServer(smsThread, FilePrefs.getSmtpPort(), FilePrefs.getSmtpUser());
            s.startThread();
            Log.println("Escuchando SMTP...");

            /*POP3*/
            System.out.println("#popServer:|port:" + FilePrefs.getPopPort() + "|user:" + FilePrefs.getPopUser() 
               + "|pass:****|");
            
            PopServer p = new PopServer(smsThread, FilePrefs.getPopPort(), FilePrefs.getPopUser(), FilePrefs.getPopPass());
            p.startThread();
            Log.println("Escuchando POP3...");

            /*HTTP*/
            System.out.println("#webServer:|port:" + FilePrefs.getWebPort() + "|");

            WebServer w = new WebServer(smsThread, FilePrefs.getWebPort());
            w.startThread();
            Log.println("Escuchando HTTP...");
         }
      }
      catch(UnsatisfiedLinkError unsatisfiedLinkErrorException)
      {
         String s = unsatisfiedLinkErrorException.getMessage();
         s += "\n" + "No se pudo encontrar el archivo especificado." + "\n" + "Este producto no est\u00e1 instalado correctamente.\n";
         s += "\n" + "ErrorCode: " + Integer.toString(18);
         System.out.println("_e.main.usle:|" + s + "|");
         Log.println(s);
         MsgErr(s); 
         Log.fatalError();
      }
      catch(NoSuchPortException noSuchPortException)
      {
         String s_port = FilePrefs.getComPort();
         String s = "No se puede abrir el puerto serie configurado (" + s_port + ").\n\n" + "Verificar las conexiones del puerto en la PC\n" + "y en el puerto del equipo.\n" + "Desde Configuraci\u00f3n/Preferencias\n" + "verificar el puerto seleccionado.\n";

            if(debugMode)
               s += "\n" + "Modo DEBUG: Cable USB desconectado" + "\n" + "o puerto incorrecto.\n";
              
            s += "\n" + "ErrorCode: " + Integer.toString(11);
              
            System.out.println("_e.main.nspe:|" + s + "|");
            Log.println(s);
            MsgErr(s); 
            Log.fatalError();
      }
      catch(PortInUseException portInUseException)
      {
         String s_port = FilePrefs.getComPort();
         String s = "No se puede abrir el puerto serie especificado (" + s_port + ").\n\n" + "El puerto ya est\u00e1 en uso o abierto por otra app.\n" + "cerrarlo e intentar nuevamente, o desde la opci\u00f3n\n" + "Configuraci\u00f3n/Preferencias seleccionar otro puerto.\n";
            s += "\n" + "ErrorCode: " + Integer.toString(13);
            System.out.println("_e.main.piue:|" + s + "|");
            Log.println(s);
            MsgErr(s);
            Log.fatalError();
      }
      catch(UnsupportedCommOperationException ucoe)
      {
         String s_port = FilePrefs.getComPort();
         String s = "No se puede abrir el puerto serie especificado (" + s_port + ").\n\n" + "Desde Configuraci\u00f3n/Preferencias seleccionar otro puerto.\n";
            s += "\n" + "ErrorCode: " + Integer.toString(15);
            System.out.println("_e.main.ucoe:|" + s + "|");
            Log.println(s);
            MsgErr(s);
            Log.fatalError();
      }
      catch(Exception e)
      {
         // getMessage may return null, in which case string concatenation turns it into the text
         // "null".
         String s = e.getMessage();

         if (debugMode)
            s += "\n" + "\nModo DEBUG:\n" + "No se detecta actividad en el puerto seleccionado\n" + "o tarjeta SIM no detectada\n" + "o no registrada en la red\n" + "o antena desconectada." + "\n\n";

         System.out.println("_e.smtp.excp:|" + s + "|");
         Log.println(s);

         // The dialog appears only while appStartUp is true, and this block clears it so the
         // dialog is not shown again.
         if (appStartUp)
         {
            appStartUp = false;
            MsgErr(s);
         }

         Log.fatalError();
      }
   } //main

   /**
    * Only the first argument is compared, ignoring case: {"DEBUG", "x"} gives true, while null, an
    * empty array or {"x", "debug"} give false.
    */
   public static boolean isDebugMode(String args[])
   {
      debugMode = false;

      if(args != null)
      if(args.length > 0)
      {
         if(args[0].compareToIgnoreCase("debug") == 0)
            debugMode = true;
      }

      return debugMode;
   }

   /**
    * Any exception from the G24 queries propagates to the caller before the parameters dialog
    * opens.
    */
   public static void checkModule() throws Exception
   {
      System.out.println("_checkModule:|start|");

      g24.init(false);

      g24.getServiceProvider();

      g24.getSignalLevel();

      g24.getNetworkInfo();

      System.out.println("_checkModule:|end|");
      AppDialogParameters.showParametersDialog();
   }

   /**
    * Refreshes only the network information, skipping re-initialisation and the provider and
    * signal queries done by checkModule.
    */
   public static void checkModuleNetInfo() throws Exception
   {
      g24.getNetworkInfo();
      System.out.println("_checkModuleNetInfo_");
      AppDialogParameters.showParametersDialog();
   }

   /**
    * Crear formulario principal.
    */
   private static void createMainFrame()
   {
      mainFrame = new MainFrame(null);
      // A null argument centres the window on the screen.
      mainFrame.setLocationRelativeTo(null);
      mainFrame.setVisible(true);
   }

   /**
    * Mensaje con mi propia forma de errores.
    */
   public static void MsgErr(String err)
   {
      // A null parent centres the dialog on the screen; every startup error in main goes through
      // here.
      JOptionPane.showMessageDialog(null, err, "NexoDTS", JOptionPane.ERROR_MESSAGE);
   }
}
