package cn.drabevex.watermark;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.server.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The stand-in server on a free loopback port, in a temp folder (data: a copy of the shipped
 * data files; files/ served for download; uploads), with the app's server URL pointing at it.
 */
public class ServerFixture implements AutoCloseable {
    public final File root;
    public final File banners;
    public final File files;
    public final AppServer server;

    public ServerFixture() throws IOException {
        root = Files.createTempDirectory("appserver").toFile();
        File data = new File(root, "data");
        files = new File(root, "files");
        data.mkdirs();
        files.mkdirs();
        banners = new File(data, "banners.json");
        for (File shipped : new File("stubs/data").listFiles(File::isFile)) {
            Files.copy(shipped.toPath(), new File(data, shipped.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new AppServer(data, files, new File(root, "state")).start(0);
        PreferencesUtils.set(RuntimeEnvironment.getApplication(), "server_url", server.getUrl());
    }

    public String url(String path) {
        return server.getUrl() + path;
    }

    /** A 1 s sample video in files/, served at /files/NAME. */
    public File video(String name) throws IOException {
        File out = new File(files, name);
        Files.move(VideoTestHelper.video(name, "testsrc=size=160x120:rate=25", 1, false).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return out;
    }

    @Override
    public void close() throws IOException {
        server.stop();
        try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
            walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
