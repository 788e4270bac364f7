/*
 * Polls the module in a loop: first sends every queued outgoing SMS, then moves messages found on
 * the card into the inbox queue and its file, then sleeps one second. Servers queue sends through
 * sendSms and read the inbox through getInbox; stopThread ends the loop and closes the port.
 */
package sms;

import gui.Log;

import java.io.File;

import smtpserver.SMSSender;

import util.MessageQueue;

/**
 * Hilo de SMS: envía los de la cola de salida y guarda en la bandeja de entrada los recibidos.
 */
public class SmsThread implements Runnable, SMSSender
{
   public static String inboxFile = "inbox.dat";

   private G24 g24;
   private MessageQueue<Sms> outbox = new MessageQueue<>();
   private MessageQueue<Sms> inbox = new MessageQueue<>();
   private volatile boolean running;
   private Thread thread;

   public SmsThread(G24 g24)
   {
      this.g24 = g24;
   }

   public void startThread() throws Exception
   {
      // Restores messages received in earlier runs before polling adds new ones.
      if (new File(inboxFile).exists())
      {
         inbox.loadQueueFromFile(inboxFile);
      }
      running = true;
      thread = new Thread(this);
      thread.start();
   }

   /** Detiene el hilo y cierra el puerto serie. */
   public void stopThread()
   {
      running = false;
      // The interrupt cuts a sleep short, and with running false the loop then ends; close waits
      // for any command in progress, since G24's methods are synchronized.
      thread.interrupt();
      g24.close();
   }

   @Override
   public void sendSms(String number, String text)
   {
      outbox.pushMessage(new Sms(number, text));
   }

   public MessageQueue<Sms> getInbox()
   {
      return inbox;
   }

   public void saveInbox() throws Exception
   {
      inbox.saveQueueToFile(inboxFile);
   }

   @Override
   public void run()
   {
      while (running)
      {
         Sms sms;
         while ((sms = outbox.popMessage()) != null)
         {
            try
            {
               g24.sendSms(sms.number, sms.text);
               Log.println("SMS enviado a " + sms.number);
            }
            catch (Exception e)
            {
               // The failed message is only logged; it is not queued again.
               Log.println("No se pudo enviar el SMS a " + sms.number + ": " + e.getMessage());
            }
         }
         try
         {
            for (Sms in : g24.readSms())
            {
               inbox.pushMessage(in);
               // Saving before deleting from the card means a failure between the two leaves the
               // message on the card rather than losing it.
               saveInbox();
               g24.deleteSms(in.index);
               Log.println("SMS recibido de " + in.number);
            }
         }
         catch (Exception e)
         {
            Log.println("Error al leer SMS: " + e.getMessage());
         }
         try
         {
            Thread.sleep(1000);
         }
         catch (InterruptedException e)
         {
            break;
         }
      }
   }
}
