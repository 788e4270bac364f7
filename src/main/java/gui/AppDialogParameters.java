/*
 * Builds one information dialog from the static SmsData fields, so it shows the serial port and
 * whatever the module queries last stored there.
 */
package gui;

import javax.swing.JOptionPane;

import sms.SmsData;

/**
 * Diálogo con los datos que la tarjeta G24 informó.
 */
public class AppDialogParameters
{
   public static void showParametersDialog()
   {
      JOptionPane.showMessageDialog(null, "Puerto serie: " + SmsData.comPort + "\nOperador: "
         + SmsData.serviceProvider + "\nNivel de se\u00f1al: " + SmsData.signalLevel
         + "\nRegistro en la red: " + SmsData.networkInfo, "Par\u00e1metros del m\u00f3dulo",
         JOptionPane.INFORMATION_MESSAGE);
   }
}
