/*
 * Tells music files from others by name, for use with File.list or listFiles.
 */
package com.arcsoft.snsalbum.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Accepts the audio files that can be used as album music, by the extension of their name.
 */
public class MusicFilter implements FilenameFilter {

    private static final String[] EXTENSIONS = { ".mp3", ".m4a", ".aac", ".ogg", ".wav", ".amr",
            ".mid", ".midi", ".flac" };

    /**
     * dir is not looked at and may be null.
     */
    @Override
    public boolean accept(File dir, String filename) {
        if (filename == null) {
            return false;
        }
        // Lowercased with Locale.US so the match holds in every default locale: "Song.MP3" becomes
        // "song.mp3" and ends with ".mp3".
        String name = filename.toLowerCase(Locale.US);
        for (String ext : EXTENSIONS) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
