/*
 * Carries one device's status record in two forms: an Android Parcel for passing between
 * components, and a JSONObject for exchange as text. Every field is a nullable reference type, so
 * "not set" survives both forms. The parcel marks each number with a presence byte and each
 * Boolean with a three-state byte. toJson leaves out null fields, and fromJson leaves a field null
 * when its key is absent. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and fromJson reads every JSON key except the cellInfos list.
 */
package app.device.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.NetworkUtils;

/**
 * {@link DeviceInfo} save current system info.
 */
public class DeviceInfo extends JsonModel implements Parcelable {

    public String deviceId;

    public String deviceName;

    /**
     * deviceStatus and deviceState are separate integers with separate JSON keys, device_status
     * and device_state.
     */
    public Integer deviceStatus;

    public Integer deviceState;

    /**
     * Named "model" in JSON.
     */
    public String deviceModel;

    /**
     * Named "trust" in JSON.
     */
    public Boolean trusted;

    public Double longitude;

    public Double latitude;

    /**
     * Platform cell objects. They are parceled as a typed list at the very end of the parcel and
     * written to JSON under "cellInfos".
     */
    public List<CellInfo> cellInfos;

    /**
     * A plain string under the JSON key "cellinfo", independent of cellInfos, whose key differs
     * only in letter case.
     */
    public String cellInfo;

    public String wifiSsid;

    public String imei;

    public String ipv4;
    public String ipv6;

    /**
     * Parceled as an int behind a presence byte; no range is enforced here.
     */
    public Integer battery;

    /**
     * currentTime uses the key current_time, while lastUpdate keeps its camel-case name as the
     * JSON key.
     */
    public Long currentTime;
    public Long lastUpdate;
    /**
     * Named "is_pin_code" in JSON; deviceSecure below is "is_device_secure".
     */
    public Boolean pinCodeEnabled;
    public Boolean deviceSecure;
    public Boolean enableRemote;
    public Long lastRing;
    public Boolean enableLocation;


    public String remoteId;
    public String remoteType;
    /**
     * Parceled as an int behind a presence byte and written to JSON under its own name.
     */
    public Integer frequency;
    public Long remoteAt;

    public Long remoteExpireAt;

    public String accountId;
    /**
     * Parceled and written to JSON like any other string field whenever it is non-null.
     */
    public String password;

    public String remoteStatus;

    public Long remoteUpdateAt;

    public String message;

    public String emergencyContact;

    public String pinCode;
    /**
     * Named "value" in JSON.
     */
    public Boolean valueFlag;
    public Boolean background;
    public Boolean enableFmp;

    public DeviceInfo() {
    }

    /**
     * Reads values in the exact order writeToParcel writes them. Adding, removing or reordering a
     * field on one side without the other shifts every later read onto the wrong bytes.
     */
    public DeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        // A zero presence byte means the number was null and no int follows. Any other byte means
        // an int follows.
        if (in.readByte() == (byte) 0) {
            this.deviceStatus = null;
        } else {
            this.deviceStatus = in.readInt();
        }
        if (in.readByte() == (byte) 0) {
            this.deviceState = null;
        } else {
            this.deviceState = in.readInt();
        }
        this.deviceModel = in.readString();
        byte tmpTrusted = in.readByte();
        // Reverses the three-state byte: 0 gives null, 1 gives true, and any other value,
        // including the 2 written for false, gives false.
        this.trusted = tmpTrusted == (byte) 0 ? null : tmpTrusted == (byte) 1;
        if (in.readByte() == (byte) 0) {
            this.longitude = null;
        } else {
            this.longitude = in.readDouble();
        }
        if (in.readByte() == (byte) 0) {
            this.latitude = null;
        } else {
            this.latitude = in.readDouble();
        }
        // wifiSsid comes before cellInfo here and in writeToParcel, although the field
        // declarations list them the other way round.
        this.wifiSsid = in.readString();
        this.cellInfo = in.readString();
        this.imei = in.readString();
        this.ipv4 = in.readString();
        this.ipv6 = in.readString();
        if (in.readByte() == (byte) 0) {
            this.battery = null;
        } else {
            this.battery = in.readInt();
        }
        if (in.readByte() == (byte) 0) {
            this.currentTime = null;
        } else {
            this.currentTime = in.readLong();
        }
        if (in.readByte() == (byte) 0) {
            this.lastUpdate = null;
        } else {
            this.lastUpdate = in.readLong();
        }
        byte tmpPinCodeEnabled = in.readByte();
        this.pinCodeEnabled = tmpPinCodeEnabled == (byte) 0 ? null : tmpPinCodeEnabled == (byte) 1;
        byte tmpDeviceSecure = in.readByte();
        this.deviceSecure = tmpDeviceSecure == (byte) 0 ? null : tmpDeviceSecure == (byte) 1;
        byte tmpEnableRemote = in.readByte();
        this.enableRemote = tmpEnableRemote == (byte) 0 ? null : tmpEnableRemote == (byte) 1;
        if (in.readByte() == (byte) 0) {
            this.lastRing = null;
        } else {
            this.lastRing = in.readLong();
        }
        byte tmpEnableLocation = in.readByte();
        this.enableLocation = tmpEnableLocation == (byte) 0 ? null : tmpEnableLocation == (byte) 1;
        this.remoteId = in.readString();
        this.remoteType = in.readString();
        if (in.readByte() == (byte) 0) {
            this.frequency = null;
        } else {
            this.frequency = in.readInt();
        }
        if (in.readByte() == (byte) 0) {
            this.remoteAt = null;
        } else {
            this.remoteAt = in.readLong();
        }
        if (in.readByte() == (byte) 0) {
            this.remoteExpireAt = null;
        } else {
            this.remoteExpireAt = in.readLong();
        }
        this.remoteStatus = in.readString();
        if (in.readByte() == (byte) 0) {
            this.remoteUpdateAt = null;
        } else {
            this.remoteUpdateAt = in.readLong();
        }
        this.message = in.readString();
        this.emergencyContact = in.readString();
        this.pinCode = in.readString();
        byte tmpValueFlag = in.readByte();
        this.valueFlag = tmpValueFlag == (byte) 0 ? null : tmpValueFlag == (byte) 1;

