/*
 * Keeps a bounded on-disk queue of log lines, one record per message in the form "level timestamp
 * text" plus a line break, and parses them back into LogInfo objects. configure must set the file
 * and size limit before the first write or read, because ensureOpen opens the LogQueue lazily from
 * that file on first use. readLogs consumes the queue: after parsing, it clears every record, so
 * each log is handed out once.
 */
package com.huawei.agconnect.crash.internal.log;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.LogInfo;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CrashLogFile {
    private static final Charset charset = Charset.forName("UTF-8");
    private File file;
    private LogQueue queue;
    private int maxSize;

    public void write(int level, long timestamp, String msg) {
        ensureOpen();
        byte[] buf;
        try {
            if (msg == null) {
                msg = "null";
            }
            // Messages are cut to 4096 characters. CR and LF become spaces, so the only line break
            // in a record is the one that ends it, which readLogs relies on.
            if (msg.length() >= 4096) {
                msg = msg.substring(0, 4096);
            }
            msg = msg.replaceAll("\r"," ").replaceAll("\n"," ");
            String line = String.format(Locale.ENGLISH, "%d %d %s%n", level, timestamp, msg);
            buf = line.getBytes(charset);
            queue.add(buf);
            // Entries are removed from the head of the queue until size() no longer exceeds
            // maxSize, so the most recently added lines stay.
            while (!queue.isEmpty() && (queue.size() > maxSize)) {
                queue.remove();
            }
        } catch (IOException e) {
            Logger.e("CrashLogFile", "write log failed.");
        }
    }

    public void configure(File file, int size) {
        this.file = file;
        maxSize = size;
    }

    public List<LogInfo> readLogs(){
        final List<LogInfo> logInfos = new ArrayList<>();
        if (null == file || !file.exists()) {
            return logInfos;
        }
        ensureOpen();
        try {
            queue.forEach(new QueueFile.ElementReader() {
                @Override
                public void read(final InputStream in, final int length) {
                    try {
                        try {
                            // The buffer is zero-filled beyond the bytes read, so the decoded
                            // string ends with NUL characters; cutting at the last line feed drops
                            // them along with the terminator. For "4 1000 hello\n" the level is 4,
                            // the time 1000 and the text hello.
                            byte[] buffer = new byte[16 * 1024];
                            int bytes = in.read(buffer,0,length);
                            if(bytes != 0 && bytes <= 16 * 1024){
                                String str = new String(buffer, charset);
                                int firstSpaceIndex = str.indexOf(" ");
                                int secondSpaceIndex = str.indexOf(" ", firstSpaceIndex+1);
                                int lastLinefeedIndex = str.lastIndexOf("\n");
                                LogInfo log = new LogInfo.Builder()
                                        .setLevel(Integer.parseInt(str.substring(0, firstSpaceIndex)))
                                        .setLogtime(Long.parseLong(str.substring(firstSpaceIndex + 1, secondSpaceIndex)))
                                        .setContext(str.substring(secondSpaceIndex + 1, lastLinefeedIndex)).build();
                                logInfos.add(log);
                            }
                        } catch (IOException e) {
                            Logger.e("CrashLogFile", "read log failed.");
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        // a failed close is passed on to the caller unchecked
                        throw CrashLogFile.<RuntimeException>sneakyThrow(e);
                    }
                }
            });
        } catch (IOException e) {
            Logger.e("CrashLogFile", "get log failed.");
        }
        clear();
        return logInfos;
    }

    public void clear() {
        try {
            queue.clear();
        } catch (IOException e) {
            Logger.e("CrashLogFile", "clear log failed.");
        }
    }

    private void ensureOpen() {
        if (queue == null) {
            try {
                queue = new LogQueue(file);
            } catch (IOException e) {
                Logger.e("CrashLogFile", "Could not open log file: " + file);
            }
        }
    }

    /**
     * Lets the checked IOException from close escape the ElementReader callback: T is inferred as
     * RuntimeException at the call site, so no throws clause is needed there. The declared return
     * type lets the caller write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
