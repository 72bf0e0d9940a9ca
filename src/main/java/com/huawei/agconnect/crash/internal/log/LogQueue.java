package com.huawei.agconnect.crash.internal.log;

import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;

/**
 * The file-backed queue of log entries behind CrashLogFile; size() counts entries.
 */
public class LogQueue extends QueueFile {
    public LogQueue(File file) throws IOException {
        super(file);
    }

    /**
     * Hands each entry, oldest first, to the reader.
     */
    public void read(ElementReader reader) throws IOException {
        forEach(reader);
    }

    public interface ElementReader extends QueueFile.ElementReader {
    }
}