        // accountId and password sit between valueFlag and background in the parcel, matching the
        // write order.
        this.accountId = in.readString();
        this.password = in.readString();

        byte tmpBackground = in.readByte();
        this.background = tmpBackground == (byte) 0 ? null : tmpBackground == (byte) 1;

        byte tmpEnableFmp = in.readByte();
        this.enableFmp = tmpEnableFmp == (byte) 0 ? null : tmpEnableFmp == (byte) 1;

        // Read last because the list is written last. A list written as null comes back as null,
        // and each element is rebuilt through CellInfo.CREATOR.
        this.cellInfos = in.createTypedArrayList(CellInfo.CREATOR);
    }

    /**
     * Each nullable number is preceded by a presence byte, 0 for null and 1 for set, so the reader
     * knows whether a value follows. Strings need no marker because Parcel.writeString already
     * records null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        if (this.deviceStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceStatus);
        }
        if (this.deviceState == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceState);
        }
        dest.writeString(this.deviceModel);
        // Booleans are written as 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (this.trusted == null ? 0 : this.trusted ? 1 : 2));
        // Doubles use the same presence-byte scheme as ints, followed by the 8-byte value.
        if (this.longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.longitude);
        }
        if (this.latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.latitude);
        }
        dest.writeString(this.wifiSsid);
        dest.writeString(this.cellInfo);
        dest.writeString(this.imei);
        dest.writeString(this.ipv4);
        dest.writeString(this.ipv6);
        if (this.battery == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.battery);
        }
        if (this.currentTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.currentTime);
        }

        if (this.lastUpdate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.lastUpdate);
        }
        // The same three-state byte is used for pinCodeEnabled, deviceSecure and enableRemote. For
        // example, deviceSecure = false writes 2, which the reader turns back into false, while
        // null writes 0.
        dest.writeByte((byte) (this.pinCodeEnabled == null ? 0 : this.pinCodeEnabled ? 1 : 2));
        dest.writeByte((byte) (this.deviceSecure == null ? 0 : this.deviceSecure ? 1 : 2));
        dest.writeByte((byte) (this.enableRemote == null ? 0 : this.enableRemote ? 1 : 2));
        if (this.lastRing==null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte)1);
            dest.writeLong(this.lastRing);
        }

        dest.writeByte((byte) (this.enableLocation == null ? 0 : this.enableLocation ? 1 : 2));
        dest.writeString(this.remoteId);
        dest.writeString(this.remoteType);
        if (this.frequency == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.frequency);
        }
        if (this.remoteAt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.remoteAt);
        }
        if (this.remoteExpireAt==null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte)1);
            dest.writeLong(this.remoteExpireAt);
        }
        dest.writeString(this.remoteStatus);

        if (this.remoteUpdateAt==null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte)1);
            dest.writeLong(this.remoteUpdateAt);
        }
        dest.writeString(this.message);
        dest.writeString(this.emergencyContact);
        dest.writeString(this.pinCode);
        dest.writeByte((byte) (this.valueFlag == null ? 0 : this.valueFlag ? 1 : 2));

        dest.writeString(this.accountId);
        dest.writeString(this.password);

        dest.writeByte((byte) (this.background == null ? 0 : this.background ? 1 : 2));

        dest.writeByte((byte)(this.enableFmp == null ? 0 : this.enableFmp ? 1 : 2));

        // Must stay the final write to match the constructor, which reads the list last.
        dest.writeTypedList(this.cellInfos);
    }

    /**
     * Returns 0 because the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable uses this to rebuild instances. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an empty array.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * A JSONException from toJson is printed and turned into an empty string, so callers receive
     * text instead of an exception.
     */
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
        // Each field is added only when non-null, so an unset field is absent from the output
        // rather than present as JSON null.
        JSONObject object = new JSONObject();
        if (this.deviceId != null) {
            object.put("device_id", this.deviceId);
        }
        if (this.deviceName != null) {
            object.put("device_name", this.deviceName);
        }
        if (this.deviceStatus != null) {
            object.put("device_status", this.deviceStatus);
        }
        if (this.deviceState != null) {
            object.put("device_state", this.deviceState);
        }
        // Several keys differ from the field names: deviceModel becomes model, trusted becomes
        // trust, pinCodeEnabled becomes is_pin_code and valueFlag becomes value. fromJson must use
        // the same keys to read them back.
        if (this.deviceModel != null) {
            object.put("model", this.deviceModel);
        }
        if (this.trusted != null) {
            object.put("trust", this.trusted);
        }
        // A NaN or infinite coordinate makes put throw JSONException, which aborts the whole
        // object.
        if (this.longitude != null) {
            object.put("longitude", this.longitude);
        }
        if (this.latitude != null) {
            object.put("latitude", this.latitude);
        }
        if (this.wifiSsid != null) {
            object.put("wifissid", this.wifiSsid);
        }
        if (this.cellInfo != null) {
            object.put("cellinfo", this.cellInfo);
        }
        if (this.imei != null) {
            object.put("imei", this.imei);
        }
        if (this.ipv4 != null) {
            object.put("ipv4", this.ipv4);
        }
        if (this.ipv6 != null) {
            object.put("ipv6", this.ipv6);
        }
        if (this.battery != null) {
            object.put("battery", this.battery);
        }
        if (this.currentTime != null) {
            object.put("current_time", this.currentTime);
        }
        if (this.lastUpdate != null) {
            // lastUpdate is the one timestamp key kept in camel case; the others use underscores,
            // such as current_time and last_ring.
            object.put("lastUpdate", this.lastUpdate);
        }
        if (this.pinCodeEnabled != null) {
            object.put("is_pin_code", this.pinCodeEnabled);
        }
        if (this.deviceSecure != null) {
            object.put("is_device_secure", this.deviceSecure);
        }


        // enableRemote, enableLocation, background and enableFmp also keep camel-case keys.
        if (this.enableRemote != null) {
            object.put("enableRemote", this.enableRemote);
        }

        if (this.lastRing != null) {
            object.put("last_ring", this.lastRing);
        }

        if (this.enableLocation != null) {
            object.put("enableLocation", this.enableLocation);
        }

        if (this.remoteId != null) {
            object.put("remote_id", this.remoteId);
        }
        if (this.remoteType != null) {
            object.put("remote_type", this.remoteType);
        }
        if (this.frequency != null) {
            object.put("frequency", this.frequency);
        }
        if (this.remoteAt != null) {
            object.put("remote_at", this.remoteAt);
        }

        if (this.remoteExpireAt != null) {
            object.put("remote_expire_at", this.remoteExpireAt);
        }

        if (this.remoteStatus != null) {
            object.put("remote_status", this.remoteStatus);
        }
        if (this.remoteUpdateAt != null) {
            object.put("remote_update_at", this.remoteUpdateAt);
        }
        if (this.message != null) {
            object.put("message", this.message);
        }

        if (this.emergencyContact != null) {
            object.put("emergency_contact", this.emergencyContact);
        }
        if (this.pinCode != null) {
            object.put("pin_code", this.pinCode);
        }
        if (this.valueFlag != null) {
            object.put("value", this.valueFlag);
        }

        if (this.accountId != null) {
            object.put("account_id", this.accountId);
        }

        if (this.password != null) {
            object.put("password", this.password);
        }

        if (this.background != null) {
            object.put("background", this.background);
        }

        if (this.enableFmp != null){
            object.put("enableFmp", this.enableFmp);
        }

        // The list is converted by NetworkUtils.toJsonArray; fromJson never reads it back, so a
        // JSON round trip drops it.
        if (this.cellInfos != null) {
            object.put("cellInfos", NetworkUtils.toJsonArray(this.cellInfos));
        }
        return object;
    }

    /**
     * Builds a new instance from a JSONObject, or returns null for a null object. isNull is true
     * both for a missing key and for an explicit JSON null, so either case leaves the field null.
     * A value that cannot be converted to the getter's type makes it throw JSONException, and no
     * partial object is returned.
     */
    public static DeviceInfo fromJson(JSONObject object) throws JSONException {
        if (object == null)
            return null;
        DeviceInfo deviceInfo = new DeviceInfo();
        if (!object.isNull("device_id")) {
            deviceInfo.deviceId = object.getString("device_id");
        }
        if (!object.isNull("device_name")) {
            deviceInfo.deviceName = object.getString("device_name");
        }

        if (!object.isNull("device_status")) {
            deviceInfo.deviceStatus = object.getInt("device_status");
        }
        if (!object.isNull("device_state")) {
            deviceInfo.deviceState = object.getInt("device_state");
        }
        if (!object.isNull("model")) {
            deviceInfo.deviceModel = object.getString("model");
        }
        if (!object.isNull("trust")) {
            deviceInfo.trusted = object.getBoolean("trust");
        }
        // getDouble accepts any JSON number, so an integer coordinate such as 12 is read as 12.0.
        if(!object.isNull("longitude")){
            deviceInfo.longitude = object.getDouble("longitude");
        }

        if(!object.isNull("latitude")){
            deviceInfo.latitude = object.getDouble("latitude");
        }
        if(!object.isNull("wifissid")){
            deviceInfo.wifiSsid = object.getString("wifissid");
        }
        if(!object.isNull("cellinfo")){
            deviceInfo.cellInfo = object.getString("cellinfo");
        }
        if(!object.isNull("imei")){
            deviceInfo.imei = object.getString("imei");
        }
        if(!object.isNull("ipv4")){
            deviceInfo.ipv4 = object.getString("ipv4");
        }
        if(!object.isNull("ipv6")){
            deviceInfo.ipv6 = object.getString("ipv6");
        }
        if(!object.isNull("battery")){
            deviceInfo.battery = object.getInt("battery");
        }
        // getLong truncates a fractional number, so 1.9 is read as 1.
        if(!object.isNull("current_time")){
            deviceInfo.currentTime = object.getLong("current_time");
        }
        if(!object.isNull("lastUpdate")){
            deviceInfo.lastUpdate = object.getLong("lastUpdate");
        }
        if(!object.isNull("is_pin_code")){
            deviceInfo.pinCodeEnabled = object.getBoolean("is_pin_code");
        }
        if (!object.isNull("is_device_secure")){
            deviceInfo.deviceSecure = object.getBoolean("is_device_secure");
        }
        if (!object.isNull("enableRemote")){
            deviceInfo.enableRemote = object.getBoolean("enableRemote");
        }
        if (!object.isNull("last_ring")){
            deviceInfo.lastRing = object.getLong("last_ring");
        }

        if (!object.isNull("enableLocation")){
            deviceInfo.enableLocation = object.getBoolean("enableLocation");
        }

        if (!object.isNull("remote_id")){
            deviceInfo.remoteId= object.getString("remote_id");
        }
        if (!object.isNull("remote_type")){
            deviceInfo.remoteType= object.getString("remote_type");
        }
        if (!object.isNull("frequency")){
            deviceInfo.frequency= object.getInt("frequency");
        }
        if (!object.isNull("remote_at")){
            deviceInfo.remoteAt = object.getLong("remote_at");
        }
        if (!object.isNull("remote_expire_at")){
            deviceInfo.remoteExpireAt = object.getLong("remote_expire_at");
        }
        if (!object.isNull("remote_status")){
            deviceInfo.remoteStatus= object.getString("remote_status");
        }
        if (!object.isNull("remote_update_at")){
            deviceInfo.remoteUpdateAt = object.getLong("remote_update_at");
        }
        if (!object.isNull("message")){
            deviceInfo.message= object.getString("message");
        }
        if (!object.isNull("emergency_contact")){
            deviceInfo.emergencyContact = object.getString("emergency_contact");
        }
        if (!object.isNull("pin_code")){
            deviceInfo.pinCode = object.getString("pin_code");
        }
        // The JSON key "value" maps to valueFlag. getBoolean also accepts the strings "true" and
        // "false" in any letter case.
        if (!object.isNull("value")){
            deviceInfo.valueFlag = object.getBoolean("value");
        }

        if (!object.isNull("account_id")){
            deviceInfo.accountId = object.getString("account_id");
        }
        if (!object.isNull("password")){
            deviceInfo.password= object.getString("password");
        }

        if (!object.isNull("background")){
            deviceInfo.background = object.getBoolean("background");
        }

        if (!object.isNull("enableFmp")){
            deviceInfo.enableFmp = object.getBoolean("enableFmp");
        }
        // Fields whose keys were missing stay null, so passing the result to writeToParcel or
        // toJson keeps them unset.
        return deviceInfo;
    }
}
