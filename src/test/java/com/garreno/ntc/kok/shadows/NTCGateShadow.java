package com.garreno.ntc.kok.shadows;

import com.garreno.ntc.audio.recorder.NTCGate;

import nativecodec.NtcGateLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * NTCGate as written loads lib_ntc_gate.so, which can't be had. Listed in robolectric.properties,
 * this shadow has Robolectric instrument NTCGate: its System.loadLibrary becomes a no-op and its
 * native methods calls to this shadow, which hands the ones the app calls to the stand-in
 * nativecodec.NtcGateLib.
 */
@Implements(value = NTCGate.class, isInAndroidSdk = false)
public class NTCGateShadow {
	@Implementation
	public int getNTCGate(int model, int fps, int sampleRate) {
		return NtcGateLib.open(model, fps, sampleRate);
	}

	@Implementation
	public void initNpShort(int handle, short[] data) {
		NtcGateLib.initNoiseProfile(handle, data);
	}

	@Implementation
	public int throughNTC(int handle, int ref_handle, short[] data, short[] data2, short[] ref_data, int length,
			float attack, float release, int name_length, boolean isVideo, boolean is_sox, boolean is_not_ntc_able) {
		return NtcGateLib.process(handle, data, data2, ref_data, attack, release, is_not_ntc_able);
	}

	@Implementation
	public void closeNTCGate(int handle) {
		NtcGateLib.close(handle);
	}
}
