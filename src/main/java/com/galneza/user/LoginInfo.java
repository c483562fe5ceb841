/*
 * Holds appid, appkey, agent, server_id and oritation as the game sets them; only appid and appkey
 * have getters. ApiClient.init sends this object through Gson, so the field names, underscores
 * included, are the JSON keys.
 */
package com.galneza.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's login parameters; handed to the login page as the extra "sj_login_info".
 */
public class LoginInfo implements Parcelable {
    private int appid;
    private String appkey;
    private String agent;
    private String server_id;
    private String oritation;

    public LoginInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel is read back by position.
     */
    LoginInfo(Parcel in) {
        appid = in.readInt();
        appkey = in.readString();
        agent = in.readString();
        server_id = in.readString();
        oritation = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild the object, for example when it is
     * read out of an Intent extra.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setOritation(String oritation) {
        this.oritation = oritation;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read in the constructor at the same position, or
        // every later field shifts.
        dest.writeInt(appid);
        dest.writeString(appkey);
        dest.writeString(agent);
        dest.writeString(server_id);
        dest.writeString(oritation);
    }
}
