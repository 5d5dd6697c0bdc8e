package com.mimevel.frame;

/**
 * Marker for the MVP models, which build the REST requests of one screen.
 */
public interface BaseModel {
}
