/*
 * Wraps an int as a five-byte record: tag 1, then four big-endian bytes, which the byte-array
 * constructor reads back from the same layout.
 */
package com.garmin.serial;

import java.nio.ByteBuffer;

public class IntValue extends Value
{
   private int value;

   public IntValue(int value)
   {
      super((byte) 1);
      this.value = value;
   }

   public IntValue(byte[] bytes)
   {
      super(bytes[0]);
      ByteBuffer buffer = ByteBuffer.wrap(bytes, 1, bytes.length - 1);
      value = buffer.getInt();
   }

   @Override
   public byte[] toBytes()
   {
      ByteBuffer buffer = ByteBuffer.allocate(size());
      // Writes the stored tag, which is 1 for a constructed value but comes from bytes[0] for a
      // parsed one.
      buffer.put(tag);
      buffer.putInt(value);
      return buffer.array();
   }

   @Override
   public int size()
   {
      return 5;
   }

   public Integer getInt()
   {
      return new Integer(value);
   }

   @Override
   public Object getValue()
   {
      return getInt();
   }
}
