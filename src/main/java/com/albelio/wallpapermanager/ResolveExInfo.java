/*
 * Carries a ResolveInfo with an Intent through a Parcel. writeToParcel writes the ResolveInfo and
 * then the Intent, and the Parcel constructor reads them back in that order, so the two must stay
 * in step. CREATOR is a ParcelCreator that builds instances through the two-argument constructor,
 * which ignores its Placeholder and reads the parcel.
 */
package com.albelio.wallpapermanager;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

import app.wallpaper.task.Placeholder;

public class ResolveExInfo implements Parcelable
{
    public static final Parcelable.Creator<ResolveExInfo> CREATOR;
    public final Intent intent;
    public final ResolveInfo resolveInfo;
    
    static {
        CREATOR = new ParcelCreator();
    }
    
    public ResolveExInfo(final Parcel parcel) {
        // Each value is read with the class loader of its own type, so the Parcel can build the
        // framework class.
        this.resolveInfo = parcel.<ResolveInfo>readParcelable(ResolveInfo.class.getClassLoader());
        this.intent = parcel.<Intent>readParcelable(Intent.class.getClassLoader());
    }
    
    public ResolveExInfo(final Parcel parcel, final Placeholder placeholder) {
        this(parcel);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Flags of 0 are passed to the nested writes; the order here must match the reading
        // constructor.
        parcel.writeParcelable(this.resolveInfo, 0);
        parcel.writeParcelable(this.intent, 0);
    }
    
    static class ParcelCreator implements Parcelable.Creator<ResolveExInfo>
    {
        public ParcelCreator() {
        }
        
        @Override
        public ResolveExInfo createFromParcel(final Parcel parcel) {
            return this.readFromParcel(parcel);
        }
        
        @Override
        public ResolveExInfo[] newArray(final int size) {
            return this.createArray(size);
        }
        
        public ResolveExInfo readFromParcel(final Parcel parcel) {
            // The null Placeholder is never used; the constructor reads only the parcel.
            return new ResolveExInfo(parcel, null);
        }
        
        public ResolveExInfo[] createArray(final int size) {
            return new ResolveExInfo[size];
        }
    }
}
