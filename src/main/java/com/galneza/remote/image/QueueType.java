package com.galneza.remote.image;

/**
 * Order in which ImageLoader takes queued loads.
 */
public enum QueueType {
    /** The newest request first. */
    LIFO
}
