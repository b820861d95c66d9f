/*
 * Opens an Android camera preview on the SurfaceHolder it serves and pushes each NV21 preview
 * frame to ConferenceMgr.MTAVVideoCaptureNotifyFrame, tagged 1 for voice meetings and 0 otherwise.
 * surfaceCreated stores the holder and, by surfaceStatus, either passes the surface to
 * ConferenceMgr for remote video or desktop sharing, or opens the camera. mCamera, currentHolder,
 * iCurrentCameraId and bIfPreview are shared by the open, switch and close methods. The holder
 * must exist before a camera is opened, and initCamera starts preview only while bIfPreview is
 * true.
 */
package com.melriren.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.melriren.EMeetingApplication;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

/*
公共监听控制采集
*/
public class CameraHelper implements SurfaceHolder.Callback
{
	/**
	 * initCamera starts preview only while this is true; the open methods set it, SwitchCamera and
	 * surfaceDestroyed clear it.
	 */
	private boolean bIfPreview = false;
	private boolean bCapture = false;

	
	private boolean isVoiceMeeting = false;
	
	

	/**
	 * The camera id opened next by openCamera, openCameraOnly and SwitchCamera; SelectVideoCapture
	 * and SwitchCamera change it.
	 */
	private int iCurrentCameraId = 0;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; every open method uses it as the
	 * preview display.
	 */
	private SurfaceHolder currentHolder = null;
	
	/**
	 * Values for SelectVideoCapture, equal to Camera.CameraInfo.CAMERA_FACING_BACK and
	 * CAMERA_FACING_FRONT.
	 */
	public final int CAMERA_FACING_BACK = 0;
	public final int CAMERA_FACING_FRONT = 1;
	
	public CameraHelper()
	{
	}
	
	public CameraHelper(boolean isVoiceMeeting, int surfaceStatus) 
	{
		this.isVoiceMeeting = isVoiceMeeting;
		this.surfaceStatus = surfaceStatus;
	}
	
	
	public void setBIfPreview(boolean bIfPreview) 
	{
		this.bIfPreview = bIfPreview;
	}
	
	public boolean getBIfPreview()
	{
		return bIfPreview;
	}
	

	
    private Camera mCamera = null;  
    

    /**
     * Applies preview settings to an already opened camera, registers the frame callback and
     * starts preview; with bIfPreview false it only stops preview.
     */
    private void initCamera()
    {
        Log.d("MYDEBUG", "CCC==initCamera() enter...bIfPreview=="+bIfPreview);

        if(!bIfPreview)
        {
        	
        	mCamera.stopPreview();
        }
        
        else if (mCamera != null)
        {
	    	try
	    	{
		        Camera.Parameters parameters = mCamera.getParameters();
		        boolean bSetPreviewSize = false;
		        // Requests 25 frames per second; the request takes effect through setParameters
		        // below.
		        parameters.setPreviewFrameRate(25);
		        
		    	if (!bSetPreviewSize)
		        {
			        	// The VQTag value in the VIDEO_QUALITY preferences picks the size: 1 gives
			        	// 640x480, and any other value, including the default 0, gives 320x240.
			        	int defaultVideoQuality=EMeetingApplication.getApplication().getSharedPreferences("VIDEO_QUALITY",Context.MODE_PRIVATE).getInt("VQTag",0);
			        	BaseLog.print("defaultVideoQuality="+defaultVideoQuality);
					       if(defaultVideoQuality==1){
					    	   parameters.setPreviewSize(640,480);
					       }else{
					    	   parameters.setPreviewSize(320,240);
					       }
		        }
		    	
		    	parameters.setPreviewFormat(ImageFormat.NV21);
		        try
		        {
		        	// If the camera rejects these parameters, the failure is ignored and preview
		        	// starts with the camera's current settings.
		        	mCamera.setParameters(parameters);
		        }
		        catch (Exception e) 
		        {
		        }
		        
		        mCamera.setPreviewCallback(new Camera.PreviewCallback() 
		        {
		            @Override
		            public void onPreviewFrame(byte[] data, Camera camera) 
		            {
			        	// NV21 uses width * height * 3 / 2 bytes, so a 640x480 frame arrives as
			        	// 460800 bytes and a 320x240 one as 115200.
			        	if(data.length != 0)
			        	{
			        		if(isVoiceMeeting())
			        		{
			        			// Voice meetings tag frames with 1 and also pass iCurrentCameraId
			        			// == 1 to MeetingSetIsCameraFront on every frame.
			        			ConferenceMgr.MTAVVideoCaptureNotifyFrame(data, data.length, 1);
			        			ConferenceMgr.MeetingSetIsCameraFront(iCurrentCameraId == 1);
			        		}
			        		else
			        		{
			        			ConferenceMgr.MTAVVideoCaptureNotifyFrame(data, data.length, 0);
			        		}
			        	}		            	
		            }
		        });
		        mCamera.startPreview();
		    } 
		    catch (Exception e) 
		    {
		        e.printStackTrace();
			}
        }
    }
    

