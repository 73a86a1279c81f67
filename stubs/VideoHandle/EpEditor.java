/*
 * Runs video edits by starting the ffmpeg binary at /usr/bin/ffmpeg as a child process, each
 * public call on a new thread named TAG, so the caller is never blocked. The public methods only
 * build an argument list, probing durations, frame rate or audio streams with ffprobe where
 * needed, and hand it to run. run adds quiet, progress-to-stdout options and turns each
 * out_time_us line into onProgress against the expected duration. It then calls onSuccess or
 * onFailure. Success needs exit code 0 and an existing file at the list's last argument, so that
 * argument must be the output path.
 */
package VideoHandle;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Jni.VideoUitls;

/**
 * Stands in for the video-editing library's editor (package VideoHandle, not served here). Each
 * job is one run of Debian's ffmpeg on a background thread: onProgress (0..1, ffmpeg's progress
 * output against the expected duration) while it runs, then onSuccess when ffmpeg exits with 0
 * and the output file is there, else onFailure. No call comes on the main thread.
 */
public class EpEditor {
    private static final String TAG = "EpEditor";
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String FFPROBE = "/usr/bin/ffprobe";
    /**
     * Merged audio is brought to one format before joining.
     */
    private static final String AUDIO_FORMAT = "sample_rates=44100:channel_layouts=stereo";

    /**
     * Which streams changePTS retimes; the other kind is left out of the result.
     */
    public enum PTS {
        VIDEO, AUDIO, ALL
    }

