/*
 * Unit tests for AudioCacheMap. One checks that createFileName picks names clashing with neither
 * mapped names nor files in the cache directory. The other checks how merge combines a loaded map
 * with one in use. Both set the static directory to a fresh temporary folder first.
 */
package com.dratebex.myasmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AudioCacheMapTest {
    @Test
    public void newFileNamesAvoidTheItemsNamesAndTheFilesOnDisk() throws Exception {
        File directory = Files.createTempDirectory("audio").toFile();
        AudioCacheMap.setDirectory(directory.getPath());
        AudioCacheMap map = new AudioCacheMap(4, null);
        String first = map.createFileName("http://a/track.wav");
        map.setFileName("http://a/track.wav", first);
        String second = map.createFileName("http://b/track.wav");
        assertNotEquals(first, second);
        // The second name is now taken on disk without being mapped, and later names must still
        // avoid it.
        assertTrue(new File(directory, second).createNewFile());
        String third = map.createFileName("http://c/track.wav?x=1");
        // Slashes and the query in the address must not leak into the name, which has to be a
        // single file name in the directory.
        assertFalse(third.contains("/") || third.equals(second));
        assertFalse(new File(directory, map.createFileName("http://d/track.wav")).exists());
    }

    @Test
    public void mergingKeepsTheInUseItemsButNeverLosesADownload() throws Exception {
        File directory = Files.createTempDirectory("audio").toFile();
        AudioCacheMap.setDirectory(directory.getPath());
        List<String> deleted = new ArrayList<>();
        AudioCacheMap loaded = new AudioCacheMap(4, (key, path, ok) -> deleted.add(key + ok));
        AudioCacheMap inUse = new AudioCacheMap(4, null);
        loaded.setFileName("kept", "kept.wav");
        loaded.setDownloaded("kept", true);
        inUse.setStatus("kept", CacheItem.CacheStatus.QUEUED);
        assertTrue(new File(directory, "old.wav").createNewFile());
        loaded.setFileName("replaced", "old.wav");
        loaded.setDownloaded("replaced", true);
        inUse.setFileName("replaced", "new.wav");
        inUse.setDownloaded("replaced", true);
        inUse.setValue("added", 7);

        // Expected: kept keeps its download flag though inUse only queued it; replaced takes
        // inUse's file, and old.wav is deleted; added comes across from inUse.
        loaded.merge(inUse);

        assertTrue(loaded.isDownloaded("kept"));
        assertEquals("new.wav", loaded.getFileName("replaced"));
        assertEquals(7, loaded.getItem("added").value);
        assertFalse(new File(directory, "old.wav").exists());
        // The listener records each key followed by its ok flag, so "replacedtrue" means exactly
        // one deletion, of replaced's old file, reported as succeeded.
        assertEquals("[replacedtrue]", deleted.toString());
    }
}
