/*
 * Decodes a stream of AAC packets with a MediaCodec and plays the PCM output through an AudioTrack
 * on a worker thread. The constructor configures the decoder and starts the track, after which
 * callers start the thread and feed packets with putPacket. run drains the queue and decodes each
 * packet under the object's lock, and render writes every ready output buffer to the track. stop
 * ends the loop and releases codec and track under that same lock.
 */
package com.hy.changxianandroidsdk.play;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.hy.changxianandroidsdk.data.AVPacket;
import com.hy.changxianandroidsdk.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioThread implements Runnable {
    private static final String TAG = AudioThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int SAMPLE_RATE = 44100;
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * Unbounded hand-off between putPacket callers and the worker thread; run trims it whenever it
     * holds more than ten packets.
     */
    private final LinkedBlockingQueue<AVPacket> mPacketQueue = new LinkedBlockingQueue<>();
    private AudioTrack mAudioTrack;
    private MediaCodec mCodec;
    private Thread mThread;
    private ByteBuffer[] mOutputBuffers;
    private ByteBuffer[] mInputBuffers;

    private OnAudioLister mOnRenderLister;
    private boolean mStop;

    public interface OnAudioLister {
        void onAudioFrame(int size);
    }

    public AudioThread(OnAudioLister lister) {
        mThread = new Thread(this);
        mOnRenderLister = lister;
        initDecoder();
    }

    public void start() {
        if (!mThread.isInterrupted()) {
            mThread.start();
        }
    }


    public void stop() {
        // Checked by the run loop next to the interrupt status, so the loop ends after the packet
        // in progress.
        this.mStop = true;
        if (!mThread.isInterrupted()) {
            mThread.interrupt();
        }
        mPacketQueue.clear();
        // Taken under the same lock as render in run(), so the codec is never released in the
        // middle of a decode. Afterwards mCodec is null and render returns false, so nothing is
        // written to the AudioTrack once it is released here.
        synchronized (this) {
            releaseDecoder();
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    public void putPacket(AVPacket pPacket) {
        try {
            mPacketQueue.put(pPacket);
        } catch (InterruptedException ignored) {}
    }

    public void initDecoder() {
        if (mCodec == null) {
            try {
                mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // AAC LC at 44100 Hz with two channels. makeAACCodecSpecificData returns null only for a
        // rate missing from its table, and in that case the codec is left created but
        // unconfigured.
        MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC, SAMPLE_RATE, 2);
        if (format == null) {
            return;
        }

        mCodec.configure(format, null, null, 0);
        mCodec.start();

        // The arrays are fetched after start and are indexed by the buffer indices that render
        // gets from the codec.
        mOutputBuffers = mCodec.getOutputBuffers();
        mInputBuffers = mCodec.getInputBuffers();

        initAudioTrack();
    }

    /**
     * Builds a decoder format for ADTS-framed AAC plus a two-byte csd-0 AudioSpecificConfig: five
     * bits of object type, four bits of sampling-frequency index and four bits of channel count.
     */
    private MediaFormat makeAACCodecSpecificData(int profile, int sampleRate, int channelCount) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);

        int samplingFreq[] = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };

        // Finds the rate's position in the table, which is 4 for 44100; a rate that is not listed
        // leaves -1 and gives a null format.
        int sampleIndex = -1;
        for (int i = 0; i < samplingFreq.length; ++i) {
            if (samplingFreq[i] == sampleRate) {
                sampleIndex = i;
            }
        }

        if (sampleIndex == -1) {
            return null;
        }

        ByteBuffer csd = ByteBuffer.allocate(2);
        // With profile 2, index 4 and two channels, the first byte is 2<<3 | 4>>1 = 0x12 and the
        // second is (4<<7 & 0x80) | 2<<3 = 0x10; the low bit of the index lands in the second
        // byte's top bit.
        csd.put((byte)(profile << 3 | sampleIndex >> 1));

        csd.position(1);
        csd.put((byte)(((sampleIndex << 7) & 0x80) | (channelCount << 3)));
        csd.flip();
        format.setByteBuffer("csd-0", csd);

        return format;
    }

    private void initAudioTrack() {
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        int buffsize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLE_RATE, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                buffsize,
                AudioTrack.MODE_STREAM);

        setAudioTrackVolume(1.0f);
        mAudioTrack.play();
    }

    private void setAudioTrackVolume(float volume) {
        if (isInitialized()) {
            // setVolume exists only from API 21; on older devices both stereo channels get the
            // same gain.
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setAudioTrackVolumeV21(mAudioTrack, volume);
            } else {
                setAudioTrackVolumeV3(mAudioTrack, volume);
            }
        }
    }

    public boolean isInitialized() {
        return (mAudioTrack != null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setAudioTrackVolumeV21(AudioTrack audioTrack, float volume) {
        audioTrack.setVolume(volume);
    }

    private static void setAudioTrackVolumeV3(AudioTrack audioTrack, float volume) {
        audioTrack.setStereoVolume(volume, volume);
    }

    /**
     * The nested finally blocks run release even if stop throws and set mCodec to null even if
     * release throws, so render afterwards sees no codec.
     */
    public void releaseDecoder() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } finally {
                try {
                    mCodec.release();
                } finally {
                    mCodec = null;
                }
            }
        }
    }

    @Override
    public void run() {
        AVPacket packet;
        try {
            while (!Thread.interrupted() && !mStop) {
                packet = mPacketQueue.take();
                // drop stale packets when the queue falls behind
                while (mPacketQueue.size() > 10) {
                    packet = mPacketQueue.take();
                }

                synchronized (this) {
                    render(packet);
                    if (mOnRenderLister != null) {
                        mOnRenderLister.onAudioFrame(packet.size);
                    }
                }
            }
        } catch (InterruptedException pE) {
            // Restores the interrupt status that take cleared when it threw.
            Thread.currentThread().interrupt();
        } catch (Exception pE) {
            Log.e(TAG, "e = {}", pE);
        }
    }

    private boolean render(AVPacket packet) {
        if (mCodec == null) {
            return false;
        }

        // A zero timeout means no waiting: if no input buffer is free, the packet is dropped and
        // render returns false.
        int inputIndex = mCodec.dequeueInputBuffer(0);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = mInputBuffers[inputIndex];
            inputBuffer.clear();
            inputBuffer.put(packet.data, 0, packet.size);
            mCodec.queueInputBuffer(inputIndex, 0, packet.size, packet.pts, 0);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A negative result is a status code handled by the switch, and it also skips the
            // drain loop below.
            int index = mCodec.dequeueOutputBuffer(bufferInfo, 0);
            switch (index) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    mOutputBuffers = mCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat format = mCodec.getOutputFormat();
                    mAudioTrack.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // The input is already queued in the codec, so its output is drained on a
                    // later call.
                    return false;
                default:
                    break;
            }

            // Drains every output buffer that is ready now, copying bufferInfo.size bytes from
            // bufferInfo.offset. In MODE_STREAM, AudioTrack.write blocks until the bytes are
            // taken, which paces this loop to playback.
            while(index >= 0) {
                byte[] chunk = new byte[bufferInfo.size];
                ByteBuffer byteBuffer = mOutputBuffers[index];
                byteBuffer.position(bufferInfo.offset);
                byteBuffer.get(chunk);
                byteBuffer.clear();
                mAudioTrack.write(chunk, 0, bufferInfo.size);
                // Hands the buffer back to the codec; false because the PCM is not rendered to a
                // surface.
                mCodec.releaseOutputBuffer(index, false);
                index = mCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
            return true;
        }
        return false;
    }

    public void setOnRenderLister(OnAudioLister lister) {
        this.mOnRenderLister = lister;
    }
}
