package com.talrerel.osmose.core.geometry;

import java.io.Serializable;

/**
 * The lines drawn on a capture by the editor, as text.
 */
public class LineResults implements Serializable {
    public String linesAsString;
}
