package com.galvolin.utils;

/**
 * Marker for classes and interfaces whose names must survive obfuscation.
 */
public interface NotProguard {
}
