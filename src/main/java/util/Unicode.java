/*
 * Converts text to and from uppercase hex with four digits per character, for example "é" to
 * "00E9" and back.
 */
package util;

public class Unicode 
{
   public static String toHexUnicode(String s)
   {
      String ret = "", ss;
      for(int i = 0;i < s.length();i++)
      {
         ss = Integer.toHexString(s.charAt(i));

         // Pads to four digits, so 'ñ' (0xF1) becomes "00F1".
         if (ss.length() < 4)
         {
            int l = 4 - ss.length();

            for(int j = 0;j < l;j++)
               ss = "0" + ss;
         }

         ret += ss.toUpperCase(); //UNICODE
      }

      return ret;
   }

   /**
    * Only '0'-'9' and uppercase 'A'-'F' are read; lowercase or other characters count as 0.
    */
   static int parseDigit(char c)
   {
      if(c >= '0' && c <= '9') return c - '0';
      else if(c >= 'A' && c <= 'F') return c - 'A' + 10;

      return 0;
   }


   public static String fromHexUnicode(String s)
   {
      String ret = "";
      int eval;

      // Reads full groups of four, dropping one to three trailing digits; "00E9" gives 14*16+9 =
      // 233, 'é'.
      for(int index = 0;s.length() - index >= 4;index+=4)
      {
         eval =
         +16*16*16*parseDigit( s.charAt(index) )
         +16*16*parseDigit( s.charAt(index + 1) )
         +16*parseDigit( s.charAt(index + 2) )
         +parseDigit( s.charAt(index + 3) )
         ;

         ret += (char)eval;
      }

      return ret;
   }
}
