package com.cymevex.app.utils;

/**
 * Loads images off the main thread for the home grid (it uses the shared image loader today).
 */
public class AsyncImageLoader {
}
