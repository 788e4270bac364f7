package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Lista de mensajes para procesamiento Thread-safe.
 */
public class MessageQueue<T>
{
   /**
    * The object is used only as a monitor. Most methods lock this and then mutex, always in that
    * order; load and save lock only mutex.
    */
   Mutex mutex = new Mutex();

   Vector<T> mensajes = new Vector();

   public MessageQueue()
   {
   }


   public void loadQueueFromFile(String fileName) throws Exception
   {
      synchronized(mutex)
      {

         try (FileInputStream in = new FileInputStream(fileName);
            ObjectInputStream ois = new ObjectInputStream(in))
         {
            // This replaces the whole list, so messages pushed before loading are dropped.
            mensajes = (Vector)ois.readObject();
         }
      }
   }

   /**
    * Guardar mensajes en un archivo referenciado por 'fileName'
    */
   public void saveQueueToFile(String fileName) throws Exception
   {
      synchronized(mutex)
      {

         try (FileOutputStream out = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(out))
         {
            oos.writeObject(mensajes);
         }
      }
   }

   /**
    * Obtener cantidad de mensajes de la cola.
    */
   public synchronized int getNumMessages()
   {
      synchronized(mutex)
      {
         return mensajes.size();
      }
   }

   /**
    * Agregar un mensaje al final de la cola.
    */
   public synchronized void pushMessage(T element)
   {
      synchronized(mutex)
      {
         mensajes.add(element);
      }
   }

   /**
    * Obtener el elemento indicado por 'index' sin quitarlo de la 
    * cola.
    */
   public synchronized T getMessage(int index)
   {
      synchronized(mutex)
      {
         // An index at or past the end gives null, while a negative index throws.
         if (mensajes.size() <= index)
         {
            return null;
         }
         else
         {
            return mensajes.elementAt(index);
         }
      }
   }

   /**
    * Quitar un mensaje de la cola.
    */
   public synchronized void removeMessage(int num)
   {
      synchronized(mutex)
      {
         // An out-of-range num throws, and later messages shift down by one.
         mensajes.remove(num);
      }
   }

   /**
    * Obtener el primer elemento de la cola venciendo en 
    * antigüedad y quitarlo de la cola.
    */
   public synchronized T popMessage()
   {
      synchronized(mutex)
      {
         if (mensajes.size() == 0)
         {
            return null;
         }
         else
         {
            // This is FIFO, taking the oldest first. A null on empty cannot be told apart from a
            // stored null element.
            return mensajes.remove(0);
         }
      }
   }
}
