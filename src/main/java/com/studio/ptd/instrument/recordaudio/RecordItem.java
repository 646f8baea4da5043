/*
 * Holds a recording's display name and file path with a playing flag, which starts false and can
 * be changed only from within this package.
 */
package com.studio.ptd.instrument.recordaudio;

public class RecordItem {
    private String name;
    private String path;

    private boolean playing;

    public RecordItem(String name, String path) {
        this.name = name;
        this.path = path;
        playing = false;
    }

    public String getName() {
        return name;
    }

    void setPlaying(boolean state) {
        playing = state;
    }

    public String getPath() {
        return path;
    }

    boolean isPlaying() {
        return playing;
    }
}
