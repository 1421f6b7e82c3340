package com.lm.kuailezan;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.syverio.acmodule_jg_jverification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesThatTheCommittedRNamesResolveByNameToItsIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.drawable.umcsdk_check_image,
                context.getResources().getIdentifier("umcsdk_check_image", "drawable", context.getPackageName()));
        assertEquals(R.style.ActivityDialogStyle,
                context.getResources().getIdentifier("ActivityDialogStyle", "style", context.getPackageName()));
        Drawable button = context.getDrawable(R.drawable.umcsdk_login_btn_bg);
        button.setState(new int[] {-android.R.attr.state_enabled});
        Drawable disabled = button.getCurrent();
        button.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(false, disabled == button.getCurrent());
    }
}
