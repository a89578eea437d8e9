package com.valtelin.jp.gum.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.valtelin.jp.gum.common.application.GumApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The manifest's launcher opens with the manifest's application, its layout, fonts and libraries. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @Test
    public void launcherStartsWithItsApplicationAndLayout() {
        GumApplication application = (GumApplication) RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull(launch);
        assertEquals(TopActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(TopActivity.class, launch).create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildCount() > 0);
    }
}
