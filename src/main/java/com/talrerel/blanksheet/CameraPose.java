package com.talrerel.blanksheet;

import com.talrerel.ar.math.PixelPoint;

/** Camera position, viewing direction and up vector in sheet coordinates (millimetres). */
public final class CameraPose {
    public final PixelPoint position = new PixelPoint();
    public final PixelPoint direction = new PixelPoint();
    public final PixelPoint up = new PixelPoint();
}
