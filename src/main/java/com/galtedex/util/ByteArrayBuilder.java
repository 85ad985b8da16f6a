/*
 * Collects bytes into an array that doubles in size whenever a write needs more room, then returns
 * a copy trimmed to the bytes written or a comma-separated decimal listing of them.
 */
package com.galtedex.util;

public class ByteArrayBuilder
{
  private byte[] buffer;
  /**
   * Number of bytes written so far; slots from here to the end of buffer hold no data.
   */
  private int count = 0;

  public ByteArrayBuilder()
  {
    buffer = new byte[1024];
  }
  
  public ByteArrayBuilder(int capacity)
  {
    if(capacity <= 0)
      throw new IllegalArgumentException("Inital capacity must be greater " +
                                         "than 0.");
    buffer = new byte[capacity];
  }

  public void write(byte[] src, int offset, int length)
  {
    //Grow until buffer has required capacity
    int newCount = count + length;
    // Doubling repeats until the data fits: a 1024-byte buffer already holding 1000 bytes that is
    // given 3000 more grows to 2048, then 4096.
    while(newCount > buffer.length) 
      grow();

    System.arraycopy(src, offset, buffer, count, length);
    count += length;
  }

  public byte[] toByteArray()
  {
    //Initialize and perform copy
    byte[] result = new byte[count];
    System.arraycopy(buffer, 0, result, 0, count);

    //Send back result
    return result;
  }

  //Increase the buffer size by a factor of 2
  private void grow()
  {
    byte[] newBuffer = new byte[buffer.length * 2];
    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
    buffer = newBuffer;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    // The loop stops before the last byte so that byte can be added without a trailing comma; an
    // empty builder yields only the newline.
    for(int i = 0; i < count - 1; i++) {
      buffer.append(this.buffer[i]);
      buffer.append(',');
    }
    if(count > 0)
      buffer.append(this.buffer[count-1]);
    buffer.append('\n');
    return buffer.toString();
  }
}
