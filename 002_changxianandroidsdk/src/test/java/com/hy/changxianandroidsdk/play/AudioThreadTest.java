/*
 * Robolectric tests for AudioThread that install a fake AAC decoder and an AudioTrack listener, so
 * that the PCM bytes reaching the track and the values passed to the frame callback can be checked
 * exactly.
 */
package com.hy.changxianandroidsdk.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.MediaFormat;

import com.hy.changxianandroidsdk.data.AVPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioThreadTest {
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Runs on the player's thread; the lock on pcm pairs with the test's read.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener written = (track, data, format) -> {
        synchronized (pcm) {
            pcm.write(data, 0, data.length);
        }
    };
    private final List<Integer> frames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The host's AAC decoder: each byte b of input becomes the two PCM bytes b, b+1.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 128, (in, out) -> {
            while (in.hasRemaining()) {
                byte b = in.get();
                out.put(b).put((byte) (b + 1));
            }
        }));
        ShadowAudioTrack.addAudioDataListener(written);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(written);
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * Bytes 10*size+i with pts at size*23000 µs, so packet(2) is {20, 21} and decodes to 20, 21,
     * 21, 22.
     */
    private static AVPacket packet(int size) {
        AVPacket packet = new AVPacket();
        packet.data = new byte[size];
        for (int i = 0; i < size; i++) {
            packet.data[i] = (byte) (10 * size + i);
        }
        packet.size = size;
        packet.pts = size * 23_000L;
        return packet;
    }

    /**
     * Returns on timeout without failing; the assertion that follows reports any shortfall.
     */
    private void awaitFrames(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (frames.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void queuedPacketsAreDecodedToTheAudioTrack() throws Exception {
        AudioThread thread = new AudioThread(frames::add);
        assertTrue(thread.isInitialized());
        thread.start();
        for (int size = 1; size <= 3; size++) {
            thread.putPacket(packet(size));
            awaitFrames(size);
        }
        thread.stop();

        // In these tests the callback's values equal the sizes of the packets played, so they show
        // which packets got through.
        assertEquals(List.of(1, 2, 3), frames);
        synchronized (pcm) {
            // The expected bytes are the three packets decoded in order: {10}, {20,21} and
            // {30,31,32}, each byte b becoming b, b+1.
            assertArrayEquals(new byte[] {10, 11, 20, 21, 21, 22, 30, 31, 31, 32, 32, 33}, pcm.toByteArray());
        }
    }

    @Test
    public void packetsPastTenAreDroppedAndStopReleasesTheCodec() throws Exception {
        AudioThread thread = new AudioThread(frames::add);
        // All 15 packets are queued before the thread starts, so the queue limit applies to them
        // all at once.
        for (int size = 1; size <= 15; size++) {
            thread.putPacket(packet(size));
        }
        thread.start();
        awaitFrames(11);

        // The first packet taken, then four more, are dropped so that ten stay queued.
        assertEquals(List.of(5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), frames);

        thread.stop();
        // mCodec is private, so it is read by reflection; null after stop means the codec was let
        // go.
        Field codec = AudioThread.class.getDeclaredField("mCodec");
        codec.setAccessible(true);
        assertNull(codec.get(thread));
    }

    @Test
    public void stopReleasesTheAudioTrack() throws Exception {
        AudioThread thread = new AudioThread(frames::add);
        Field field = AudioThread.class.getDeclaredField("mAudioTrack");
        field.setAccessible(true);
        AudioTrack track = (AudioTrack) field.get(thread);
        thread.start();
        thread.putPacket(packet(1));
        awaitFrames(1);

        thread.stop();
        // A released AudioTrack reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }
}
