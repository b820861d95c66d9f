/*
 * Shares one partial wake lock across the app through static methods. acquire creates the lock on
 * first use from the application context, and release frees it only while it is held.
 */
package com.melriren.mobile.edusch.ui;

import android.content.Context;
import android.os.PowerManager;

import com.melriren.EMeetingApplication;

/**
 * 唤醒锁
 */
public class MtcWakeLock
{
    private static PowerManager.WakeLock sWakeLock;
    
    /**
     * Read once when the class loads, so the application context must already be available by
     * then.
     */
    private static Context context = EMeetingApplication.getContext();
    
    /**
     * 获得锁，使CPU不关掉
     * 
     * @param timeoutMillis 锁的时间，小于0时不限时
     */
    public static void acquire(long timeoutMillis)
    {
    	
        if (sWakeLock == null)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        }
        
        // A negative timeout holds the lock until release; zero or more is passed as a timeout, so
        // 5000 lets the system free it after five seconds.
        if (timeoutMillis < 0)
        {
            sWakeLock.acquire();
        }
        else
        {
            sWakeLock.acquire(timeoutMillis);
        }
    }
    
    /**
     * 释放锁
     */
    public static void release()
    {
        if ((sWakeLock != null) && (sWakeLock.isHeld()))
        {
            sWakeLock.release();
        }
    }
}
