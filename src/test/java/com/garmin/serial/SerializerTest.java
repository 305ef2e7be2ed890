/*
 * Round-trips plain Java values through Serializer.encode and Serializer.decode and checks the
 * typed Value objects that come back. It also checks that decode refuses input that has been cut
 * short.
 */
package com.garmin.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SerializerTest {

    @Test
    public void aMessageReadsBackTheValuesItWrote() throws Exception {
        HashMap<Object, Object> message = new HashMap<>();
        message.put("command", "pause");
        message.put("distance", 1234);
        message.put("speed", 4.5f);
        message.put("running", Boolean.TRUE);
        message.put("points", Arrays.asList(1, 2, "three"));

        // The whole map is one top-level value, so decode must return a list of exactly one,
        // holding a MapValue with five entries.
        List<Value<?>> values = Serializer.decode(Serializer.encode(message));

        assertEquals(1, values.size());
        HashMap<Value<?>, Value<?>> map = ((MapValue) values.get(0)).getMap();
        assertEquals(5, map.size());
        // The lookups build fresh StringValue keys, so they only find entries when StringValue
        // instances with the same text compare equal and hash alike.
        assertEquals("pause", ((StringValue) map.get(new StringValue("command"))).getText());
        assertEquals(Integer.valueOf(1234), ((IntValue) map.get(new StringValue("distance"))).getInt());
        // A delta of zero asks for exact equality, which holds here because 4.5 is exactly
        // representable as a float.
        assertEquals(4.5f, ((FloatValue) map.get(new StringValue("speed"))).getFloat(), 0f);
        assertTrue(((BooleanValue) map.get(new StringValue("running"))).getBoolean());
        List<Value<?>> points = ((ListValue) map.get(new StringValue("points"))).getItems();
        assertEquals(3, points.size());
        assertEquals(Integer.valueOf(2), ((IntValue) points.get(1)).getInt());
        assertEquals("three", ((StringValue) points.get(2)).getText());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTruncatedMessageIsRefused() throws Exception {
        byte[] bytes = Serializer.encode("a text that goes into the string table");
        // With the last four bytes dropped, decode must throw IllegalArgumentException rather than
        // return a partial value.
        Serializer.decode(Arrays.copyOf(bytes, bytes.length - 4));
    }
}
