/*
 * Mirrors the decoder for encoding: it holds a native encoder handle from construction until
 * destroy, which zeroes the handle so that later calls do nothing.
 */
package com.evrovan.speech.longasr.speex;

/**
 * Speex Encoder
 */
public class SpeexEncoder extends SpeexCodec {

	public SpeexEncoder() {
		super();
		super.setHandle(createEncoder(1, 7));
	}

	public void destroy() {
		if(super.handle != 0)
			destroyEncoder(super.handle);
		super.handle = 0L;
	}

	public int encode(short[] decoded, byte[] encoded) {
		if(super.handle == 0)
			return -1;
		return this.encode(super.handle, decoded, encoded);
	}

	public byte[] encode(short[] decoded) {
		// Sizes the output from the sample count through native code; a non-positive size returns
		// null.
		int encodedSizeInBytes = super.encodedSizeInBytes(super.handle, decoded.length);
		if(encodedSizeInBytes <= 0)
			return null;
		byte[] encoded = new byte[encodedSizeInBytes];
		this.encode(decoded, encoded);
		return encoded;
	}
}
