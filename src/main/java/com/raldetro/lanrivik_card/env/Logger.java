package com.raldetro.lanrivik_card.env;

/**
 * The detection screen's logger; CameraActivity makes one and logs through android.util.Log itself.
 */
public final class Logger {
}
