package com.galvonex.lib.voice.soundtouch.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignatureRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Decoded AMR samples are wrapped as 16 bit mono WAV before SoundTouch reads them.
     */
    @Test
    public void pcmToWavWritesRiffHeaderBeforeSamples() throws Exception {
        File pcm = folder.newFile("voice.pcm");
        byte[] samples = new byte[640];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(samples);
        }
        File wav = new File(folder.getRoot(), "voice.wav");

        assertTrue(SignatureRequest.pcmToWav(pcm.getPath(), wav.getPath(), 16000));

        byte[] data = Files.readAllBytes(wav.toPath());
        assertEquals(44 + samples.length, data.length);
        ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(data, 0, 4, "US-ASCII"));
        assertEquals(36 + samples.length, header.getInt(4));
        assertEquals("WAVEfmt ", new String(data, 8, 8, "US-ASCII"));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(data, 36, 4, "US-ASCII"));
        assertEquals(samples.length, header.getInt(40));
        assertEquals(samples[100], data[44 + 100]);
    }

    /**
     * Files that are neither WAV nor AMR get no processor, so the manager reports them unsupported.
     */
    @Test
    public void createRefusesOtherFormats() throws Exception {
        File mp3 = folder.newFile("voice.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write("ID3xxxxxx".getBytes("US-ASCII"));
        }
        assertNull(SignatureRequest.create(mp3.getPath(), null));
    }
}
