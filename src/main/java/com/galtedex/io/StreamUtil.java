package com.galtedex.io;

import com.galtedex.util.ByteArrayBuilder;

import java.io.IOException;
import java.io.InputStream;

//----------------------------------------------------------------------------
public class StreamUtil {
  //--------------------------------------------------------------------------
  /**
   * Fully reads the given <code>InputStream</code>, storing the
   * bytes in a buffer. The stream is read in chunks of 1024 bytes.
   * @param is the stream to read until its end
   * @return the bytes read from the stream
   * @throws IOException if reading fails
   */
  public static byte[] readFully(InputStream is) throws IOException {
    ByteArrayBuilder bab = new ByteArrayBuilder(1024);
    byte b[] = new byte[1024];
    int bytesRead;

    // Loops until read returns -1; a zero-length read writes nothing and continues. The stream is
    // left open for the caller to close.
    while ((bytesRead = is.read(b)) >= 0) {
      bab.write(b, 0, bytesRead);
    }

    return bab.toByteArray();
  }
  //--------------------------------------------------------------------------
}

//----------------------------------------------------------------------------
