package com.galvonex.audio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AmrUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String clip(String name, String header) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.getBytes("US-ASCII"));
            out.write(new byte[64]);
        }
        return file.getPath();
    }

    /**
     * The header picks the recognizer's rate: narrow-band AMR (type 1) is sent at 8 kHz, wide-band
     * (type 2) and anything else at 16 kHz; a WAV or a missing file is no AMR (0).
     */
    @Test
    public void theHeaderTellsNarrowFromWideBand() throws Exception {
        assertEquals(1, AmrUtils.getAmrType(clip("nb.xt", "#!AMR\n")));
        assertEquals(2, AmrUtils.getAmrType(clip("wb.xt", "#!AMR-WB\n")));
        assertEquals(0, AmrUtils.getAmrType(clip("voice.wav", "RIFF\0\0\0\0WAVE")));
        assertEquals(0, AmrUtils.getAmrType(new File(folder.getRoot(), "none.xt").getPath()));
    }
}
