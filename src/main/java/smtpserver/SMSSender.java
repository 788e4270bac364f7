package smtpserver;

/**
 * Recibe un SMS (número y texto) para enviarlo.
 */
public interface SMSSender
{
   void sendSms(String number, String text);
}
