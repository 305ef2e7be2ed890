package com.garmin.serial;

import java.util.HashMap;
import java.util.List;

/**
 * A Value wraps a single piece of data together with the type tag that
 * is written in front of it when serialized
 */
public abstract class Value<T>
{
   public byte tag;

   public Value(byte tag)
   {
      this.tag = tag;
   }

   public abstract byte[] toBytes();

   /**
    * get the size of tag + value in bytes
    */
   public abstract int size();

   public abstract T getValue();

   /**
    * wrap a java object in its matching Value type
    */
   public static <T> Value<?> of(T value)
   {
      if (value instanceof Value)
         return (Value<?>) value;
      else if (value instanceof Integer)
         return new IntValue((Integer) value);
      else if (value instanceof Float)
         return new FloatValue((Float) value);
      else if (value instanceof String)
         return new StringValue((String) value);
      else if (value instanceof List)
         return new ListValue((List) value);
      else if (value instanceof Boolean)
         return new BooleanValue((Boolean) value);
      else if (value instanceof HashMap)
         return new MapValue((HashMap) value);
      else
         return new NullValue(null);
   }

   public static Value<?> parse(byte[] bytes)
   {
      Value value = null;
      switch (bytes[0])
      {
         case 0: {
            value = new NullValue();
            break;
         }
         case 1: {
            value = new IntValue(bytes);
            break;
         }
         case 2: {
            value = new FloatValue(bytes);
            break;
         }
         case 3: {
            value = new StringValue(bytes);
            break;
         }
         case 5: {
            value = new ListValue(bytes);
            break;
         }
         case 9: {
            value = new BooleanValue(bytes);
            break;
         }
         case 11: {
            value = new MapValue(bytes);
            break;
         }
      }
      return value;
   }
}
