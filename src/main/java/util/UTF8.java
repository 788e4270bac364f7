/*
 * Converts text to and from uppercase hex, two digits per character, for example "A\n" to "410A"
 * and back.
 */
package util;

public class UTF8 
{

   public static String toHexUTF8(String s)
   {
      String ret = "", ss;
      for(int i = 0;i < s.length();i++)
      {
         ss = Integer.toHexString(s.charAt(i));

         // Codes below 16 get a leading zero, so '\n' (0xA) becomes "0A"; codes above 0xFF stay
         // longer than two digits.
         if (ss.length() < 2)
         {
            int l = 2 - ss.length();

            for(int j = 0;j < l;j++)
               ss = "0" + ss;
         }

         ret += ss.toUpperCase(); //ASCII
      }

      return ret;
   }

   static int parseDigit(char c)
   {
      if(c >= '0' && c <= '9') return c - '0';
      else if(c >= 'A' && c <= 'F') return c - 'A' + 10;

      return 0;
   }

   public static String fromHexUTF8(String s)
   {
      String ret = "";
      int eval;

      // Reads full pairs only, so a trailing odd digit is dropped; "4A" gives 4*16+10 = 74, 'J'.
      for(int index = 0;s.length() - index >= 2;index+=2)
      {
         eval =
         +16*parseDigit( s.charAt(index) )
         +parseDigit( s.charAt(index + 1) )
         ;

         ret += (char)eval;
      }

      return ret;
   }
}
