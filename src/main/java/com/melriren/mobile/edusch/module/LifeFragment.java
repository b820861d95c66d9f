/*
 * Each lifecycle callback calls the Fragment superclass first and then the Life, so the Life sees
 * onCreate after the fragment is created and onDestroy after the fragment's own teardown. The Life
 * is held only in a field and is not saved in arguments or state, so forwarding stops for a
 * fragment the system re-creates.
 */
package com.melriren.mobile.edusch.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A headless fragment that hands its own lifecycle to a Life, so a model object added with it
 * follows the activity (MeetingModel registers its receiver in onCreate and unregisters it in
 * onDestroy).
 */
public class LifeFragment extends Fragment {

    /**
     * Lifecycle callbacks forwarded from the fragment.
     */
    public interface Life {
        void onCreate();

        void onResume();

        void onPause();

        void onDestroy();
    }

    /**
     * Every callback checks this for null before forwarding.
     */
    private Life life;

    /**
     * Used when the system re-creates the fragment; such an instance has no Life to call.
     */
    public LifeFragment() {
    }

    public LifeFragment(Life life) {
        this.life = life;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (life != null) {
            life.onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (life != null) {
            life.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (life != null) {
            life.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (life != null) {
            life.onDestroy();
        }
    }
}
