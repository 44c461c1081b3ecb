/*
 * Serializable placed item; each instance starts with its own position, rotation and scale
 * vectors, and ItemFactory builds subclasses from text.
 */
package com.talrerel.osmose.core.geometry;

import java.io.Serializable;

public class Item implements Serializable {
    public Vector32 position = new Vector32();
    public Vector32 rotation = new Vector32();
    public Vector32 scale = new Vector32();
    public String name;
    public float weight;

    public interface ItemFactory<T extends Item> {
        T create(String text);
    }
}
