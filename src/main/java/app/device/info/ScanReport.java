/*
 * Groups scan results under a request id and travels both as JSON and as an Android Parcel.
 * fromJson reads only requestId and scanResults, while toJson also writes requestIds as a JSON
 * array. Parcelling writes requestIds, requestId and scanResults in that order, and the Parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package app.device.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.NetworkUtils;

public class ScanReport extends JsonModel implements Parcelable {

    public List<String> requestIds;
    public String requestId;
    public List<ScanResult> scanResults;

    public static ScanReport fromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null) return null;
        ScanReport scanReport = new ScanReport();

        if(!jsonObject.isNull("requestId")){
            scanReport.requestId = jsonObject.getString("requestId");
        }
        if(!jsonObject.isNull("scanResults")){
            List<ScanResult> scanResults = ScanResult.listFromJson(jsonObject.getJSONArray("scanResults"));
            // An empty scanResults array leaves the field null rather than an empty list, because
            // listFromJson returns null for it.
            if(scanResults != null && scanResults.size() > 0){
                scanReport.scanResults = scanResults;
            }
        }

        return scanReport;
    }

    public ScanReport() {
    }

    public ScanReport(Parcel in) {
        // Reads must follow writeToParcel's order: string list, then string, then a typed list
        // rebuilt through ScanResult.CREATOR.
        requestIds = in.createStringArrayList();
        requestId = in.readString();
        scanResults = in.createTypedArrayList(ScanResult.CREATOR);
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
        JSONObject scanReport = new JSONObject();

        if(requestIds != null){
            scanReport.put("requestIds", new JSONArray(requestIds));
        }
        if(requestId != null){
            scanReport.put("requestId", requestId);
        }
        if(scanResults != null){
            scanReport.put("scanResults", NetworkUtils.toJsonArray(scanResults));

        }

        return scanReport;
    }

    /**
     * The Android Parcelable contract requires a static CREATOR. It rebuilds a report through the
     * Parcel constructor and sizes arrays for bulk reads.
     */
    public static final Creator<ScanReport> CREATOR = new Creator<ScanReport>() {
        @Override
        public ScanReport createFromParcel(Parcel in) {
            return new ScanReport(in);
        }

        @Override
        public ScanReport[] newArray(int size) {
            return new ScanReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(requestIds);
        dest.writeString(requestId);
        // writeTypedList calls each ScanResult's writeToParcel, so any change to that layout
        // changes this report's parcel too.
        dest.writeTypedList(scanResults);
    }
}
