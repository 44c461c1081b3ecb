package com.talrerel.osmose.core.geometry;

import java.io.Serializable;

/**
 * The mask drawn on a capture by the editor: as text, and as the path of its image file.
 */
public class DrawingResults implements Serializable {
    public String maskAsString;
    public String maskAsImage;
}
