/*
 * Stand-in for the Nokia UI API (not served by any registry): only what
 * GoldRush needs to find and use it. Not Nokia's code.
 */
package com.nokia.mid.ui;

/**
 * Declared so that the API can be detected; GoldRush calls none of its members.
 */
public class DirectUtils {
}
