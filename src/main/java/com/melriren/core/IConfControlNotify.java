/*
 * Lists the meeting-control callbacks, most carrying member or meeting IDs as longs;
 * ConfControlNotifyImpl implements them and turns many into broadcasts.
 */
package com.melriren.core;

public interface IConfControlNotify {
	/**
	 * OnMicMute(boolean) and OnMicMute(long) further down are separate overloads, chosen by
	 * argument type.
	 */
	public void OnMicMute(boolean bmute);
	
	public void OnBroadCastAV(long memberid);
	public void OnBroadCastA(long memberid);
	public void OnBroadCastV(long memberid);
	public void OnStopBroadCast(long memberid);
	public void OnMicMute(long memberid);
	public void OnMicOpen(long memberid);
	
	public void OnRequestLocalVideoSeting(Object vs);
	public void OnSetLocalVideoSeting(Object vs);
	public void OnSetMemberUnicast( long ulMeetingID, long dwMemberID, int m_nRTSPPort,int m_nRTCPPort);
	public void OnMemberLeaveMeeting(long ulMemberID, long ulMeetingID, long leaveType);
	public void OnApplySpokenMan(long ulMeetingID, long ulMemberID);
	public void OnReleaseSpokenMan(long ulMeetingID, long ulMemberID);	
	public void OnSetSpokenMan(long ulMeetingID, long ulMemberID);	
	public void OnRejectSpokenMan(long ulMeetingID, long ulMemberID);
	public void OnAcceptSpokenMan(long ulMeetingID, long ulMemberID);
	/**
	 * The member ID comes before the meeting ID here, unlike the spokesman callbacks above.
	 */
	public void OnSetHostMan(long ulMemberID, long ulMeetingID);			
	public void OnReleaseHostMan(long memberid);
	public void OnSetMeetingTMType(long TMType, long ulMeetingID);
	public void OnNetStatusChanged(long ulMemberID, int netStatus);
	public void OnVoiceRecordDisabled();
	public void OnVideoPlayerCreated(long memberid,short width,short  height);
	public void OnSetMeetingMode(long ulMeetingID, int nMode);
}
