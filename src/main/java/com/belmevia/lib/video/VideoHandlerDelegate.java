package com.belmevia.lib.video;

/**
 * Receiver of a video handler's notices; the handlers here keep none.
 */
public interface VideoHandlerDelegate {
}
