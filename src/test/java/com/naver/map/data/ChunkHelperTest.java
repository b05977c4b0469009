/*
 * Tests ChunkHelper.extract on zip archives built in memory and read through ChunkInputStream. One
 * test checks that nested files, a directory entry and a large entry are written under the target,
 * and that the progress monitor ends at the stream's read size. The other checks that truncated
 * archives and an entry climbing out of the target both end in IOException.
 */
package com.naver.map.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.naver.map.util.ChunkInputStream;
import com.naver.map.util.ProgressMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChunkHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate entry name and content; a name ending in a slash with empty content
     * becomes a directory entry. Entries use the stream's default deflate compression.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zos.putNextEntry(new ZipEntry(namesAndContents[i]));
                zos.write(namesAndContents[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void extractsNestedFilesReportingTheBytesRead() throws IOException {
        StringBuilder big = new StringBuilder();
        // Gives 23890 characters (10 two-char, 90 three-char, 900 four-char and 4000 five-char
        // items), a multi-kilobyte entry.
        for (int i = 0; i < 5000; i++) {
            big.append(i).append(',');
        }
        byte[] chunk = zip("map/index", "G1", "map/0.z", big.toString(), "nbp/", "", "style.json", "{}");
        ChunkInputStream in = new ChunkInputStream(new ByteArrayInputStream(chunk), chunk.length);
        ProgressMonitor monitor = new ProgressMonitor();
        // The target does not exist yet; extract creates it along with map/.
        File target = new File(tmp.getRoot(), "G1.temp");

        ChunkHelper.extract(in, target, monitor);

        assertEquals("G1", new String(Files.readAllBytes(new File(target, "map/index").toPath()), "UTF-8"));
        assertEquals(big.toString(), new String(Files.readAllBytes(new File(target, "map/0.z").toPath()), "UTF-8"));
        assertEquals("{}", new String(Files.readAllBytes(new File(target, "style.json").toPath()), "UTF-8"));
        assertTrue(new File(target, "nbp").isDirectory());
        // Progress must equal what the stream counted and cover the whole archive, including the
        // central directory after the entries.
        assertEquals(in.getReadSize(), monitor.getProgress());
        assertTrue(monitor.getProgress() >= chunk.length);
    }

    @Test
    public void refusesTruncatedChunksAndEntriesOutsideTheTarget() throws IOException {
        byte[] chunk = zip("a/one", "first file", "a/two", "second file");
        // Cut inside the second entry, and right after the first one (where entries end).
        int firstEnd = 4;
        // Starts at offset 4, past the first entry's own header, and looks for the next local file
        // header signature, which opens the second entry.
        while (!(chunk[firstEnd] == 'P' && chunk[firstEnd + 1] == 'K' && chunk[firstEnd + 2] == 3)) {
            firstEnd++;
        }
        // chunk.length - 1 drops only the last byte of the end-of-central-directory record.
        for (int length : new int[] { chunk.length - 30, firstEnd, chunk.length - 1 }) {
            assertFails(Arrays.copyOf(chunk, length), "cut at " + length);
        }
        // tmp.newFolder() sits directly under tmp's root, so ../escaped would land in the root,
        // which the next line checks.
        assertFails(zip("../escaped", "x"), "entry leaving the target");
        assertFalse(new File(tmp.getRoot(), "escaped").exists());
    }

    private void assertFails(byte[] chunk, String what) throws IOException {
        try {
            // Each attempt gets a fresh folder and a null monitor. Only IOException counts as a
            // refusal; any other exception fails the test.
            ChunkHelper.extract(new ChunkInputStream(new ByteArrayInputStream(chunk), chunk.length),
                    tmp.newFolder(), null);
            fail(what);
        } catch (IOException expected) {
        }
    }
}
