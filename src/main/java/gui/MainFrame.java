/*
 * Builds the main window: a read-only log area and menus whose items check the module or change
 * the saved serial port. Constructing it hooks the text area into Log, so log lines from then on
 * also appear on screen.
 */
package gui;

import beltanix.Main;

import java.awt.GraphicsConfiguration;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import prefs.FilePrefs;

import sms.SmsData;
import sms.SmsThread;

/**
 * Ventana principal: menús y registro.
 */
public class MainFrame extends JFrame
{
   public MainFrame(GraphicsConfiguration gc)
   {
      super("NexoDTS", gc);
      Log.area = new JTextArea(20, 60);
      Log.area.setEditable(false);
      add(new JScrollPane(Log.area));
      JMenuBar bar = new JMenuBar();
      JMenu menu = bar.add(new JMenu("M\u00f3dulo"));
      addItem(menu, "Verificar m\u00f3dulo", () -> { Main.checkModule(); return null; });
      addItem(menu, "Informaci\u00f3n de red", () -> { Main.checkModuleNetInfo(); return null; });
      addItem(bar.add(new JMenu("Configuraci\u00f3n")), "Preferencias", () -> { choosePort(); return null; });
      setJMenuBar(bar);
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      pack();
   }

   /** Al terminar el programa se detiene el hilo de SMS, que cierra el puerto serie. */
   public void setSmsThread(SmsThread smsThread)
   {
      // The hook runs on normal JVM exit, including the EXIT_ON_CLOSE set in the constructor, so
      // closing the window stops the SMS thread and closes the serial port.
      Runtime.getRuntime().addShutdownHook(new Thread(smsThread::stopThread));
   }

   private void addItem(JMenu menu, String text, Callable<?> action)
   {
      // An Exception from the action is caught here, logged with the item's text as prefix and
      // handed to Main.MsgErr, so it does not reach the Swing event thread.
      menu.add(new JMenuItem(text)).addActionListener(e ->
      {
         try
         {
            action.call();
         }
         catch (Exception ex)
         {
            Log.println(text + ": " + ex.getMessage());
            Main.MsgErr(ex.getMessage());
         }
      });
   }

   /** El puerto elegido se guarda y se usa al próximo inicio. */
   private void choosePort() throws Exception
   {
      String port = JOptionPane.showInputDialog(this, "Puerto serie en uso: " + SmsData.comPort
         + "\nNuevo puerto (se usa al pr\u00f3ximo inicio):", FilePrefs.getComPort());
      // Cancel returns null and blank input is ignored; SmsData.comPort is left unchanged, so the
      // open port stays in use until restart.
      if (port != null && !port.isBlank())
      {
         FilePrefs.setComPort(port.trim());
         FilePrefs.saveProps();
      }
   }
}
