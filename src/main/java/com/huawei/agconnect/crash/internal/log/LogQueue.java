package com.huawei.agconnect.crash.internal.log;

import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file-backed queue of log entries behind CrashLogFile; size() counts the bytes that the entries
 * take, each with its 4-byte length header.
 */
public class LogQueue extends QueueFile {
    private int usedBytes;

    public LogQueue(File file) throws IOException {
        super(file);
        forEach(new ElementReader() {
            @Override
            public void read(InputStream in, int length) {
                usedBytes += 4 + length;
            }
        });
    }

    @Override
    public synchronized void add(byte[] data, int offset, int count) throws IOException {
        super.add(data, offset, count);
        usedBytes += 4 + count;
    }

    @Override
    public synchronized void remove() throws IOException {
        // The head's length is all that is needed, so its bytes are not read.
        peek(new ElementReader() {
            @Override
            public void read(InputStream in, int length) {
                usedBytes -= 4 + length;
            }
        });
        super.remove();
    }

    @Override
    public synchronized void clear() throws IOException {
        super.clear();
        usedBytes = 0;
    }

    @Override
    public synchronized int size() {
        return usedBytes;
    }
}
