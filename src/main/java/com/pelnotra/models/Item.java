/*
 * An empty Serializable type with no fields or methods.
 */
package com.pelnotra.models;

import java.io.Serializable;

public class Item implements Serializable {
}
