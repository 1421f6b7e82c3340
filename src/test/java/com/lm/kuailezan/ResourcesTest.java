/*
 * Checks that resources looked up by name at run time resolve to the same ids as the generated R
 * constants, for a drawable, an animation and a style. It also checks that the login button
 * background shows a different drawable when disabled than when enabled.
 */
package com.lm.kuailezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.jiguang.verifysdk.utils.ActivityUtil;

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
        // ActivityUtil finds each id by its resource name, and the result must equal the matching
        // R field.
        assertEquals(R.drawable.umcsdk_check_image, ActivityUtil.getDrawableId(context, "umcsdk_check_image"));
        assertEquals(R.anim.umcsdk_anim_loading, ActivityUtil.getAnimId(context, "umcsdk_anim_loading"));
        assertEquals(R.style.ActivityDialogStyle,
                context.getResources().getIdentifier("ActivityDialogStyle", "style", context.getPackageName()));
        Drawable button = context.getDrawable(R.drawable.umcsdk_login_btn_bg);
        // A negated attribute in a state set means that state is off. The disabled and enabled
        // states must select different drawables from the background.
        button.setState(new int[] {-android.R.attr.state_enabled});
        Drawable disabled = button.getCurrent();
        button.setState(new int[] {android.R.attr.state_enabled});
        assertNotSame(disabled, button.getCurrent());
    }
}
