package com.garmin.serial;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Main interface for serialization
 */
public class Serializer
{
   private Packet packet;

   /**
    * Initialize an empty Serializer
    */
   public Serializer()
   {
      this.packet = new Packet();
   }

   /**
    * Initialize with a value for immediate encoding
    */
   public Serializer(Object value) throws UnsupportedEncodingException
   {
      this();
      addValue(value);
   }

   /**
    * One-shot decode a byte buffer
    */
   public static List<Value<?>> decode(byte[] input) throws UnsupportedEncodingException
   {
      Packet packet = new Packet(input);
      return packet.getValues();
   }

   /**
    * Initialize and encode a native value
    */
   public static <T> byte[] encode(T value) throws UnsupportedEncodingException
   {
      return new Serializer(value).toBytes();
   }

   /**
    * Return the raw byte data of the current encodings
    */
   public byte[] toBytes() throws UnsupportedEncodingException
   {
      return packet.toBytes();
   }

   /**
    * Add a value to be encoded
    */
   public <T> void addValue(T value) throws UnsupportedEncodingException
   {
      Value<?> wrapped = Value.of(value);
      packet.addValue(wrapped);
   }
}
