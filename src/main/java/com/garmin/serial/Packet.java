package com.garmin.serial;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Packet
{
   private StringTable strings;

   private MessageBody body;

   public Packet()
   {
      this.strings = new StringTable();
      this.body = new MessageBody();
   }

   public Packet(byte[] bytes) throws UnsupportedEncodingException
   {
      int stringsLength = headerLength(bytes);
      if (stringsLength < 0 || stringsLength > bytes.length - 8)
         throw new IllegalArgumentException("invalid string table length: " + stringsLength);
      if (stringsLength > 0)
      {
         byte[] stringsBytes = Arrays.copyOfRange(bytes, 8, 8 + stringsLength);
         strings = new StringTable(stringsBytes);
      }

      int offset = stringsLength + 8;
      if (stringsLength == 0)
         offset = 0;

      ByteBuffer messageBuf = ByteBuffer.wrap(bytes, offset, 8);
      // skip the body marker
      messageBuf.getInt();
      int messageLength = messageBuf.getInt();
      if (messageLength < 0 || messageLength > bytes.length - 8 - offset)
         throw new IllegalArgumentException("invalid message length: " + messageLength);

      byte[] bodyBytes = Arrays.copyOfRange(bytes, 8 + offset, 8 + offset + messageLength);

      body = new MessageBody(bodyBytes, strings);
   }

   /**
    * Given some raw message bytes, peek and see if they start with a
    * StringTable block. If so, return the length of that table
    */
   private int headerLength(byte[] bytes)
   {
      ByteBuffer buffer = ByteBuffer.wrap(bytes);
      if (buffer.getInt() == -1412584499)
      {
         return buffer.getInt();
      }
      else
         return 0;
   }

   /**
    * For a given Value, check to see if it is a string. If so, we
    * should insert it to the string table and set the appropriate
    * offset in the string object. This is applied recursively for
    * nested values, as well.
    */
   private void assignOffsets(Value<?> value) throws UnsupportedEncodingException
   {
      if (value instanceof StringValue)
      {
         int offset = strings.intern((StringValue) value);
         ((StringValue) value).setOffset(offset);
      }
      else if (value instanceof ListValue)
      {
         for (Value element : ((ListValue) value).getElements())
            assignOffsets(element);
      }
      else if (value instanceof MapValue)
      {
         for (Map.Entry<Value<?>, Value<?>> entry : ((MapValue) value).getMap().entrySet())
         {
            assignOffsets(entry.getKey());
            assignOffsets(entry.getValue());
         }
      }
   }

   public void addValue(Value<?> value) throws UnsupportedEncodingException
   {
      body.addValue(value);
      assignOffsets(value);
   }

   public byte[] toBytes() throws UnsupportedEncodingException
   {
      byte[] stringBlock = strings.toBytes();
      byte[] bodyBlock = body.serialize();

      int capacity = bodyBlock.length + 8;
      if (stringBlock.length > 0)
         capacity += 4 + 4 + stringBlock.length;

      ByteBuffer packet = ByteBuffer.allocate(capacity);

      if (stringBlock.length > 0)
      {
         packet.putInt(-1412584499);
         packet.putInt(stringBlock.length);
         packet.put(stringBlock);
      }

      packet.putInt(-629482886);
      packet.putInt(bodyBlock.length);
      packet.put(bodyBlock);

      return packet.array();
   }

   public List<Value<?>> getValues()
   {
      return this.body;
   }
}
