/*
 * Converts the top-level values of a message to and from a flat byte sequence in which lists and
 * maps store only a count and their members follow later. Parsing splits the bytes into a queue of
 * records. resolveAll then takes the records in order and lets each container pull its members
 * from the front of the queue, recursing into nested containers. serialize writes the values in
 * the same order the parser consumes them, using byteSize to size its buffer.
 */
package com.garmin.serial;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A MessageBody represents the outermost Container type in the core
 * message type. This class is essentially a wrapper for a list of
 * values.
 */
public class MessageBody extends ArrayList
{
   /**
    * same as size, but computed in bytes
    */
   private int byteSize;

   private LinkedList<Value<?>> writeQueue;

   /**
    * Parsed records in byte order, waiting to be placed in the body or in a container.
    */
   private LinkedList<Value<?>> readQueue;

   /**
    * Initialize an empty messagebody for writing
    */
   public MessageBody()
   {
      writeQueue = new LinkedList<Value<?>>();
   }

   /**
    * Parse a raw buffer for reading
    */
   public MessageBody(byte[] bytes, StringTable stringTable)
   {
      readQueue = new LinkedList<Value<?>>();
      writeQueue = new LinkedList<Value<?>>();
      int index = 0;
      while (index < bytes.length)
      {
         // Each parser reads from index 0, so the remaining bytes are copied out before one record
         // is parsed.
         byte[] sub = Arrays.copyOfRange(bytes, index, bytes.length);
         Value<?> value = Value.parse(sub);
         readQueue.add(value);

         // jump ahead
         index += value.size();

         // resolve string offsets right away
         if (stringTable != null && value instanceof StringValue)
            resolveStrings(value, stringTable);
      }

      resolveAll();
   }

   /**
    * Resolve members of a list
    */
   private void resolveList(ListValue list)
   {
      // Takes up to count records from the front of the queue and stops early if the queue runs
      // out.
      for (int i = 0; i < list.getCount() && !readQueue.isEmpty(); i++)
      {
         list.getChildren().add(readQueue.poll());
      }

      // Nested containers are filled only after all direct members are taken. For list[list[1], 2]
      // the queue holds L2, L1, I2, I1: the outer list takes L1 and I2, then L1 takes I1.
      for (Value element : list.getChildren())
      {
         if (element instanceof ListValue)
            resolveList((ListValue) element);
         else if (element instanceof MapValue)
            resolveMap((MapValue) element);
      }
   }

   /**
    * Resolve members of a map
    */
   private void resolveMap(MapValue map)
   {
      // Polls a key and then its value for each entry, so at least two records must be left.
      for (int i = 0; i < map.getCount() && readQueue.size() >= 2; i++)
      {
         map.getMap().put(readQueue.poll(), readQueue.poll());
      }

      for (Map.Entry<Value<?>, Value<?>> entry : map.getMap().entrySet())
      {
         if (entry.getKey() instanceof ListValue)
            resolveList((ListValue) entry.getKey());
         else if (entry.getKey() instanceof MapValue)
            resolveMap((MapValue) entry.getKey());

         if (entry.getValue() instanceof ListValue)
            resolveList((ListValue) entry.getValue());
         else if (entry.getValue() instanceof MapValue)
            resolveMap((MapValue) entry.getValue());
      }
   }

   private void resolveStrings(Value value, StringTable stringTable)
   {
      if (value instanceof StringValue)
      {
         HashMap<Integer, String> strings = stringTable.getStrings();
         ((StringValue) value).setText(strings.get(((StringValue) value).getOffset()));
      }
      else if (value instanceof ListValue)
      {
         for (Value element : ((ListValue) value).getElements())
            resolveStrings(element, stringTable);
      }
      else if (value instanceof MapValue)
      {
         for (Map.Entry<Value<?>, Value<?>> entry : ((MapValue) value).getMap().entrySet())
         {
            resolveStrings(entry.getKey(), stringTable);
            resolveStrings(entry.getValue(), stringTable);
         }
      }
   }

   private void resolveAll()
   {
      Value value = null;
      do
      {
         value = readQueue.poll();
         if (value != null)
         {
            if (value instanceof ListValue)
               resolveList((ListValue) value);
            else if (value instanceof MapValue)
               resolveMap((MapValue) value);
            // Added only after it is filled, so addValue counts the container's full size, members
            // included.
            addValue(value);
         }
      } while (value != null);
   }

   public boolean addValue(Value<?> value)
   {
      boolean added = super.add(value);
      if (added)
      {
         try
         {
            byteSize += value.size();
         }
         catch (Exception e)
         {
         }
      }
      return added;
   }

   @Override
   public boolean add(Object value)
   {
      return this.addValue((Value<?>) value);
   }

   /**
    * Replace all of the Value items with their raw byte contents
    */
   public byte[] serialize()
   {
      writeQueue.clear();
      writeQueue.addAll(this);

      // byteSize is the sum of the top-level values' size() results, which already include nested
      // members.
      ByteBuffer buffer = ByteBuffer.allocate(byteSize);
      Value value = null;
      do
      {
         value = writeQueue.poll();
         if (value != null)
         {
            buffer.put(value.toBytes());
            if (value instanceof Container)
            {
               writeChildren(buffer, (Container) value);
            }
         }
      } while (value != null);

      return buffer.array();
   }

   /**
    * Write a container's children, then each child container's members,
    * in the order the parser reads them back
    */
   private void writeChildren(ByteBuffer buffer, Container container)
   {
      // All direct children's records go first, then each child container's members, matching
      // resolveList and resolveMap.
      for (Object child : container.getChildren())
         buffer.put(((Value) child).toBytes());
      for (Object child : container.getChildren())
      {
         if (child instanceof Container)
            writeChildren(buffer, (Container) child);
      }
   }
}
