/*
 * Wraps an Android MediaCodec H.264 decoder that takes whole encoded buffers and hands back raw
 * decoded bytes. The constructor builds and starts the codec from the fixed SPS and PPS arrays.
 * Each offerDecode call then queues one input buffer and polls once for output, so a decoded frame
 * may come back on a later call than the one that fed it. Any exception inside offerDecode tears
 * the codec down and rebuilds it with the same size.
 */
package com.melriren.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class AvcDecoder {
	private MediaCodec mMediaCodec;

	int mCount=0;
	int m_width;
	int m_height;
	int FRAME_RATE=15;
	
	byte[] SPS ={0x00,0x00,0x00,0x01,0x27,0x42,(byte) 0xe0,0x28,(byte) 0x8d,0x68,0x0a,
			0x03,(byte) 0xda,0x10,0x00,0x00,0x03,0x00,0x10,0x00,0x00,0x03,0x00,(byte) 0xf0,(byte) 0xf1,0x07,(byte) 0xa8};
	byte[]PPS ={00,00,00,01,0x68,(byte) 0xee,0x3c,(byte) 0x80};
	
	
	public AvcDecoder(int width,int height){
		m_width = width;
		m_height = height;
		startConfigure();
	}
	
	public void startConfigure(){
		try
		{
			mMediaCodec = MediaCodec.createDecoderByType("video/avc");		
		}
		catch (Exception ex) 
		{
		}		
		MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", m_width, m_height);
		mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
		mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
		// No output surface is given, so decoded frames come back in the codec's output byte
		// buffers, which offerDecode copies out.
		mMediaCodec.configure(mediaFormat, null, null, 0);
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
	
	public byte[] offerDecode(byte[] input) 
	{
		byte[] data = null;
		try 
		{            
			ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
			// Null or empty input returns null without queuing anything.
			if(input!=null && input.length!=0) 
			{
				int inputBufferIndex = -1;
				// wait until an input buffer becomes available
				do
				{
					// Polls with a 1 microsecond timeout and repeats until a buffer frees, so this
					// call blocks for as long as the codec holds every input buffer.
					inputBufferIndex = mMediaCodec.dequeueInputBuffer(1);
				}
				while(inputBufferIndex < 0);
				
				if (inputBufferIndex >= 0)
				{
					Log.d("decode", "DECODER_THREAD:: sample size: " + input.length);
					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					inputBuffer.clear();
					inputBuffer.put(input);
					
					// Every frame is queued with presentation time 0 and no flags.
					mMediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, 0, 0);
					
					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
					// With timeout 0, at most one output buffer is taken per call, and only if it
					// is already ready; the status codes below leave data null.
					int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
					Log.d("EncodeDecode","DECODER_THREAD:: outIndex  "+outputBufferIndex+" bufferSize:"+bufferInfo.size);
					switch (outputBufferIndex) 
					{
			            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			                Log.e("EncodeDecode", "DECODER_THREAD:: INFO_OUTPUT_BUFFERS_CHANGED");
			                outputBuffers = mMediaCodec.getOutputBuffers();
			                break;
			            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			                Log.e("EncodeDecode", "DECODER_THREAD:: New format " + mMediaCodec.getOutputFormat());
			                break;
			            case MediaCodec.INFO_TRY_AGAIN_LATER:
			                Log.e("EncodeDecode", "DECODER_THREAD:: dequeueOutputBuffer timed out!");
			                break;
			            default:
			                ByteBuffer buffer = outputBuffers[outputBufferIndex];
			                if(buffer!=null)
			                {
			                	// The copy is bufferInfo.size bytes long, the length the codec
			                	// reported for this buffer, and the buffer is then handed back
			                	// unrendered.
			                	data = new byte[bufferInfo.size];
			    				buffer.get(data);
			    				Log.d("EncodeDecode","DECODER_THREAD:: decoded SUCCESSFULLY!!! outbuffer="+buffer+"outputBuffers.size="+outputBuffers.length );
			                }  
			                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			                break;
					}
				}
			} 
		}
		catch (Exception e) 
		{
			Log.d("EncodeDecode", "ERRORRRRRRRRRRDECODER_THREAD Exception");
			// The codec is closed, replaced and restarted, and this call returns null, so the
			// failed input is not retried.
			close();
			mMediaCodec = null;
			startConfigure();
			data = null;
		}
		return data;
	}
}