    public static class OutputOption {
        final String outPath;
        int width;
        int height;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Re-encodes one video with its clip, crop, rotation and mirror applied, scaled to the
     * option's size when one is set.
     */
    public static void exec(final EpVideo video, final OutputOption option, final OnEditorListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                args.add("-y");
                long durationUs;
                if (video.isClip) {
                    args.addAll(Arrays.asList("-ss", "" + video.clipStart, "-t", "" + video.clipDuration));
                    durationUs = (long) (video.clipDuration * 1000000);
                } else {
                    durationUs = VideoUitls.getDuration(video.videoPath);
                }
                args.addAll(Arrays.asList("-i", video.videoPath));
                List<String> filters = new ArrayList<>();
                if (video.isCrop) {
                    // yuv420p needs even sizes; crop moves x/y back inside the frame itself
                    filters.add("crop=" + even(video.cropWidth) + ":" + even(video.cropHeight) + ":"
                            + (int) video.cropX + ":" + (int) video.cropY);
                }
                if (video.rotation == 90) {
                    filters.add("transpose=clock");
                } else if (video.rotation == 180) {
                    filters.add("hflip,vflip");
                } else if (video.rotation == 270) {
                    filters.add("transpose=cclock");
                }
                if (video.mirror) {
                    filters.add("hflip");
                }
                if (option.width > 0 && option.height > 0) {
                    filters.add("scale=" + even(option.width) + ":" + even(option.height));
                }
                if (!filters.isEmpty()) {
                    args.addAll(Arrays.asList("-vf", join(filters, ",")));
                }
                args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac"));
                args.add(option.outPath);
                EpEditor.run(args, durationUs, listener);
            }
        });
    }

    /**
     * Runs ffmpeg with cmd, its arguments without the leading "ffmpeg", separated by spaces.
     * durationUs is the result's expected length, for progress.
     */
    public static void execCmd(final String cmd, final long durationUs, final OnEditorListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                for (String arg : cmd.trim().split(" ")) {
                    if (!arg.isEmpty()) {
                        args.add(arg);
                    }
                }
                EpEditor.run(args, durationUs, listener);
            }
        });
    }

    /**
     * Joins the videos in list order, each fitted (letterboxed) into the option's size at the
     * first video's frame rate. Inputs without audio get silence when any input has audio.
     */
    public static void merge(final List<EpVideo> videos, final OutputOption option, final OnEditorListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                int width = even(option.width);
                int height = even(option.height);
                String rate = probe(videos.get(0).videoPath, "v:0", "stream=avg_frame_rate");
                List<String> args = new ArrayList<>();
                args.add("-y");
                boolean anyAudio = false;
                boolean[] audio = new boolean[videos.size()];
                long[] durations = new long[videos.size()];
                long total = 0;
                for (int i = 0; i < videos.size(); i++) {
                    String path = videos.get(i).videoPath;
                    args.addAll(Arrays.asList("-i", path));
                    audio[i] = !probe(path, "a", "stream=index").isEmpty();
                    anyAudio |= audio[i];
                    durations[i] = VideoUitls.getDuration(path);
                    total += durations[i];
                }
                StringBuilder graph = new StringBuilder();
                StringBuilder inputs = new StringBuilder();
                for (int i = 0; i < videos.size(); i++) {
                    graph.append("[").append(i).append(":v:0]scale=").append(width).append(":").append(height)
                            .append(":force_original_aspect_ratio=decrease,pad=").append(width).append(":").append(height)
                            .append(":(ow-iw)/2:(oh-ih)/2,setsar=1");
                    if (!rate.isEmpty() && !rate.startsWith("0")) {
                        graph.append(",fps=").append(rate);
                    }
                    graph.append("[v").append(i).append("];");
                    inputs.append("[v").append(i).append("]");
                    if (anyAudio) {
                        if (audio[i]) {
                            graph.append("[").append(i).append(":a:0]aformat=").append(AUDIO_FORMAT);
                        } else {
                            graph.append("anullsrc=").append(AUDIO_FORMAT.replace("sample_rates", "r").replace("channel_layouts", "cl"))
                                    .append(",atrim=duration=").append(durations[i] / 1000000.0);
                        }
                        graph.append("[a").append(i).append("];");
                        inputs.append("[a").append(i).append("]");
                    }
                }
                graph.append(inputs).append("concat=n=").append(videos.size()).append(":v=1:a=").append(anyAudio ? 1 : 0)
                        .append("[v]").append(anyAudio ? "[a]" : "");
                args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
                if (anyAudio) {
                    args.addAll(Arrays.asList("-map", "[a]"));
                }
                args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", option.outPath));
                EpEditor.run(args, total, listener);
            }
        });
    }

    /**
     * Makes a clip of one picture shown for one frame at rate frames per second, fitted into w by
     * h.
     */
    public static void pic2video(final String picPath, final String outPath, final int w, final int h, final float rate,
                                 final OnEditorListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                int width = even(w);
                int height = even(h);
                List<String> args = new ArrayList<>(Arrays.asList("-y", "-loop", "1", "-framerate", "" + rate,
                        "-t", "" + (1 / rate), "-i", picPath,
                        "-vf", "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease,pad="
                                + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2,setsar=1",
                        "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", outPath));
                EpEditor.run(args, (long) (1000000 / rate), listener);
            }
        });
    }

    /**
     * Plays the file backwards: the video when video is true, the audio when audio is true (the
     * other is copied as it is).
     */
    public static void reverse(final String inPath, final String outPath, final boolean video, final boolean audio,
                               final OnEditorListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", inPath));
                if (video) {
                    args.addAll(Arrays.asList("-vf", "reverse", "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p"));
                } else {
                    args.addAll(Arrays.asList("-c:v", "copy"));
                }
                if (audio) {
                    args.addAll(Arrays.asList("-af", "areverse", "-c:a", "aac"));
                } else {
                    args.addAll(Arrays.asList("-c:a", "copy"));
                }
                args.add(outPath);
                EpEditor.run(args, VideoUitls.getDuration(inPath), listener);
            }
        });
    }

    /**
     * Plays the file times as fast (2 halves its length). pts says which streams are retimed and
     * kept.
     */
    public static void changePTS(final String inPath, final String outPath, final float times, final PTS pts,
                                 final OnEditorListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", inPath));
                if (pts == PTS.AUDIO) {
                    args.add("-vn");
                } else {
                    args.addAll(Arrays.asList("-filter:v", "setpts=PTS/" + times, "-c:v", "libx264", "-preset", "veryfast",
                            "-pix_fmt", "yuv420p"));
                }
                if (pts == PTS.VIDEO) {
                    args.add("-an");
                } else {
                    // one atempo step takes 0.5 at the least
                    StringBuilder tempo = new StringBuilder();
                    float rest = times;
                    while (rest < 0.5f) {
                        tempo.append("atempo=0.5,");
                        rest /= 0.5f;
                    }
                    tempo.append("atempo=").append(rest);
                    args.addAll(Arrays.asList("-filter:a", tempo.toString(), "-c:a", "aac"));
                }
                args.add(outPath);
                EpEditor.run(args, (long) (VideoUitls.getDuration(inPath) / times), listener);
            }
        });
    }

    private static void background(Runnable job) {
        new Thread(job, TAG).start();
    }

    /**
     * Runs ffmpeg on this thread and reports to the listener. The last argument is the output
     * file.
     */
    private static void run(List<String> args, long durationUs, OnEditorListener listener) {
        List<String> command = new ArrayList<>(Arrays.asList(FFMPEG, "-nostdin", "-hide_banner", "-v", "error",
                "-progress", "pipe:1", "-nostats"));
        command.addAll(args);
        StringBuilder log = new StringBuilder();
        boolean success = false;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    if (durationUs > 0) {
                        try {
                            float progress = Long.parseLong(line.substring(12)) / (float) durationUs;
                            listener.onProgress(Math.max(0f, Math.min(1f, progress)));
                        } catch (NumberFormatException e) {
                            // "N/A" before the first frame
                        }
                    }
                } else if (!line.matches("[a-z0-9_]+=.*")) {
                    log.append(line).append('\n');
                }
            }
            success = process.waitFor() == 0 && new File(args.get(args.size() - 1)).exists();
        } catch (Exception e) {
            log.append(e);
        }
        if (success) {
            listener.onSuccess();
        } else {
            Log.e(TAG, command + "\n" + log);
            listener.onFailure();
        }
    }

    /**
     * One ffprobe entry of the given streams, "" when there is none.
     */
    private static String probe(String path, String streams, String entry) {
        try {
            Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-select_streams", streams,
                    "-show_entries", entry, "-of", "csv=p=0", path).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            while (reader.readLine() != null) {
                // drain
            }
            return process.waitFor() == 0 && line != null ? line.trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static int even(float size) {
        return ((int) size) / 2 * 2;
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
