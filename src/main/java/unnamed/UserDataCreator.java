/*
 * Rebuilds a UserData from a Parcel. It reads the profile strings, ints, longs and floats in their
 * written order, then the nested RecordData.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.UserData;

public class UserDataCreator implements Parcelable.Creator<UserData> {
    @Override
    public UserData createFromParcel(final Parcel parcel) {
        final UserData userData = new UserData();
        // Each read must match its write in both order and type. For instance, latitude and
        // longitude are floats and birthday is a long, so a change of type shifts every later
        // field.
        userData.userId = parcel.readString();
        userData.userName = parcel.readString();
        userData.gender = parcel.readInt();
        userData.level = parcel.readInt();
        userData.headUrl = parcel.readString();
        userData.rankTitle = parcel.readString();
        userData.flowerCount = parcel.readLong();
        userData.fansCount = parcel.readLong();
        userData.totalFocus = parcel.readLong();
        userData.latitude = parcel.readFloat();
        userData.longitude = parcel.readFloat();
        userData.signature = parcel.readString();
        userData.city = parcel.readString();
        userData.birthday = parcel.readLong();
        userData.province = parcel.readString();
        userData.largeHeadUrl = parcel.readString();
        userData.registerTime = parcel.readLong();
        userData.vipLevel = parcel.readInt();
        userData.sharedCount = parcel.readLong();
        userData.totalListen = parcel.readLong();
        userData.commentCount = parcel.readLong();
        userData.totalScore = parcel.readLong();
        userData.attentionState = parcel.readInt();
        // The masterpiece record is read last, through the RecordData class loader, as
        // readParcelable requires.
        userData.masterpiece = (RecordData)parcel.readParcelable(RecordData.class.getClassLoader());
        return userData;
    }

    @Override
    public UserData[] newArray(final int size) {
        return new UserData[size];
    }
}
