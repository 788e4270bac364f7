/*
 * Checks the hex helpers, MessageQueue indexing, removal and file round trip, and how
 * Main.isDebugMode reads its arguments.
 */
package util;

import static org.junit.Assert.*;

import org.junit.Test;

import beltanix.Main;

public class UtilTest
{
   @Test
   public void hexEncodingsRoundTrip()
   {
      // Per these cases the UTF8 helper writes two hex digits per character and the Unicode helper
      // four.
      assertEquals("41E10A", UTF8.toHexUTF8("A\u00e1\n"));
      assertEquals("A\u00e1\n", UTF8.fromHexUTF8("41E10A"));
      assertEquals("004100E120AC", Unicode.toHexUnicode("A\u00e1\u20ac"));
      assertEquals("A\u00e1\u20ac", Unicode.fromHexUnicode("004100E120AC"));
   }

   @Test
   public void queueKeepsOrderRemovesAndSurvivesFile() throws Exception
   {
      MessageQueue<String> q = new MessageQueue<>();
      q.pushMessage("a");
      q.pushMessage("b");
      q.pushMessage("c");
      // Removing position 1 drops "b", so "c" moves to position 1 and position 2 reads as null.
      q.removeMessage(1);
      assertEquals("c", q.getMessage(1));
      assertNull(q.getMessage(2));
      String file = "target/test-queue.dat";
      q.saveQueueToFile(file);
      MessageQueue<String> loaded = new MessageQueue<>();
      loaded.loadQueueFromFile(file);
      assertEquals("a", loaded.popMessage());
      assertEquals("c", loaded.popMessage());
      assertNull(loaded.popMessage());
   }

   @Test
   public void debugModeIsTheFirstArgument()
   {
      assertTrue(Main.isDebugMode(new String[] { "DEBUG" }));
      assertFalse(Main.isDebugMode(new String[] { "x", "debug" }));
      // The test expects true for "DEBUG" as first argument, false for "debug" as second, and
      // false rather than an exception for null.
      assertFalse(Main.isDebugMode(null));
   }
}
