/*
 * A Value with no payload; it encodes as one zero byte, so size is 1 and getValue yields null.
 */
package com.garmin.serial;

/**
 * The null value: only its tag 0 is written.
 */
public class NullValue extends Value
{
   public NullValue()
   {
      super((byte) 0);
   }

   /**
    * Argument is ignored.
    */
   public NullValue(Object value)
   {
      this();
   }

   @Override
   public byte[] toBytes()
   {
      byte data[] = {0};
      return data;
   }

   @Override
   public int size()
   {
      return 1;
   }

   @Override
   public Object getValue()
   {
      return null;
   }
}
