package com.evrovan.teemo.log;

import com.evrovan.teemo.log.logger.AbstractLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A log file that rolls over by date: lines are appended to filePath, each with its time and
 * level; when the date (in datePattern, e.g. "'.'yyyy-MM-dd") changes, the file is renamed to
 * filePath + that day's suffix and a new one is begun. With rollingToday set, a file left from an
 * earlier day is rolled before the first line of today is written.
 */
public class RollingLogFile extends AbstractLogger {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};
    private final File file;
    private final SimpleDateFormat suffixFormat;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private boolean rollingToday;
    private String currentSuffix;
    private BufferedWriter writer;

    public RollingLogFile(String filePath, String datePattern) {
        file = new File(filePath);
        suffixFormat = new SimpleDateFormat(datePattern, Locale.US);
        enabled = true;
    }

    public void setRollingToday(boolean rollingToday) { this.rollingToday = rollingToday; }

    @Override
    public synchronized void onEvent(int event, String content) {
        String level = event == 10 ? "CRASH" : event >= 0 && event < LEVELS.length ? LEVELS[event] : String.valueOf(event);
        write(level + " " + content);
    }

    @Override
    public synchronized void onEntries(List<String> entries) {
        for (String entry : entries) write(entry);
    }

    @Override
    public synchronized void flush() {
        try {
            if (writer != null) writer.flush();
        } catch (IOException e) {
            logException("flush " + file, e);
        }
    }

    private void write(String line) {
        long now = System.currentTimeMillis();
        try {
            rollIfNeeded(now);
            writer.write(timeFormat.format(new Date(now)) + " " + line);
            writer.newLine();
        } catch (IOException e) {
            logException("write " + file, e);
        }
    }

    /** Opens the file on the first line, and rolls it when the date of now is not its date. */
    private void rollIfNeeded(long now) throws IOException {
        String suffix = suffixFormat.format(new Date(now));
        if (writer == null) {
            currentSuffix = rollingToday && file.exists() && file.length() > 0
                    ? suffixFormat.format(new Date(file.lastModified())) : suffix;
        }
        if (!suffix.equals(currentSuffix)) {
            if (writer != null) writer.close();
            writer = null;
            File rolled = new File(file.getPath() + currentSuffix);
            if (!file.renameTo(rolled)) logError("roll failed: " + rolled);
            currentSuffix = suffix;
        }
        if (writer == null) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            writer = new BufferedWriter(new FileWriter(file, true));
        }
    }
}
