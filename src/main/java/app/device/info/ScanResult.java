/*
 * Represents the outcome of scanning one item and converts it to and from JSON and Android
 * Parcels. fromJson reads each key only when it is present and non-null, turning the detection
 * entries into a name list and the certificateInfo object into a FileHashes. listFromJson applies
 * fromJson across an array. The Parcel constructor and writeToParcel share a fixed field order,
 * with a presence byte before each nullable number. Equality and hashing use packageName only, so
 * sets and maps treat results for the same package as duplicates.
 */
package app.device.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanResult extends JsonModel implements Parcelable {
    public String source;
    public String checksum;
    public Integer infectedFiles;
    public String status;
    public List<String> virusDetecteds;
    public Long scanAt;
    public String requestId;
    public FileHashes certificateInfo;

    public String packageName;

    public static ScanResult fromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null) return null;
        ScanResult scanResult = new ScanResult();

        if(!jsonObject.isNull("source")){
            scanResult.source = jsonObject.getString("source");
        }
        if(!jsonObject.isNull("checksum")){
            scanResult.checksum = jsonObject.getString("checksum");
        }
        if(!jsonObject.isNull("infectedFiles")){
            scanResult.infectedFiles = jsonObject.getInt("infectedFiles");
        }
        if(!jsonObject.isNull("status")){
            scanResult.status = jsonObject.getString("status");
        }
        if(!jsonObject.isNull("virusDetecteds")) {
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONArray("virusDetecteds");
                List<String> virusDetecteds = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry must be an object with a name key: [{"name":"X"}] gives ["X"]. A
                    // plain string entry or a missing name throws JSONException.
                    String virusDetected = jsonArray.getJSONObject(i).getString("name");
                    virusDetecteds.add(virusDetected);
                }
                // The list is assigned only after the loop finishes, so one bad entry discards
                // every name already collected. toJson writes the names back as a plain string
                // array, which is a different shape from the objects read here.
                scanResult.virusDetecteds = virusDetecteds;
            } catch (JSONException e) {
                // a malformed list leaves virusDetecteds unset
            }
        }
        if(!jsonObject.isNull("scanAt")){
            // Read as a long so values beyond int range are kept.
            scanResult.scanAt = jsonObject.getLong("scanAt");
        }
        if(!jsonObject.isNull("requestId")){
            scanResult.requestId = jsonObject.getString("requestId");
        }
        if(!jsonObject.isNull("packageName")){
            scanResult.packageName = jsonObject.getString("packageName");
        }
        if(!jsonObject.isNull("certificateInfo")){
            // getJSONObject throws when certificateInfo is not an object, and unlike the detection
            // list that exception propagates out of fromJson.
            JSONObject certInfoObj = jsonObject.getJSONObject("certificateInfo");
            FileHashes fileHashes = null;
            if(certInfoObj != null){
                fileHashes = new FileHashes();
                // Only the keys md5, sha1 and sha256 are read. A missing key leaves the matching
                // FileHashes field unset.
                if(!certInfoObj.isNull("md5")){
                    fileHashes.md5Hash = certInfoObj.getString("md5");
                }
                if(!certInfoObj.isNull("sha1")){
                    fileHashes.sha1Hash = certInfoObj.getString("sha1");
                }
                if(!certInfoObj.isNull("sha256")){
                    fileHashes.sha256Hash = certInfoObj.getString("sha256");
                }
            }
            scanResult.certificateInfo = fileHashes;
        }


        return scanResult;
    }

    /**
     * Equality rests on packageName alone, so two results for the same package are equal whatever
     * their scan data. Unparcelled results, whose packageName is null, are equal to each other.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof ScanResult && Objects.equals(packageName, ((ScanResult) obj).packageName);
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use only packageName. A null name hashes to 0.
        return Objects.hashCode(packageName);
    }

    public ScanResult() {
    }

    public ScanResult(Parcel in) {
        source = in.readString();
        checksum = in.readString();
        // A presence byte comes before each nullable number: 0 means null, and any other value
        // means the number follows. This mirrors writeToParcel.
        if (in.readByte() == 0) {
            infectedFiles = null;
        } else {
            infectedFiles = in.readInt();
        }
        status = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so a null list
        // and an empty list stay distinct.
        virusDetecteds = in.createStringArrayList();
        if (in.readByte() == 0) {
            scanAt = null;
        } else {
            scanAt = in.readLong();
        }
        requestId = in.readString();
        // The certificate hashes are read last with FileHashes' class loader, matching their final
        // position in writeToParcel. A new field must take the same position on both sides.
        certificateInfo = in.readParcelable(FileHashes.class.getClassLoader());
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    public static List<ScanResult> listFromJson(JSONArray jsonArray) throws JSONException {
        // A null or empty array returns null rather than an empty list. ScanReport.fromJson then
        // leaves its list null.
        if(jsonArray != null && jsonArray.length() > 0){
            List<ScanResult> scanResults = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws when an element is not an object, which aborts the whole
                // list.
                ScanResult scanResult = fromJson(jsonArray.getJSONObject(i));
                if(scanResult != null){
                    scanResults.add(scanResult);
                }
            }
            return scanResults;
        }
        return null;
    }

    @Override
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject scanResult = new JSONObject();

        if(source != null){
            scanResult.put("source", source);
        }
        if(checksum != null){
            scanResult.put("checksum", checksum);
        }
        if(infectedFiles != null){
            scanResult.put("infectedFiles", infectedFiles);
        }
        if(status != null){
            scanResult.put("status", status);
        }
        // An empty detection list is left out entirely, so it reads back as null rather than
        // empty.
        if(virusDetecteds != null && virusDetecteds.size() > 0){
            scanResult.put("virusDetecteds", new JSONArray(virusDetecteds));
        }
        if(scanAt != null){
            scanResult.put("scanAt", scanAt);
        }
        if(requestId != null){
            scanResult.put("requestId", requestId);
        }
        if(packageName != null){
            scanResult.put("packageName", packageName);
        }
        if(certificateInfo != null){
            scanResult.put("certificateInfo", certificateInfo.toJson());
        }

        return scanResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(checksum);
        // Writes 0 for null, or 1 followed by the int. The constructor reads the same flag back.
        if (infectedFiles == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(infectedFiles);
        }
        dest.writeString(status);
        dest.writeStringList(virusDetecteds);
        if (scanAt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(scanAt);
        }
        dest.writeString(requestId);
        // The flags are passed through so FileHashes is written under the same context as this
        // result.
        dest.writeParcelable(certificateInfo, flags);
    }
}
