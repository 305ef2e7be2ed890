/*
 * Wraps a float as a five-byte record: tag 2, then the float's four bytes in ByteBuffer's default
 * big-endian order, which the byte-array constructor reads back.
 */
package com.garmin.serial;

import java.nio.ByteBuffer;

public class FloatValue extends Value
{
   private float value;

   public FloatValue(float value)
   {
      super((byte) 2);
      this.value = value;
   }

   public FloatValue(byte[] bytes)
   {
      super(bytes[0]);
      ByteBuffer buffer = ByteBuffer.wrap(bytes, 1, bytes.length - 1);
      // Reads the four bytes after the tag and throws BufferUnderflowException if fewer than four
      // remain.
      value = buffer.getFloat();
   }

   @Override
   public byte[] toBytes()
   {
      ByteBuffer buffer = ByteBuffer.allocate(size());
      buffer.put((byte) 2);
      buffer.putFloat(value);
      return buffer.array();
   }

   @Override
   public int size()
   {
      return 5;
   }

   public Float getFloat()
   {
      return new Float(value);
   }

   @Override
   public Object getValue()
   {
      return getFloat();
   }
}
