/*
 * Wraps an Android MediaCodec H.264 encoder that takes raw planar YUV 4:2:0 frames and returns
 * encoded bytes. The constructor configures and starts the codec. offerEncoder then queues one
 * frame without blocking and drains output buffers while they are ready. Output is searched with
 * find and getSPS_PPS for the parameter-set markers, which are kept in the static SPS and PPS
 * shared by all instances and put in front of key frames once both are known. On any exception the
 * codec is rebuilt with the same settings.
 */
package com.melriren.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/*
公共编码类
*/
public class AvcEncoder 
{
	public static final String TAG = "AvcEncoder";
	public static final String ENCODING = "h264";

	/**
	 * These stay null until getSPS_PPS finds the markers; once set they are kept across codec
	 * rebuilds and shared with every other encoder.
	 */
	public static byte[] SPS = null;
	public static byte[] PPS = null;

	private MediaCodec mMediaCodec;
	
	byte[] m_info = null;
	int m_nCount = 0;
	/**
	 * Set true only by offerEncoder when the current call returned a key frame with SPS and PPS in
	 * front.
	 */
	boolean m_bGetKeyFrame = false;
	int m_nWidth;
	int m_nHeight;
	int m_nFramerate;
	int m_nBitrate;

	int m_width;
	int m_height;
	DataOutputStream out;
	FileOutputStream stream;
	public AvcEncoder(int width, int height,int framerate, int bitrate)
	{
		m_nWidth = width;
		m_nHeight = height;
		m_nFramerate = framerate;
		m_nBitrate = bitrate;
		startConfigue();
	}
	public void startConfigue() 
	{
		m_bGetKeyFrame = false;
		try
		{
			mMediaCodec = MediaCodec.createEncoderByType("video/avc");
		}
		catch (Exception ex) 
		{
		}		
		MediaFormat mediaFormat = 
				MediaFormat.createVideoFormat("video/avc", m_nWidth, m_nHeight);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_nBitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_nFramerate);//帧率
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
		// KEY_I_FRAME_INTERVAL is in seconds, so a key frame is requested every 5 seconds; at 15
		// frames per second that is about every 75 frames.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);				   //GOP间隔
		// CONFIGURE_FLAG_ENCODE makes the codec an encoder; no surface is used, so frames arrive
		// through the input byte buffers.
		mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();
	}
	
	public void close() 
	{
		try 
		{
			mMediaCodec.stop();
			mMediaCodec.release();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Scans sourceArray once from startingIndex and returns the index where a full copy of
	 * matchArray starts, or -1. Example: source {9,0,0,0,1,7}, match {0,0,0,1}, start 0: byte 9
	 * misses, bytes 1 to 4 match in turn with retval 1, and the match of the last byte returns 1.
	 * Null or empty arrays log an error and give -1.
	 */
	public static int find(byte[] sourceArray, byte[] matchArray,
			int startingIndex) 
	{
		int retval = -1;
		if(sourceArray!=null && matchArray!=null)
		{
			if (sourceArray.length != 0 && matchArray.length != 0)
			{
				int sidx = startingIndex, midx = 0;
				byte matchByte = matchArray[midx];
				for (; sidx < sourceArray.length; ++sidx) 
				{
					if (matchByte == sourceArray[sidx]) 
					{
						if (midx == 0) 
						{
							retval = sidx;
						} 
						else if (midx == matchArray.length - 1) 
						{
							return retval;
						}
						matchByte = matchArray[++midx];
					} 
					else 
					{
						retval = -1;
						midx = 0;
						matchByte = matchArray[midx];
					}
				}
				// only a partial match remained at the end of the source
				retval = -1;
			} 
			else 
			{
				Log.d(TAG, "ERROR in find : length 0");
			}
		}
		else
		{
			Log.d(TAG, "ERROR in find : null");
		}
		
		return retval;
	}
	
	/**
	 * Copies each parameter set out of hdr into the static SPS and PPS, starting the search at
	 * hdrInfoCount. A set runs from its marker up to the next FRAME_HDR found after it, or to the
	 * end of hdr: a marker at 0 followed by FRAME_HDR at 12 gives a 12-byte array. A set that is
	 * not found leaves the old static value in place.
	 */
	public static void getSPS_PPS(byte[] hdr, int hdrInfoCount)
	{
		byte[] SPS_HDR = new byte[] { 0x00, 0x00, 0x00, 0x01, 0x27 };
		byte[] PPS_HDR = new byte[] { 0x00, 0x00, 0x00, 0x01, 0x28 };

		byte[] FRAME_HDR = new byte[] { 0x00, 0x00, 0x00, 0x01 };

		int i = find(hdr, SPS_HDR, hdrInfoCount);
		Log.d(TAG, "spsStartingIndex: " + i);

		if (i >= 0)
		{
			int spsLength;

			int frameIndex = find(hdr, FRAME_HDR, i + 1);

			if (frameIndex >= 0) 
			{
				spsLength = frameIndex - i;
			} 
			else
			{
				spsLength = hdr.length - i;
			}

			if (spsLength > 0) 
			{
				SPS = new byte[spsLength];
				System.arraycopy(hdr, i, SPS, 0, spsLength);

			}
		}

		i = find(hdr, PPS_HDR, hdrInfoCount);
		
		Log.d(TAG, "ppsStartingIndex: " + i);

		if (i >= 0) 
		{
			int pps_len;
			

			int frameIndex = find(hdr, FRAME_HDR, i + 1);

			if (frameIndex >= 0) {
				pps_len = frameIndex - i;
			} else {
				pps_len = hdr.length - i;
			}

			if (pps_len > 0) {
				PPS = new byte[pps_len];
				System.arraycopy(hdr, i, PPS, 0, pps_len);

			}
		}
	}
	public void forceKeyFrame()
	{
	}
	/**
	 * Queues one frame without waiting and returns null if no input buffer is free. It then drains
	 * the output that is ready now, and data holds the buffers copied, one after another. Key frames
	 * are returned prefixed with SPS and then PPS.
	 */
	public byte[] offerEncoder(byte[] input)
	{
		byte[] data = null;
		// Reset per call, so it tells only whether this call's result carried a key frame.
		m_bGetKeyFrame = false;
		Log.d("Encode", "ENCODE FUNCTION CALLED inputLen=" + input.length
				+ " m_nCount=" + m_nCount);
		try
		{
			ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(0);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				int size = input.length;
				inputBuffer.put(input);
				// Every frame is queued with presentation time 0 and no flags.
				mMediaCodec
						.queueInputBuffer(inputBufferIndex, 0, size, 0, 0);
				Log.d("Encode", "InputBuffer queued");
			}
			else
			{
				Log.d("Encode", "inputBufferIndex < 0, returning null");
				return null;
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
					bufferInfo, 0);
			Log.d("Encode", "outputBufferIndex = " + outputBufferIndex);
			do
			{
				if (outputBufferIndex >= 0)
				{
					// Saved because the branches below assign a new array to data.
					byte[] earlier = data;
					ByteBuffer outBuffer = outputBuffers[outputBufferIndex];
					byte[] outData = new byte[bufferInfo.size];
					outBuffer.get(outData);
					if(ENCODING.equalsIgnoreCase("h264"))
					{
						// Every output buffer is searched from index 0 while either set is still
						// missing.
						if(SPS == null || SPS.length == 0 || PPS == null || PPS.length == 0)
						{
							getSPS_PPS(outData, 0);
						}
					}
					int len = outData.length;

					// A key frame is recognised when the fifth byte equals 0x25; while SPS or PPS
					// is still null such a frame is left out of the result and data keeps what
					// earlier buffers gave.
					if (ENCODING.equalsIgnoreCase("h264")
							&& (outData[4] == 0x25))
					{
						//这里获得IDR帧，也就是所说的关键帧
						if(SPS == null || PPS == null) 
						{
						} 
						else 
						{
							// The layout is SPS, then PPS, then the frame: with a 20-byte SPS, an
							// 8-byte PPS and a 1000-byte frame the array is 1028 bytes, with PPS
							// at 20 and the frame at 28.
							data = new byte[len + SPS.length + PPS.length];
							
							System.arraycopy(SPS, 0, data, 0, SPS.length);
							System.arraycopy(PPS, 0, data, SPS.length, PPS.length);
							System.arraycopy(outData, 0, data, SPS.length + PPS.length, outData.length);
							Log.d(TAG, "Frame no :idFrame keyframe2 ");
							m_bGetKeyFrame = true;
						} 
					} 
					else 
					{
						data = new byte[len];
						System.arraycopy(outData, 0, data, 0, outData.length);
					}
					// Output from earlier buffers of this call stays in front.
					if (earlier != null && data != earlier)
					{
						// Example: 30 bytes from earlier buffers plus a 1028-byte key frame join
						// into 1058 bytes.
						byte[] joined = new byte[earlier.length + data.length];
						System.arraycopy(earlier, 0, joined, 0, earlier.length);
						System.arraycopy(data, 0, joined, earlier.length, data.length);
						data = joined;
					}
					
					// ENCODING is the constant "h264", so only the first half of this condition
					// can apply. The buffer goes back to the codec either way.
					if((ENCODING.equalsIgnoreCase("h264") && 
							(SPS != null && PPS != null && SPS.length != 0 && PPS.length != 0))
							|| ENCODING.equalsIgnoreCase("h263"))
					{
						Log.e(TAG, "encode successfull");
					}
					mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
					outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
				} 
				else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
				{
					// The loop ends after this status, so output still pending is collected by a
					// later call.
					outputBuffers = mMediaCodec.getOutputBuffers();
					Log.e(TAG, "output buffer of encoder : info changed");
				} 
				else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{
					Log.e(TAG, "output buffer of encoder : format changed");
					// Subsequent data will conform to new format.
				} 
				else 
				{
					Log.e(TAG, "unknown value of outputBufferIndex : " + outputBufferIndex);
				}
			}while(outputBufferIndex >=0 );//读到最后一帧已经没有可输出的数据时，退出。
		}
		catch (Exception e) 
		{
			Log.d("EncodeDecode", "ERRORRRRRRRRRREncode_THREAD Exception");
			// The codec is rebuilt with the same size, rate and bitrate, and null is returned,
			// dropping this frame; the static SPS and PPS are kept.
			close();
			mMediaCodec = null;
			startConfigue();
			data = null;
		}
		return data;
	}
	private void swapYV12toI420(byte[] yv12bytes, byte[] i420bytes,
			int width, int height) 
	{
		System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
		System.arraycopy(yv12bytes, width * height + width * height / 4,
				i420bytes, width * height, width * height / 4);
		System.arraycopy(yv12bytes, width * height, i420bytes, width * height
				+ width * height / 4, width * height / 4);
	}
}
