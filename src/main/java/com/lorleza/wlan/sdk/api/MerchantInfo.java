/*
 * Holds merchant and scene details and carries them between processes as an Android Parcelable.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads back what writeToParcel
 * wrote.
 */
package com.lorleza.wlan.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantInfo implements Parcelable {

	public String mMerchantName = null;
	
	public int mSceneType = 0;
	
	public String mCategory = null;
	
	public String mScene = null;
	
	public String mLocation = null;
	
	public String mAddress = null;

	public static final Parcelable.Creator<MerchantInfo> CREATOR = new Creator(){

		@Override
		public MerchantInfo createFromParcel(Parcel source) {
			return new MerchantInfo(source);
		}

		@Override
		public MerchantInfo[] newArray(int size) {
			return new MerchantInfo[size];
		}
		
	};
	
	public MerchantInfo (){
		
	}
	
	/**
	 * Reads name, scene type, scene and location in exactly the order writeToParcel writes them. A
	 * null source leaves every field at its default.
	 */
	public MerchantInfo (Parcel source){

		if (source != null) {
			this.mMerchantName = source.readString();
			this.mSceneType = source.readInt();
			this.mScene = source.readString();
			this.mLocation = source.readString();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mMerchantName);
		dest.writeInt(this.mSceneType);
		dest.writeString(this.mScene);
		dest.writeString(this.mLocation);
	}
}
