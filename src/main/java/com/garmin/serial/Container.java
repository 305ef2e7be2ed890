package com.garmin.serial;

import java.util.List;

/**
 * A Value that holds other values (a list or a map). MessageBody writes the children of a
 * container after the container itself.
 */
public interface Container
{
   List<Value<?>> getChildren();
}
