/*
 * Represents a string as a five-byte record: tag 3 and a four-byte offset into the packet's string
 * table, while the text lives in the table. Writing needs setOffset before toBytes. A parsed value
 * has only the offset until setText supplies the text from the table. equals and hashCode depend
 * only on the text, so equal texts with different offsets compare equal.
 */
package com.garmin.serial;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringValue extends Value
{

   private String text;

   private int offset;

   public StringValue(String text)
   {
      super((byte) 3);
      this.text = text;
   }

   public StringValue(byte[] bytes)
   {
      super(bytes[0]);

      ByteBuffer buffer = ByteBuffer.wrap(bytes, 1, bytes.length - 1);
      offset = buffer.getInt();
   }

   @Override
   public byte[] toBytes()
   {
      ByteBuffer buffer = ByteBuffer.allocate(size());
      buffer.put((byte) 3);
      buffer.putInt(offset);
      return buffer.array();
   }

   @Override
   public int size()
   {
      return 5;
   }

   public void setOffset(int offset)
   {
      this.offset = offset;
   }

   public void setText(String text)
   {
      this.text = text;
   }

   /**
    * Encode the text as a string table entry: two byte length, UTF-8
    * bytes and a terminating zero
    */
   public byte[] encode() throws UnsupportedEncodingException
   {
      ByteBuffer buffer = ByteBuffer.allocate(2 + text.getBytes("UTF-8").length + 1);
      // The length counts the terminator, so "hi" is stored as 00 03 68 69 00.
      buffer.putShort((short) (text.getBytes("UTF-8").length + 1));
      buffer.put(text.getBytes("UTF-8"));
      buffer.put((byte) 0);
      return buffer.array();
   }

   public String getText()
   {
      return text;
   }

   public String getContent()
   {
      return text;
   }

   public boolean equals(Object item)
   {
      if (item instanceof StringValue)
         return ((StringValue) item).getContent().equals(text);
      else
         return false;
   }

   public int getOffset()
   {
      return offset;
   }

   @Override
   public Object getValue()
   {
      return getText();
   }

   public int hashCode()
   {
      int result = 5;
      result = 89 * result + (text != null ? text.hashCode() : 0);
      return result;
   }
}
