package com.hy.changxianandroidsdk.data;

/**
 * One encoded media packet: the bytes in data[0..size) and its presentation time in microseconds.
 */
public class AVPacket {
    public byte[] data;
    public int size;
    public long pts;
}
