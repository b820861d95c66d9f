package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;

import org.junit.Test;

public class KemiSetupActivityTest extends AppTestBase {

    @Test
    public void chosenVideoModeAndQualityAreKeptAndRestored() {
        MainActivity main = startAtMeTab();
        view(main, R.id.setup_layout).performClick();
        KemiSetupActivity setup = next(KemiSetupActivity.class);
        assertTrue(((RadioButton) view(setup, R.id.rb_video_director_type)).isChecked());
        assertTrue(((RadioButton) view(setup, R.id.rb_video_low_pixel)).isChecked());

        view(setup, R.id.rb_video_free_type).performClick();
        view(setup, R.id.rb_video_high_pixel).performClick();
        view(setup, R.id.btn_return).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(1, app.getSharedPreferences("VIDEO_TYPE", 0).getInt("VTTag", 0));
        assertEquals(1, app.getSharedPreferences("VIDEO_QUALITY", 0).getInt("VQTag", 0));

        view(main, R.id.setup_layout).performClick();
        KemiSetupActivity again = next(KemiSetupActivity.class);
        assertEquals(R.id.rb_video_free_type, ((RadioGroup) view(again, R.id.rg_video_type)).getCheckedRadioButtonId());
        assertEquals(R.id.rb_video_high_pixel,
                ((RadioGroup) view(again, R.id.rg_video_quality)).getCheckedRadioButtonId());
    }
}