    /**
     * Selects what surfaceCreated does: CONSTANTS.SURFACE_FOR_DISPLAY, SURFACE_FOR_SHARE or
     * SURFACE_FOR_CAMERA.
     */
    private int surfaceStatus;
    
    public void setCapture(boolean bCapture) 
    {
        this.bCapture = bCapture;
    } 
    
    public int GetCameraNumber()
    {
        return Camera.getNumberOfCameras();
    }
    
    public void CameraAutoFocus()
    {
        if(mCamera != null)
        {
        	mCamera.autoFocus(null);
        }
    }
    
    /**
     * The callback is cleared before stopping and releasing, so it is not called on a released
     * camera.
     */
    public void closeCamera(long memberid)
    {
         if (mCamera != null)
         {
        	 Log.d("MYDEBUG", "CCC==关闭camera");
             mCamera.setPreviewCallback(null);
             mCamera.stopPreview();
             mCamera.release();
             mCamera = null;
         }
    }
    
    /**
     * Reuses an already open camera, otherwise opens iCurrentCameraId. It then sets the display
     * orientation for voice meetings only and attaches currentHolder before initCamera. Any
     * failure releases the camera and leaves mCamera null.
     */
    public void openCamera(long ulMeetingID, long memberid)
    {
    	setBIfPreview(true);
        Log.d("MYDEBUG", "CCC==打开camera");
        if(mCamera == null)
        {
        	mCamera = Camera.open(iCurrentCameraId);
        }
        try
        {
        	if(isVoiceMeeting())
        	{
        		setCameraDisplayOrientation(EMeetingApplication.getContext(), iCurrentCameraId, mCamera);
        	}
        	mCamera.setPreviewDisplay(currentHolder);

            initCamera();
        } 
        catch (Exception ex) 
        {
            Log.d("MYDEBUG", "CCC=="+ex.getMessage());
            if (mCamera != null)
            {
                mCamera.release();
                mCamera = null;
            }
        }
    }
    
	
	/**
	 * Same steps as openCamera, except that the display orientation is never set.
	 */
	public void openCameraOnly() 
	{
		setBIfPreview(true);
		Log.d("MYDEBUG", "CCC==只打开camera，不广播音视频");
		
		if (mCamera == null) 
		{
			mCamera = Camera.open(iCurrentCameraId);
		}

		try 
		{
			mCamera.setPreviewDisplay(currentHolder);

			initCamera();
		} 
		catch (Exception ex) 
		{
			Log.d("MYDEBUG", "CCC==" + ex.getMessage());
			if (mCamera != null) 
			{
				mCamera.release();
				mCamera = null;
			}
		}
	}
	
