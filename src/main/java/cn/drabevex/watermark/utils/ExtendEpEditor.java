package cn.drabevex.watermark.utils;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import java.util.List;

/**
 * A merge the editor lacks: one whose result has a chosen frame rate, for joining a still
 * picture's clip to a video.
 */
public class ExtendEpEditor {

    public static class OutputOption {
        final String outPath;
        int width;
        int height;
        /**
         * Frames per second of the result.
         */
        public int frameRate;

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
     * Joins the videos in list order, each fitted (letterboxed) into the option's size at its
     * frame rate, and reports like the editor's own jobs. Inputs without audio get silence when
     * any input has audio.
     */
    public static void merge(final List<EpVideo> videos, final OutputOption option, final OnEditorListener listener) {
        // facts are read by running ffmpeg, so off the caller's thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                int n = videos.size();
                boolean[] audio = new boolean[n];
                long[] durations = new long[n];
                boolean anyAudio = false;
                long total = 0;
                for (int i = 0; i < n; i++) {
                    String path = videos.get(i).getVideoPath();
                    audio[i] = VideoUitls.getVideoInfo(path).hasAudio;
                    anyAudio |= audio[i];
                    durations[i] = Jni.VideoUitls.getDuration(path);
                    total += durations[i];
                }
                // yuv420p needs even sizes
                String size = option.width / 2 * 2 + ":" + option.height / 2 * 2;
                StringBuilder cmd = new StringBuilder("-y");
                StringBuilder graph = new StringBuilder();
                StringBuilder inputs = new StringBuilder();
                for (int i = 0; i < n; i++) {
                    cmd.append(" -i ").append(videos.get(i).getVideoPath());
                    graph.append("[").append(i).append(":v:0]scale=").append(size)
                            .append(":force_original_aspect_ratio=decrease,pad=").append(size)
                            .append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=").append(option.frameRate)
                            .append("[v").append(i).append("];");
                    inputs.append("[v").append(i).append("]");
                    if (anyAudio) {
                        if (audio[i]) {
                            graph.append("[").append(i).append(":a:0]aformat=sample_rates=44100:channel_layouts=stereo");
                        } else {
                            graph.append("anullsrc=r=44100:cl=stereo,atrim=duration=").append(durations[i] / 1000000.0);
                        }
                        graph.append("[a").append(i).append("];");
                        inputs.append("[a").append(i).append("]");
                    }
                }
                graph.append(inputs).append("concat=n=").append(n).append(":v=1:a=").append(anyAudio ? 1 : 0)
                        .append("[v]").append(anyAudio ? "[a]" : "");
                cmd.append(" -filter_complex ").append(graph).append(" -map [v]");
                if (anyAudio) {
                    cmd.append(" -map [a]");
                }
                cmd.append(" -pix_fmt yuv420p ").append(option.outPath);
                EpEditor.execCmd(cmd.toString(), total, listener);
            }
        }).start();
    }
}
