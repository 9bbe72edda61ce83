/*
 * Holds MD5, SHA-1 and SHA-256 digest strings and copies them into a Parcel or a JSONObject.
 * Nothing here computes a digest; callers set the fields.
 */
package app.device.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHashes extends JsonModel implements Parcelable {
    /**
     * Because the defaults are empty strings, a new instance writes all three keys with empty
     * values. Only a field set to null is left out of the JSON.
     */
    public String md5Hash = "";
    public String sha1Hash = "";
    public String sha256Hash = "";

    public FileHashes()
    {

    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; a null that was written
     * comes back as null.
     */
    public FileHashes(Parcel in) {
        md5Hash = in.readString();
        sha1Hash = in.readString();
        sha256Hash = in.readString();
    }

    public static final Creator<FileHashes> CREATOR = new Creator<FileHashes>() {
        @Override
        public FileHashes createFromParcel(Parcel in) {
            return new FileHashes(in);
        }

        @Override
        public FileHashes[] newArray(int size) {
            return new FileHashes[size];
        }
    };

    @Override
    public String toJsonString() {
        try {
            return  toJson().toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        if (this.md5Hash != null) {
            object.put("md5", md5Hash);
        }
        if (this.sha1Hash != null) {
            object.put("sha1", sha1Hash);
        }
        if (this.sha256Hash != null) {
            object.put("sha256", sha256Hash);
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md5Hash);
        dest.writeString(sha1Hash);
        dest.writeString(sha256Hash);
    }
}
