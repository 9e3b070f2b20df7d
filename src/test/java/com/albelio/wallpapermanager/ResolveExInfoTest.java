package com.albelio.wallpapermanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolveExInfoTest {

    @Test
    public void carriesResolveInfoAndIntentThroughAParcel() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.packageName = "org.example.gallery";
        info.activityInfo.name = "org.example.gallery.SetAs";
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        parcel.writeParcelable(intent, 0);
        parcel.setDataPosition(0);

        ResolveExInfo read = ResolveExInfo.CREATOR.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        read.writeToParcel(again, 0);
        again.setDataPosition(0);
        ResolveExInfo copy = ResolveExInfo.CREATOR.createFromParcel(again);

        assertEquals("org.example.gallery.SetAs", copy.resolveInfo.activityInfo.name);
        assertEquals(Intent.ACTION_ATTACH_DATA, copy.intent.getAction());
        assertEquals("image/*", copy.intent.getType());
        assertEquals(2, ResolveExInfo.CREATOR.newArray(2).length);
    }
}
