package com.cyririx;

import android.view.View;
import com.hdFunnyFaceChanger.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class H5DebugTest {
    @Test
    public void dbg() {
        System.out.println("H5 initialized=" + com.melteVan.AdConfig.initialized);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create();
        View o = c.get().findViewById(R.id.loadingContainerR);
        System.out.println("H5 after create " + o.getVisibility());
        c.start(); System.out.println("H5 after start " + o.getVisibility());
        c.postCreate(null); c.resume(); System.out.println("H5 after resume " + o.getVisibility());
        c.visible(); System.out.println("H5 after visible " + o.getVisibility());
        System.out.println("H5 initialized=" + com.melteVan.AdConfig.initialized);
    }
}
