/*
 * Parcelable user profile: identity, levels, counters such as flowers, fans and listens, location,
 * profile text and a masterpiece recording. Only the fields from userId through masterpiece cross
 * a Parcel; a field added there must be written here and read in UserDataCreator at the same
 * position and with the same type, or every later field is misread.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.MedalInfo;
import unnamed.UserDataCreator;

public class UserData implements Parcelable {
    public String userId;

    public String userName;

    public int gender;

    public int level;

    public String headUrl;

    public String rankTitle;

    public long flowerCount;

    public long fansCount;

    public long totalFocus;

    /**
     * Written with writeFloat, so the reader must use readFloat for both coordinates.
     */
    public float latitude;

    public float longitude;

    public String signature;

    public String city;

    public long birthday;

    public String province;

    public String largeHeadUrl;

    public long registerTime;

    public int vipLevel;

    public long sharedCount;

    public long totalListen;

    public long commentCount;

    public long totalScore;

    public int attentionState;

    public RecordData masterpiece;

    // The fields below are filled by UserParser and are not written to the parcel.
    public String email;

    public String phoneNumber;

    public String distance;

    public long needExperience;

    public int totalWinRate;

    public String bgUrl;

    public ArrayList<MedalInfo> achievements;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // UserDataCreator reads the fields back in this order and with these types; the
        // coordinates are floats and the masterpiece record comes last.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(gender);
        dest.writeInt(level);
        dest.writeString(headUrl);
        dest.writeString(rankTitle);
        dest.writeLong(flowerCount);
        dest.writeLong(fansCount);
        dest.writeLong(totalFocus);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(signature);
        dest.writeString(city);
        dest.writeLong(birthday);
        dest.writeString(province);
        dest.writeString(largeHeadUrl);
        dest.writeLong(registerTime);
        dest.writeInt(vipLevel);
        dest.writeLong(sharedCount);
        dest.writeLong(totalListen);
        dest.writeLong(commentCount);
        dest.writeLong(totalScore);
        dest.writeInt(attentionState);
        // Written with its class name, so reading it needs a class loader that can find
        // RecordData; a null masterpiece is allowed.
        dest.writeParcelable(masterpiece, 0);
    }

    public static final Parcelable.Creator CREATOR = new UserDataCreator();

}
