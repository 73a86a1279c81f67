package cn.drabevex.watermark.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A video's stream facts, read through the editor: ffmpeg copies the first seconds' packets into
 * a framecrc listing (stream kinds and time bases in its header, one line per packet with its
 * duration), which works the same wherever the editor's ffmpeg runs.
 */
public class VideoUitls {
    /**
     * Seconds of packets read for the frame rate.
     */
    private static final int SAMPLE_SECONDS = 10;

    public static class VideoInfo {
        int frameRate;
        boolean hasAudio;

        /**
         * Average frames per second of the video stream, rounded; 0 when unknown.
         */
        public int getFrameRate() {
            return frameRate;
        }
    }

    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        File listing = null;
        try {
            listing = File.createTempFile("video_info", ".txt");
            if (!ExtendFFmpegUtil.execSync("-y -i " + path + " -map 0:v:0? -map 0:a:0? -c copy -t " + SAMPLE_SECONDS
                    + " -f framecrc " + listing.getAbsolutePath())) {
                return info;
            }
            Map<String, String> kinds = new HashMap<>();
            Map<String, Double> timeBases = new HashMap<>();
            String video = null;
            int frames = 0;
            long ticks = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader(listing))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("#media_type ")) {
                        // "#media_type 0: video"
                        String stream = line.substring(12, line.indexOf(':'));
                        String kind = line.substring(line.indexOf(':') + 1).trim();
                        kinds.put(stream, kind);
                        info.hasAudio |= "audio".equals(kind);
                    } else if (line.startsWith("#tb ")) {
                        // "#tb 0: 1/12800"
                        String[] fraction = line.substring(line.indexOf(':') + 1).trim().split("/");
                        timeBases.put(line.substring(4, line.indexOf(':')),
                                Double.parseDouble(fraction[0]) / Double.parseDouble(fraction[1]));
                    } else if (!line.startsWith("#")) {
                        // "stream, dts, pts, duration, size, checksum"
                        String[] fields = line.split(",");
                        String stream = fields[0].trim();
                        if (video == null && "video".equals(kinds.get(stream))) {
                            video = stream;
                        }
                        if (stream.equals(video)) {
                            frames++;
                            ticks += Long.parseLong(fields[3].trim());
                        }
                    }
                }
            }
            if (video != null && ticks > 0 && timeBases.containsKey(video)) {
                info.frameRate = (int) Math.round(frames / (ticks * timeBases.get(video)));
            }
        } catch (IOException | RuntimeException e) {
            // facts not read stay unknown
        } finally {
            if (listing != null) {
                listing.delete();
            }
        }
        return info;
    }
}
