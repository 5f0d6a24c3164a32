/*
 * Copies input streams into output streams or byte arrays through a 16384-byte buffer, and can
 * drop whatever an input stream reports as available.
 */
package net.dramerio.mutil;

import java.io.IOException;

public class StreamUtil
{
   public static long copyStream(java.io.InputStream is, java.io.OutputStream os)
   {
      byte[] buffer = new byte[16384];
      long total    = 0L;

      int count;
      try
      {
        do
        {
           // Loops until read returns -1; an IOException ends the copy silently, so the total
           // counts only bytes written before it.
           count = is.read(buffer);
           if (count > 0)
           {
              os.write(buffer, 0, count);
              total += count;
           } //if count
        } while (count >= 0);
      } //try
      catch (IOException ioe) {}
      return total;
   } //copyStream

   public static byte[] readStream(java.io.InputStream is)
   {
      java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(64);
      StreamUtil.copyStream(is, baos);
      return baos.toByteArray();
   } //readStream

   public static String toString(java.io.Reader reader) {
	   return FileUtil.readerToString(reader);
   }
   
   public static void discardBuffer(java.io.InputStream is) throws IOException
   {
      if (is == null)
         return;

      int avail = is.available();
      // A single read may consume fewer than avail bytes, leaving the rest in the stream.
      if (avail > 0)  is.read(new byte[avail]);
   } //discardBuffer

}
