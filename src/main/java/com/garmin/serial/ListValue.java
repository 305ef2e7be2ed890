/*
 * Represents a list whose record holds only tag 5 and the item count. toBytes emits just that
 * header, while size() adds the items' sizes so MessageBody can allocate room for the items it
 * writes afterwards. A parsed list starts empty, and MessageBody later fills it from its read
 * queue.
 */
package com.garmin.serial;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ListValue extends Value implements Container
{
   private List<Value<?>> items = new ArrayList<Value<?>>();

   /**
    * Item count from a parsed header; it stays 0 for lists built from Java objects.
    */
   private int count;

   public <T> ListValue(List<T> items)
   {
      super((byte) 5);
      for (T item : items)
      {
         this.items.add(Value.of(item));
      }
   }

   public ListValue(byte[] bytes)
   {
      super(bytes[0]);
      ByteBuffer buffer = ByteBuffer.wrap(bytes, 1, 4);
      count = buffer.getInt();
   }

   @Override
   public byte[] toBytes()
   {
      ByteBuffer buffer = ByteBuffer.allocate(5);
      buffer.put((byte) 5);
      buffer.putInt(items.size());
      return buffer.array();
   }

   @Override
   public int size()
   {
      int size = 5;
      // For example, a list of two ints gives 5 + 5 + 5 = 15 bytes.
      for (Value item : items)
         size += item.size();
      return size;
   }

   public List<Value<?>> getItems()
   {
      return items;
   }

   public List<Value<?>> getElements()
   {
      return items;
   }

   @Override
   public List<Value<?>> getChildren()
   {
      return items;
   }

   public int getCount()
   {
      return count;
   }

   @Override
   public Object getValue()
   {
      return getItems();
   }
}
