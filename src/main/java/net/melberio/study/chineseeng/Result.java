/*
 * Holds an ad's link URL, image URL and an ID string, and can be passed between components as a
 * Parcelable. writeToParcel writes the three strings in a fixed order, and the private constructor
 * reads them back in that same order, so the two must change together.
 */
package net.melberio.study.chineseeng;

import android.os.Parcel;
import android.os.Parcelable;

public class Result implements Parcelable {
    private String ad_url;
    private String img_url;
    private String ap_id;

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getAp_id() {
        return ap_id;
    }

    public void setAp_id(String ap_id) {
        this.ap_id = ap_id;
    }

    /**
     * Rebuilds instances from a parcel through the private constructor, and creates typed arrays
     * of the given size.
     */
    public static final Parcelable.Creator<Result> CREATOR
            = new Parcelable.Creator<Result>() {
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    public static Parcelable.Creator<Result> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ad_url);
        out.writeString(img_url);
        out.writeString(ap_id);
    }

    private Result(Parcel in) {
        ad_url = in.readString();
        img_url = in.readString();
        ap_id = in.readString();
    }
}
