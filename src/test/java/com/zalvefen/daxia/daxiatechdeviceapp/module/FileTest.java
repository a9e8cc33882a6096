/*
 * Tests the file module through the Js harness: ringtone titles read from the media provider,
 * saving a source file into the app's recordFile folder, listing and deleting what is there, and
 * downloading over HTTP into the same folder. Each test gets a fresh harness from the field
 * initialiser. A Reply may be reused across calls, so each assertion reads what the latest call
 * settled. Rejections are checked through the reply's code or message, and a name that climbs out
 * with ".." must leave nothing beside the folder.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.zalvefen.daxia.daxiatechdeviceapp.Js;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileTest {
    private final Js js = Js.start();
    /**
     * Folder under the app's files dir where saves and downloads are expected to land; the tests
     * build expected paths from it.
     */
    private final File recordDir = new File(js.app.getFilesDir(), "recordFile");

    /** The media provider's internal ringtones: two of them. */
    public static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's columns as given, so any URI other than the internal
            // audio one yields an empty result with those columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                for (int id = 1; id <= 2; id++) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        // A column starting with a double quote is treated as a quoted literal and
                        // gets the queried URI; every other non-id column gets the title. With
                        // projection {"_id", "title"} the second row is {2, "Ring 2"}.
                        row[i] = projection[i].equals("_id") ? id : projection[i].startsWith("\"")
                                ? uri.toString() : "Ring " + id;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void ringtoneTitlesComeWithTheirUris() {
        Js.Reply reply = new Js.Reply();
        js.call("FileUtilModule", "getRingtoneTitleList", reply);
        // No provider is registered for the media authority yet, so the module is expected to
        // return an empty list rather than fail.
        assertTrue(((List<?>) reply.value).isEmpty());
        // From here on, queries on MediaStore.AUTHORITY reach Ringtones.
        Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
        js.call("FileUtilModule", "getRingtoneTitleList", reply);
        // Index 1 is the row with id 2, so the list is expected to keep the cursor's order.
        Map<?, ?> second = (Map<?, ?>) ((List<?>) reply.value).get(1);
        assertEquals("Ring 2", second.get("title"));
        // The expected uri is the internal audio URI with the row id appended, "/2" here.
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2", second.get("uri"));
    }

    /**
     * Writes content as UTF-8 into a fresh temp file in the cache dir, giving each save a distinct
     * existing source path.
     */
    private File source(String content) throws IOException {
        File file = File.createTempFile("voice", ".mp3", js.app.getCacheDir());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void savedFilesAreListedAndDeleted() throws IOException {
        Js.Reply reply = new Js.Reply();
        File written = new File(recordDir, "a.mp3");
        js.call("FileUtilModule", "saveFileToSdCard", source("abc").getPath(), "a.mp3", reply);
        // settles counts how often the reply was resolved or rejected, so the save must settle
        // exactly once; a null code means it did not reject.
        assertEquals(1, reply.settles);
        assertNull(reply.code);
        assertEquals("abc", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
        // Pins the modification time so mtime has a known value; setLastModified returns false if
        // the file system refuses it.
        assertTrue(written.setLastModified(1797501390000L));
        js.call("FileUtilModule", "readDir", reply);
        Map<?, ?> entry = (Map<?, ?>) ((List<?>) reply.value).get(0);
        assertEquals("a.mp3", entry.get("name"));
        // "abc" is three bytes in UTF-8, and type 0 is what a plain file is expected to list as.
        assertEquals(3, entry.get("size"));
        assertEquals(0, entry.get("type"));
        // Compared with the value read back rather than the literal, because the file system may
        // keep the time at coarser precision; it crosses the bridge as a double.
        assertEquals((double) written.lastModified(), entry.get("mtime"));
        js.call("FileUtilModule", "deleteFile", written.getPath(), reply);
        assertEquals("文件已删除", reply.value);
        assertFalse(written.exists());
        // Deleting a path that is already gone resolves with the not-found message instead of
        // rejecting.
        js.call("FileUtilModule", "deleteFile", written.getPath(), reply);
        assertEquals("文件不存在", reply.value);
    }

    @Test
    public void saveRejectsANameOutsideTheFolderAndAMissingSource() throws IOException {
        Js.Reply reply = new Js.Reply();
        // "../x" would resolve to files/x beside recordFile, so the save must reject and create
        // nothing there.
        js.call("FileUtilModule", "saveFileToSdCard", source("x").getPath(), "../x", reply);
        assertTrue(reply.message.startsWith("Invalid file name"));
        assertFalse(new File(js.app.getFilesDir(), "x").exists());
        // A fresh reply, since the previous one has already settled.
        reply = new Js.Reply();
        js.call("FileUtilModule", "saveFileToSdCard", "/no/such/file", "b.mp3", reply);
        assertEquals("ENOENT", reply.code);
    }

    @Test
    public void deleteFileRemovesAFolderWithItsFiles() throws IOException {
        File folder = new File(recordDir, "folder");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "f").toPath(), new byte[]{1});
        Js.Reply reply = new Js.Reply();
        // The folder still holds a file, so the call must remove both and settle once.
        js.call("FileUtilModule", "deleteFile", folder.getPath(), reply);
        assertFalse(folder.exists());
        assertEquals(1, reply.settles);
        assertEquals("文件已删除", reply.value);
    }

    @Test
    public void downloadSavesWhatTheServerServesIntoTheFolder() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voice", exchange -> {
            byte[] body = "voice data".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice";
            js.ask("FileUtilModule", "DownloadVoiceThread", url, "v.amr");
            // The traversal name must not write v.amr into the files dir; this is checked after
            // the server stops.
            js.ask("FileUtilModule", "DownloadVoiceThread", url, "../v.amr");
        } finally {
            // Stopping in finally frees the port even when a call throws; the file assertions run
            // after this point, so the download must already have finished.
            server.stop(0);
        }
        assertEquals("voice data", new String(Files.readAllBytes(new File(recordDir, "v.amr").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(js.app.getFilesDir(), "v.amr").exists());
    }
}
