package com.garmin.serial;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * StringTable handles string insertion and storage for strings in the
 * packet. A StringTable is a sequence of null terminated strings, each
 * prefixed with its two byte length (including the terminator).
 *
 * Each string in the table maps to an "offset", which is really just
 * the pointer to the head of each string in the list, or the index in
 * the raw byte array.
 */

public class StringTable extends ArrayList<StringValue>
{

   /**
    * Map of offset => string content
    */
   private HashMap<Integer, String> strings;

   /**
    * same as size, but computed in bytes
    */
   private int byteSize;

   public StringTable()
   {
   }

   /**
    * Initialize a StringTable with some raw, serialized data
    */
   public StringTable(byte[] bytes) throws UnsupportedEncodingException
   {
      strings = new HashMap<Integer, String>();
      int offset = 0;
      while (offset < bytes.length)
      {
         ByteBuffer len = ByteBuffer.wrap(bytes, offset, 2);
         short strLen = len.getShort();
         offset += 2;
         if (strLen < 1 || strLen > bytes.length - offset)
            throw new IllegalArgumentException("invalid string length: " + strLen);

         byte[] string = Arrays.copyOfRange(bytes, offset, offset + strLen - 1);
         strings.put(new Integer(offset - 2), new String(string, "UTF-8"));

         offset += strLen;
      }
   }

   /**
    * Given a StringValue, either return the offset of where the string
    * currently is residing in blocks or return where it needs to go
    */
   private int offsetOf(StringValue needle) throws UnsupportedEncodingException
   {
      int offset = 0;
      for (int i = 0; i < this.size(); i++)
      {
         if (this.get(i).equals(needle))
            break;
         else
            offset += 2 + this.get(i).getContent().getBytes("UTF-8").length + 1;
      }
      return offset;
   }

   /**
    * Given a string value, insert it into our string table, update its
    * offset and return that offset.
    */
   public int intern(StringValue value) throws UnsupportedEncodingException
   {
      int offset = offsetOf(value);
      value.setOffset(offset);

      if (!this.contains(value))
      {
         add(value);
         byteSize += 2 + value.getContent().getBytes("UTF-8").length + 1;
      }

      return offset;
   }

   /**
    * Raw block serialization
    */
   public byte[] toBytes() throws UnsupportedEncodingException
   {
      ByteBuffer buffer = ByteBuffer.allocate(byteSize);
      for (int i = 0; i < this.size(); i++)
      {
         buffer.put(this.get(i).encode());
      }
      return buffer.array();
   }

   public HashMap<Integer, String> getStrings()
   {
      return strings;
   }
}
