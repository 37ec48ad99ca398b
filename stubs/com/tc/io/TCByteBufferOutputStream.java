// Stand-in for the client core's TCByteBufferOutputStream.
package com.tc.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class TCByteBufferOutputStream extends ByteArrayOutputStream {

  public void writeInt(int value) {
    for (int shift = 24; shift >= 0; shift -= 8) {
      write(value >>> shift);
    }
  }

  public void writeLong(long value) {
    writeInt((int) (value >>> 32));
    writeInt((int) value);
  }

  public void writeObject(Object value) {
    try {
      ObjectOutputStream out = new ObjectOutputStream(this);
      out.writeObject(value);
      out.flush();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
