/*
 * Holds update data that Gson fills by matching the public field names, and that can be passed
 * between components as a Parcelable.
 */
package com.zallador.jzwebview.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 封装版本信息实体类，用Gson来解析服务端返回的json数据
 */

public class UpDateInfo implements Parcelable {

    public String versionName;//版本描述
    public String content;//更新内容
    public String url;//接受底层数据,下载的路径
    public int versionCode;


    public static final Creator<UpDateInfo> CREATOR = new Creator<UpDateInfo>() {
        @Override
        public UpDateInfo createFromParcel(Parcel in) {
            return new UpDateInfo(in);
        }

        @Override
        public UpDateInfo[] newArray(int size) {
            return new UpDateInfo[size];
        }
    };

    /**
     * Fields are read in the same order writeToParcel writes them (versionName, versionCode,
     * content, url), so the two methods must change together.
     */
    protected UpDateInfo(Parcel in) {
        versionName = in.readString();
        versionCode = in.readInt();
        content = in.readString();
        url = in.readString();

    }

    /**
     * Gson uses this empty constructor when it builds the object from JSON.
     */
    public UpDateInfo() {
    }



    /**
     * 将该对象转换成Parcel数据流并写入到Parcel中
     *
     * @param dest
     * @param flags 0或1，为1时表示当前对象需要作为返回值返回，不能立即释放资源。一般情况下为0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(content);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

}
