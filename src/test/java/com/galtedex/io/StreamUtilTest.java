/*
 * Checks that StreamUtil.readFully returns all 3000 bytes of a stream in order, each byte holding
 * its index's low 8 bits.
 */
package com.galtedex.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class StreamUtilTest {
  @Test
  public void readsEveryChunkOfAStream() throws Exception {
    byte[] bytes = new byte[3000];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
    assertArrayEquals(bytes, StreamUtil.readFully(new ByteArrayInputStream(bytes)));
  }
}
