/*
 * Represents a map whose record holds only tag 11 and the entry count. Keys and values follow as
 * separate records that MessageBody writes, and size() covers the header plus every key and value.
 * getChildren flattens the entries into key, value order for writing. A parsed map starts empty
 * and keeps the count, so MessageBody can pull that many key/value pairs from its read queue.
 */
package com.garmin.serial;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapValue extends Value implements Container
{
   private HashMap<Value<?>, Value<?>> entries = new HashMap<Value<?>, Value<?>>();

   /**
    * Entry count from a parsed header; it stays 0 for maps built from Java objects.
    */
   private int count;

   public MapValue(HashMap<Object, Object> values)
   {
      super((byte) 11);
      for (Map.Entry<Object, Object> entry : values.entrySet())
      {
         Object key = entry.getKey();
         Object value = entry.getValue();
         entries.put(Value.of(key), Value.of(value));
      }
   }

   public MapValue(byte[] bytes)
   {
      super(bytes[0]);
      ByteBuffer buffer = ByteBuffer.wrap(bytes, 1, 4);
      count = buffer.getInt();
   }

   @Override
   public byte[] toBytes()
   {
      ByteBuffer buffer = ByteBuffer.allocate(5);
      buffer.put((byte) 11);
      buffer.putInt(entries.size());
      return buffer.array();
   }

   @Override
   public int size()
   {
      // For example, one int key mapped to a boolean gives 5 + 5 + 2 = 12 bytes.
      int size = 5;
      for (Map.Entry<Value<?>, Value<?>> entry : entries.entrySet())
      {
         size += entry.getKey().size();
         size += entry.getValue().size();
      }
      return size;
   }

   public HashMap<Value<?>, Value<?>> getEntries()
   {
      return entries;
   }

   public HashMap<Value<?>, Value<?>> getMap()
   {
      return entries;
   }

   @Override
   public List<Value<?>> getChildren()
   {
      // key, value, key, value: the order MessageBody reads the entries back in
      List<Value<?>> children = new ArrayList<Value<?>>();
      for (Map.Entry<Value<?>, Value<?>> entry : entries.entrySet())
      {
         children.add(entry.getKey());
         children.add(entry.getValue());
      }
      return children;
   }

   public int getCount()
   {
      return count;
   }

   @Override
   public Object getValue()
   {
      return getEntries();
   }
}
