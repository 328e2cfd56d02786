package com.velrotix.panoram;

/**
 * Declared by PanoramaGLActivity for its file-select list, which the activity keeps hidden; no
 * list is ever filled, so nothing more is needed.
 */
public class SelectAdapter {
}
