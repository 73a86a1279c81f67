package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stands in for the video-editing library's native helper (package Jni, not served here): asks
 * Debian's ffprobe.
 */
public class VideoUitls {
    static final String FFPROBE = "/usr/bin/ffprobe";

    /**
     * The file's duration in microseconds, 0 when it can't be read.
     */
    public static long getDuration(String path) {
        try {
            Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-show_entries",
                    "format=duration", "-of", "default=nw=1:nk=1", path)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            while (reader.readLine() != null) {
                // drain
            }
            if (process.waitFor() != 0 || line == null) {
                return 0;
            }
            return Math.round(Double.parseDouble(line.trim()) * 1000000);
        } catch (Exception e) {
            return 0;
        }
    }
}
