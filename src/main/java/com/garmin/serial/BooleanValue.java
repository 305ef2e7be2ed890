/*
 * Wraps a boolean as a two-byte record: tag 9 followed by one byte that is 1 for true and 0 for
 * false.
 */
package com.garmin.serial;

import java.nio.ByteBuffer;

public class BooleanValue extends Value
{
   private boolean value;

   public BooleanValue(boolean value)
   {
      super((byte) 9);
      this.value = value;
   }

   public BooleanValue(byte[] bytes)
   {
      super(bytes[0]);
      ByteBuffer buffer = ByteBuffer.wrap(bytes, 1, bytes.length - 1);
      // Any positive byte reads as true, while zero and negative bytes read as false, so 0x80
      // decodes to false.
      value = buffer.get() > 0;
   }

   @Override
   public byte[] toBytes()
   {
      byte data[] = {9, (byte) (value ? 1 : 0)};
      return data;
   }

   @Override
   public int size()
   {
      return 2;
   }

   public Boolean getBoolean()
   {
      return new Boolean(value);
   }

   @Override
   public Object getValue()
   {
      return getBoolean();
   }
}
