/*
 * Declares four no-argument callbacks for starting and stopping audio and video capture.
 */
package com.melriren.core;

public interface IAVCaptureNotify {
	
	public void OnStartCaptureAudio();

	public void OnStartCaptureVideo();

	public void OnStopCaptureAudio();

	public void OnStopCaptureVideo();

	
}
