/*
 * Captures the device log for the "DHUnion" tag on a background thread and passes it as text
 * chunks to the SDK logger. begin stores the session uuid and the finish marker, installs a
 * listener and calls open. open clears the existing log, starts a logcat process and starts a
 * reader thread that executes run. run appends each read to a growing byte buffer and sends
 * newline-aligned chunks of about 11 KiB. It stops through finish once a line contains both the
 * finish type and the uuid, and the volatile alive flag ties open, close and the reader loop
 * together.
 */
package com.dh.platform.utils;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

public class DHLogcat implements Runnable {

    /**
     * Shared instance returned by getInstance; the constructors stay public, so other instances
     * with their own state can also be created.
     */
    private static final DHLogcat INSTANCE = new DHLogcat();

    private String uuid;
    private String finishLogType;

    private final String cmd;
    private int perLogMaxLength = 1024 * 448;
    private CopyOnWriteArrayList<String> logLineList = new CopyOnWriteArrayList<String>();

    public DHLogcat() {
        this(android.os.Process.myPid());
    }

    public DHLogcat(int pid) {
        // The -s option silences every tag except DHUnion, so only that tag's lines are captured.
        cmd = "logcat -s DHUnion";
    }


    public static DHLogcat getInstance() {
        return INSTANCE;
    }

    /**
     * uuid and finishLogType must be set before open starts the reader, because run passes them to
     * String.contains and a null argument throws.
     */
    public void begin(String uuid, String finishLogType) {
        this.uuid = uuid;
        this.finishLogType = finishLogType;
        this.listener = new StringChunkListener() {
            @Override
            public void onText(String text) {
                DHLogger.d("000000::SDK_CLIENT_LOGCAT", "401", DHLogJson.Json().log(text).toJson());
            }
        };
        open();
        Log.d("begin logcat");
    }

    /**
     * The synchronized check-and-clear turns a second close into a no-op; destroying the process
     * ends the reader's blocking read.
     */
    public void close() {
        synchronized (this) {
            if (!alive) return;
            alive = false;
        }
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The synchronized test-and-set lets only one caller start a capture while alive is true.
     */
    public void open() {
        synchronized (this) {
            if (alive) return;
            alive = true;
        }

        try {
            length = 0;

            // Clearing the log and waiting for that process to exit keeps older lines, including
            // an earlier session's finish line, out of the new capture.
            Process clear = Runtime.getRuntime().exec("logcat -c");
            clear.waitFor();
            clear.destroy();
            logcat = Runtime.getRuntime().exec(cmd);

            // The 64 KiB buffer is allocated once and then reused, keeping any size it grew to in
            // an earlier session.
            if (buffer == null) buffer = new byte[0x10000];
            stream = logcat.getInputStream();
            streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            bufferReader = new BufferedReader(streamReader);

            new Thread(this).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Resets alive so that a later open can try again.
            close();
        }

    }

    @Override
    public void run() {
        // Remembers the process this thread reads; the close calls below run only if no newer
        // session has replaced it.
        Process own = logcat;
        try {
            byte[] readBuffer = new byte[0x2800];
            int readLength;
            while (alive && (readLength = stream.read(readBuffer)) != -1) {
                boolean isFinish = false;
                // Doubles the buffer when the new bytes do not fit. For example, length 60000 plus
                // a 10240-byte read exceeds 65536, so the buffer grows to 131072. A read is at
                // most 10240 bytes and the buffer is at least 65536, so one doubling is enough.
                if (length + readLength > buffer.length) {
                    byte[] oldBuffer = buffer;
                    byte[] newBuffer = new byte[oldBuffer.length << 1];
                    System.arraycopy(oldBuffer, 0, newBuffer, 0, oldBuffer.length);
                    buffer = newBuffer;
                }
                System.arraycopy(readBuffer, 0, buffer, length, readLength);

                // Decodes the whole buffer array, including the bytes just copied in, to look for
                // a line that holds both the finish type and the uuid.
                String log = new String(buffer, StandardCharsets.UTF_8);
                String[] lines = log.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (line.contains(finishLogType) && line.contains(uuid)) {
                        isFinish = true;
                        break;
                    }
                }

                length += readLength;
                int cutLength = 11264;
                if (length > cutLength) {
                    // 按换行切分成块发送，找不到换行时按固定长度切分
                    do {
                        byte[] chunkArray = buffer;
                        int chunkLength = cutLength;
                        // Walks back from 11264 to just after the last newline, so each chunk ends
                        // on a line boundary. With a newline at index 8999 the chunk is 9000
                        // bytes; with no newline it falls back to the full 11264.
                        while (chunkLength > 0 && chunkArray[chunkLength - 1] != '\n') {
                            chunkLength--;
                        }
                        if (chunkLength == 0) {
                            chunkLength = cutLength;
                        }
                        if (listener != null) {
                            listener.onChunk(buffer, chunkLength);
                        }
                        length -= chunkLength;
                        // Moves the unsent remainder to the front, so length again counts the
                        // bytes waiting from index 0.
                        System.arraycopy(buffer, chunkLength, buffer, 0, length);
                    } while (length > cutLength);
                    // Full-size chunks are sent first; finish then flushes whatever is left below
                    // the cut size.
                    if (isFinish) {
                        finish();
                    }
                } else if (isFinish) {
                    finish();
                }

                if (isFinish) return;

                // The 100 ms pause after each read lets output collect, so fewer and larger reads
                // follow.
                if (readLength > 0) {
                    Thread.sleep(100);
                }
            }
            if (logcat == own) close();
        } catch (Exception e) {
            e.printStackTrace();
            if (logcat == own) close();
        }


    }

    /**
     * The leftover bytes are flushed before close, so a later session's state is left alone. The
     * listener is dropped, so a later begin has to supply a new one.
     */
    private void finish() {
        Log.d("finish logcat");
        if (length > 0 && listener != null) {
            listener.onChunk(buffer, length);
        }
        length = 0;
        listener = null;
        close();
    }

    private ByteChunkListener listener;

    /**
     * Volatile because the reader thread polls it while other threads change it through open and
     * close.
     */
    private volatile boolean alive;
    private Process logcat;

    private byte[] buffer;
    private int length;
    private java.io.InputStream stream;
    private java.io.BufferedReader bufferReader;
    private java.io.InputStreamReader streamReader;

    public interface ByteChunkListener {

        void onChunk(byte[] buffer, int size);
    }

    /**
     * Decodes the first size bytes of the chunk as UTF-8 and passes the text on, so subclasses
     * only implement onText.
     */
    public abstract static class StringChunkListener implements ByteChunkListener {

        @Override
        public final void onChunk(byte[] buffer, int size) {
            onText(new String(buffer, 0, size, StandardCharsets.UTF_8));
        }

        public abstract void onText(String text);
    }

}
