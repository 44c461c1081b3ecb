package com.talrerel.vision.detection.core.whitepage.errors;

/** Thrown when no paper sheet can be found around the seed point, or the detection is cancelled. */
public class DetectionException extends RuntimeException {
    public DetectionException() {
        super("No sheet detected");
    }
}
