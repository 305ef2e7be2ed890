package com.lantemex.core.util;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for closing, draining and copying streams.
 */
public final class StreamUtils {

  /**
   * Safe close any closeable object
   *
   * @param closeable Closeable object
   */
  public static void close(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Reads all data from specified {@link InputStream} and close it
   *
   * @param inputStream Input stream to read data
   */
  public static void drain(InputStream inputStream) {
    // One 32 KB buffer is reused for every read, and its contents are thrown away.
    byte[] bfr = new byte[32768];
    try {
      while (inputStream.read(bfr, 0, bfr.length) != -1) {
        // discard the data
      }
    } catch (IOException e) {
      // stop reading on error
    } finally {
      // Closing in finally means the stream is closed whether reading ends at end of stream or on
      // an IOException.
      close(inputStream);
    }
  }

  /**
   * Checks whether copying should stop: the check declined the progress and less than 75% is done.
   *
   * @param progressCheck check asked about the progress, may be null
   * @param bytesRead     bytes copied so far
   * @param contentLength expected total number of bytes
   * @return true when copying should stop, else false
   */
  private static boolean isBelowThreshold(IoUtils.CopyListener progressCheck, int bytesRead, int contentLength) {
    if (progressCheck != null && !progressCheck.onBytesCopied(bytesRead, contentLength)) {
      // This is an integer percentage. With 300000 of 512000 bytes it gives 58, so a declined
      // check stops the copy. At 400000 bytes it gives 78, so copying goes on even though the
      // check declined.
      int percentageComplete = (bytesRead * 100) / contentLength;
      if (percentageComplete < 75) return true;
    }
    return false;
  }

  /**
   * Copies the input stream to the output stream.
   *
   * @param stream        stream to read from
   * @param out           stream to write to
   * @param progressCheck check asked about the progress, may be null
   * @param bufferSize    size of the copy buffer
   * @return true if the stream was copied to its end, false if copying was stopped
   * @throws IOException
   */
  public static boolean copyWithCheck(InputStream stream, OutputStream out, IoUtils.CopyListener progressCheck, int bufferSize) throws IOException {
    // available() is only an estimate. When it reports 0 or less, 512000 bytes is assumed, so the
    // percentage always has a non-zero divisor.
    int contentLength = stream.available();
    contentLength = contentLength > 0 ? contentLength : 512000;
    byte buffer[] = new byte[bufferSize];
    // The check is asked once before any read, at 0%. A declined check therefore always stops the
    // copy before anything is written.
    if (isBelowThreshold(progressCheck, 0, contentLength)) return false;
    int bytesRead = 0;
    for (; ; ) {
      int count = stream.read(buffer, 0, buffer.length);
      if (count == -1)
        break;
      out.write(buffer, 0, count);
      bytesRead += count;
      if (isBelowThreshold(progressCheck, bytesRead, contentLength)) return false;
    }
    // Output is flushed only after a full copy; the early returns skip this flush.
    out.flush();
    return true;
  }
}
