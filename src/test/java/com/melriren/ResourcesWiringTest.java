/*
 * Inflates the splash layout and reads one of its text views, both through R, so a view id or
 * string id that doesn't match the packaged resources fails the test.
 */
package com.melriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources carry the ids of the given R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesWiringTest {

    @Test
    public void inflatesLayoutThroughGivenIds() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_splash, null);
        TextView name = root.findViewById(R.id.app_name_tv);
        assertNotNull(name);
        // A null view or a different text means R and the packaged resources disagree.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), name.getText().toString());
    }
}
