/*
 * Holds six byte-sized video settings, filled through the full constructor or the setters and read
 * back through getters, with no range checks.
 */
package com.melriren.core;

public class VideoParam {
	
	/**
	 * Java bytes are signed, so a setting above 127 stored here reads back negative: (byte) 200 is
	 * returned as -56.
	 */
	private byte	ucVideoSize;	// 视频分辨率
	private byte	ucCodec;		// 视频编码
	private byte	ucFrameRate;	// 视频帧率(帧/秒)
	private byte	ucVideoQuality;	// 视频质量
	private byte	ucDeinterlace;	// 是否使用去隔行
	private byte	ucDenoising;	// 是否使用降噪

	/**
	 * 
	 * @param ucVideoSize							视频分辨率
	 * @param ucCodec								视频编码
	 * @param ucFrameRate							视频帧率(帧/秒)
	 * @param ucVideoQuality						视频质量
	 * @param ucDeinterlace							是否使用去隔行
	 * @param ucDenoising							是否使用降噪
	 */
	public VideoParam(byte ucVideoSize, byte ucCodec, byte ucFrameRate, byte ucVideoQuality,
			byte ucDeinterlace, byte ucDenoising) {
		super();
		this.ucVideoSize = ucVideoSize;
		this.ucCodec = ucCodec;
		this.ucFrameRate = ucFrameRate;
		this.ucVideoQuality = ucVideoQuality;
		this.ucDeinterlace = ucDeinterlace;
		this.ucDenoising = ucDenoising;
	}
	
	/**
	 * Leaves every field at 0 until a setter runs.
	 */
	public VideoParam(){
		
	}

	public byte getUcVideoSize() {
		return ucVideoSize;
	}
	public void setUcVideoSize(byte ucVideoSize) {
		this.ucVideoSize = ucVideoSize;
	}
	public byte getUcCodec() {
		return ucCodec;
	}
	public void setUcCodec(byte ucCodec) {
		this.ucCodec = ucCodec;
	}
	public byte getUcFrameRate() {
		return ucFrameRate;
	}
	public void setUcFrameRate(byte ucFrameRate) {
		this.ucFrameRate = ucFrameRate;
	}
	public byte getUcVideoQuality() {
		return ucVideoQuality;
	}
	public void setUcVideoQuality(byte ucVideoQuality) {
		this.ucVideoQuality = ucVideoQuality;
	}
	public byte getUcDeinterlace() {
		return ucDeinterlace;
	}
	public void setUcDeinterlace(byte ucDeinterlace) {
		this.ucDeinterlace = ucDeinterlace;
	}
	public byte getUcDenoising() {
		return ucDenoising;
	}
	public void setUcDenoising(byte ucDenoising) {
		this.ucDenoising = ucDenoising;
	}
	

}