	public void closeCameraOnly() 
	{
		
		if (mCamera != null) 
		{
			Log.d("MYDEBUG", "CCC==关闭camera");
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
    /**
     * Same steps as closeCamera and closeCameraOnly; none of the three clears bIfPreview.
     */
    public void realseCamera()
    {
        System.out.println("out===realseCamera===mCamera" + mCamera);
        if (mCamera != null)
        {
            System.out.println("in===realseCamera===");

            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void SwitchCamera()
    {
        // Runs only when the device does not report exactly one camera and a surface exists;
        // otherwise nothing changes.
        if (Camera.getNumberOfCameras() != 1 && currentHolder != null)
        {
            // toggle between the back (0) and front (1) camera
            iCurrentCameraId = iCurrentCameraId != 0 ? 0 : 1;
            // The current camera is fully released and bIfPreview is set true again, so initCamera
            // below restarts preview on the new one.
            if (mCamera != null)
            {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                bIfPreview = false;
                mCamera.release();
                mCamera = null;
            }
            try
            {
                bIfPreview = true;
                mCamera = Camera.open(iCurrentCameraId);
                mCamera.setPreviewDisplay(currentHolder);
                if (isVoiceMeeting())
                {
                    setCameraDisplayOrientation(EMeetingApplication.getContext(), iCurrentCameraId, mCamera);
                }
                initCamera();
            }
            catch (Exception e)
            {
                // A failure leaves no camera open, with iCurrentCameraId already on the other
                // side.
                if (mCamera != null)
                {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }
    }

    /**
     * Picks the first camera whose facing equals facing, such as CAMERA_FACING_FRONT; with no
     * match the id is kept. The choice takes effect at the next open.
     */
    public void SelectVideoCapture(int facing)
    {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
            {
                iCurrentCameraId = i;
                break;
            }
        }
    }

    private long ulUserID;

    public void setUlUserID(long ulUserID)
    {
        this.ulUserID = ulUserID;
    }

    public long getUlUserID()
    {
        return ulUserID;
    }

    private int getSurfaceStatus() {
        return surfaceStatus;
    }

    public void setSurfaceStatus(int surfaceStatus) {
        this.surfaceStatus = surfaceStatus;
    }
    
    
    
    /**
     * The holder is stored first because openCamera uses it. SURFACE_FOR_DISPLAY hands the surface
     * over for the user. SURFACE_FOR_CAMERA opens the camera and sets MeetingActivity.isCameraOpen.
     * SURFACE_FOR_SHARE hands the surface over for desktop sharing, with 1 for audio meetings and
     * 0 otherwise. Any other value only stores the holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        BaseLog.print("surfaceCreated EMeetingApplication.getUlUserID()="+ getUlUserID());
        try 
        {
        	currentHolder = holder;
        	
        	if(getSurfaceStatus() == CONSTANTS.SURFACE_FOR_DISPLAY)
        	{
        		BaseLog.print("surfaceCreated MeetingSetSurface......");
				ConferenceMgr.MeetingSetSurface(holder.getSurface(), getUlUserID());
        		BaseLog.print("surfaceCreated 设置surface完成......");
        	}
        	else if(getSurfaceStatus() == CONSTANTS.SURFACE_FOR_CAMERA)
        	{
        		BaseLog.print("surfaceCreated openCamera......");
    			// The camera opens here, inside the callback, because openCamera needs the holder
    			// just stored.
    			openCamera(EMeetingApplication.getulMeetingID(),EMeetingApplication.getUserInfo().getUlUserID());
    			MeetingActivity.isCameraOpen = true;
    			BaseLog.print("surfaceCreated Surface已创建，打开摄像头...");
        	}
        	else if(getSurfaceStatus() == CONSTANTS.SURFACE_FOR_SHARE)
        	{
        		
        		BaseLog.print("surfaceCreated SetShareDeskTopSurface......");
        		if(EMeetingApplication.getMeetingType()==CONSTANTS.MEETING_TYPE_AUDIO){
        			ConferenceMgr.SetShareDeskTopSurface(holder.getSurface(),1);//1代表音频会议
            	}else{
            		ConferenceMgr.SetShareDeskTopSurface(holder.getSurface(),0);
            	}
        		
        		BaseLog.print("surfaceCreated 客户端接收屏幕共享");
        	}
        	 
        	
        	
        	BaseLog.print("surfaceCreated end");
        }
        catch (Exception e)
        {
            // Only the camera is cleaned up; currentHolder stays set.
            if (mCamera != null)
            {
            	mCamera.release();
            	mCamera = null;
            }
        }
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The camera is released here, so a later surfaceCreated with SURFACE_FOR_CAMERA opens it again.
		// Clearing the holder also disables SwitchCamera.
		if (mCamera != null)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
			bIfPreview = false;
            mCamera.release();
            mCamera = null;
        }
		
		currentHolder = null;
		
		Log.d("MYDEBUG", "surfaceDestroyed exec...");
	}

	public boolean isVoiceMeeting() 
	{
		return isVoiceMeeting;
	}

	public void setVoiceMeeting(boolean isVoiceMeeting)
	{
		this.isVoiceMeeting = isVoiceMeeting;
	}
	
	/*
		根据屏幕方向和摄像头朝向设置预览显示角度
	*/
	public void setCameraDisplayOrientation(Context context,
											int cameraId, Camera camera)
	{
		// Combines the display rotation with the sensor mounting angle. A front camera with
		// orientation 270 at rotation 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0. A
		// back camera with orientation 90 at rotation 0 gives (90 - 0 + 360) % 360 = 90.
		Camera.CameraInfo info =
				new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		isFrontCamera = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		// compensate the mirror
		} else {
			// Adding 360 keeps the result non-negative, e.g. orientation 0 at rotation 90 gives 0
			// - 90 + 360 = 270.
			result = (info.orientation - degrees + 360) % 360;
		}
		BaseLog.print("是否竖屏: " + isPortrait +
				"是否前置摄像头: " + isFrontCamera + "旋转角度:" + degrees + "相机角度" + info.orientation + " 处理后角度:" + result);
		camera.setDisplayOrientation(result);
	}

	/**
	 * Both flags are written and logged only by setCameraDisplayOrientation.
	 */
	private boolean isFrontCamera;

	private boolean isPortrait;
}
