/*
 * Wraps a native audio gate library behind one shared instance that keeps integer handles to
 * native gate objects. The library is loaded in the static initializer, before any native method
 * can run. openNtcGate must come first, because initShortNp and processNtc pass the stored
 * ntcGateHandle into native code, and close later releases whatever handles are still open.
 */
package com.garreno.ntc.audio.recorder;

public class NTCGate {

    private static NTCGate instance = null;
    /**
     * A value of -1 means no gate is open, and close checks for it before releasing.
     */
    int noiseGateHandle = -1;
    int ntcGateHandle = -1;

    static {
        System.loadLibrary("_ntc_gate");
    }

    private NTCGate() {

    }

    /**
     * The unsynchronized check skips locking once the instance exists, and the second check under
     * the class lock stops two threads that both saw null from each creating an instance.
     */
    public static NTCGate getInstance() {
        if (instance == null) {
            synchronized (NTCGate.class) {
                if (instance == null) {
                    instance = new NTCGate();
                }
            }
        }
        return instance;
    }

    public int processNtc(int handle, short[] input, short[] output, short[] ref, int length, float attack, float release, int name_length, boolean isVideo, boolean isSox,
                          boolean isNoNtc) {
        // The stored gate handle goes first and the caller's handle becomes the native ref_handle;
        // the native result is returned unchanged.
        return throughNTC(ntcGateHandle, handle, input, output, ref, length, attack, release, name_length, isVideo, isSox, isNoNtc);
    }

    public void openNtcGate(int model, int fps, int sampleRate) {
        int handle = getNTCGate(model, fps, sampleRate);
        // The handle returned by native code is kept for later processNtc, initShortNp and close
        // calls.
        ntcGateHandle = handle;
    }

    public void initShortNp(short[] data) {
        initNpShort(ntcGateHandle, data);
    }

    public native void antiNoise(int handle, byte[] data, byte[] ref_data, float level, float attack, float range);

    public native void antiNoiseGate(int handle, int ref_handle, byte[] data, byte[] ref_data, float attack, float release, float level);

    public void close() {
        if (-1 != noiseGateHandle) {
            closeNoiseGate(noiseGateHandle);
            noiseGateHandle = -1;
        }
        // Each handle is set back to -1 after release, so calling close a second time does
        // nothing.
        if (-1 != ntcGateHandle) {
            closeNTCGate(ntcGateHandle);
            ntcGateHandle = -1;
        }
    }

    public native void closeNTCGate(int handle);

    public native void closeNoiseGate(int handle);

    public native int getNTCGate(int model, int fps, int sampleRate);

    public native int getNoiseGate(int sampleRate);

    public native void initNp(int handle, byte[] data);

    public native void initNpShort(int handle, short[] data);

    public native int throughNTC(int handle, int ref_handle, short[] data, short[] data2, short[] ref_data, int length,
                                 float attack, float release, int name_length, boolean isVideo, boolean is_sox, boolean is_not_ntc_able);


    public native void throughNTCGate(int handle, int ref_handle, byte[] data, byte[] ref_data, float attack, float release, int name_length,
                                      boolean isVideo, boolean isNtcAble);

    public native void throughNTCGateShort(int handle, int ref_handle, short[] data, short[] ref_data, float attack, float release, int name_length,
                                           boolean isVideo, boolean isNtcAble);
}
