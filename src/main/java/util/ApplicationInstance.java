/*
 * Detects a running copy by taking an exclusive lock on instance.lock in the working directory,
 * keeping the stream in a static field.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;

public class ApplicationInstance {

    static FileOutputStream fOut;

    static File file;

    static final String fileName="instance.lock";

    public static boolean isFirstInstance() 
    {

        try
        {
            file = new File(fileName);

            fOut = new FileOutputStream(file);

            // tryLock returns null when another process holds the lock; any exception also ends in
            // false.
            if (fOut.getChannel().tryLock() != null) 
            {
                return true;
            }
            else return false;

        } catch (Exception e) 
        {
            e.printStackTrace();
        }

        return false;
    }

}
