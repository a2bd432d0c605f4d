package com.bellevik.driver;

import android.support.v4.content.FileProvider;

/**
 * The photo provider (authority {@code <package>.photoprovider}): a second FileProvider entry needs its own class.
 */
public class PhotoFileProvider extends FileProvider {
}
