package com.zenretia.gtmusic.service;

import android.util.Log;

/**
 * Wrapper for {@link Log}
 *
 */
class TagLogger {
    private int level;
    private String tag;
    /**
     * @return true if allowed
     */
    final boolean isLoggable() {
        // Defers to Log.isLoggable, so output can be switched per tag through the log.tag system
        // property.
        return Log.isLoggable(tag, level);
    }
    
    /**
     * 
     * @return always false
     */
    final boolean isEnabled() {
        return false;
    }
    
    /**
     * Logs the message with this logger's tag and level
     * @param message to log
     */
    final void log(final String message) {
        // level must be one of the Log priority constants.
        Log.println(level, tag, message);
    }
}
