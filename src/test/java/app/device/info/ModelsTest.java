/*
 * Checks the app's data models by reflection: filled builds an instance with a distinct value in
 * every public field, parcelled and fromJson push it through a Parcel or a JSON round trip, and
 * differences names the fields that no longer match. The tests pin exactly which fields each
 * format drops, then push every model through HttpUtils body encryption and reply decoding, once
 * with a key and once without. A last test checks the request headers HttpUtils.buildHeaders
 * builds, after resetting SecureStorage so the device ID header falls back to the IMEI set on the
 * shadowed TelephonyManager.
 */
package app.device.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.auth.CloudClient;
import app.auth.SecureStorage;
import app.http.HttpUtils;
import app.session.SessionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * A 16-byte key for the keyed encryption path; the loops pair it with null to cover the
     * unkeyed path as well.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    /** Gives every public field of the model a value of its own. */
    static <T> T filled(Class<T> cls) throws Exception {
        // Needs a public no-argument constructor; getConstructor throws NoSuchMethodException
        // otherwise, which fails the calling test.
        T model = cls.getConstructor().newInstance();
        // The counter is bumped before each field, in the order getFields returns them, so the
        // first field gets 2 and the next 3; a String field named id in second place gets "id2",
        // keeping values distinct between fields.
        int n = 1;
        for (Field field : cls.getFields()) {
            // Skips constants and any field JsonModel declares, which keep their constructor
            // values.
            if (Modifier.isStatic(field.getModifiers()) || field.getDeclaringClass() == JsonModel.class) continue;
            Class<?> type = field.getType();
            n++;
            // Field types not matched below, primitives included, keep their defaults; Boolean
            // fields get true at even counter values and false at odd ones.
            if (type == String.class) field.set(model, field.getName() + n);
            else if (type == Integer.class) field.set(model, n);
            else if (type == Long.class) field.set(model, 1000L + n);
            else if (type == Double.class) field.set(model, n + 0.5);
            else if (type == Boolean.class) field.set(model, n % 2 == 0);
            else if (type == TimeUnit.class) field.set(model, TimeUnit.HOURS);
            else if (type == FileHashes.class) field.set(model, filled(FileHashes.class));
            else if (type == List.class) {
                // Reads the element type from the field's generic signature; a raw List field
                // would fail the ParameterizedType cast, and lists of other element types stay
                // null.
                Class<?> element = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                if (element == String.class) field.set(model, Arrays.asList("a" + n, "b" + n));
                else if (element == ScanResult.class) field.set(model, Collections.singletonList(filled(ScanResult.class)));
                else if (element == CellInfo.class) field.set(model, Collections.singletonList(CellInfoGsmBuilder.newBuilder().setRegistered(true).build()));
            }
        }
        return model;
    }

    /** The fields that differ, by name, compared by their JSON or their value. */
    static List<String> differences(Object expected, Object actual) throws Exception {
        List<String> names = new ArrayList<>();
        // Walks the expected object's public fields, so actual must be of the same class or a
        // subclass; reading a field from an unrelated object throws IllegalArgumentException.
        for (Field field : expected.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            Object a = field.get(expected);
            Object b = field.get(actual);
            // Nested models compare by their JSON text and everything else by String.valueOf, so
            // two null fields both read "null" and match.
            String left = a instanceof JsonModel ? ((JsonModel) a).toJsonString() : String.valueOf(a);
            String right = b instanceof JsonModel ? ((JsonModel) b).toJsonString() : String.valueOf(b);
            // For a non-empty list of models, only the first element's JSON is compared, and an
            // empty actual list becomes "" so it counts as different; later elements are never
            // looked at.
            if (a instanceof List && !((List<?>) a).isEmpty() && ((List<?>) a).get(0) instanceof JsonModel && b instanceof List) {
                left = ((JsonModel) ((List<?>) a).get(0)).toJsonString();
                right = ((List<?>) b).isEmpty() ? "" : ((JsonModel) ((List<?>) b).get(0)).toJsonString();
            }
            // Names are added in field order, so the expected lists in the tests also depend on
            // that order.
            if (!left.equals(right)) names.add(field.getName());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    static <T> T parcelled(T model) throws Exception {
        // Writes the model into a fresh Parcel and reads it back through its CREATOR, the same
        // path Android takes across process boundaries.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) model).writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        // CREATOR is read as a static field with a null receiver, so the model must declare a
        // public static CREATOR.
        Parcelable.Creator<T> creator = (Parcelable.Creator<T>) model.getClass().getField("CREATOR").get(null);
        return creator.createFromParcel(parcel);
    }

    static Object fromJson(Class<?> cls, JSONObject json) throws Exception {
        // Looks up each model's public static fromJson(JSONObject), so one loop can cover every
        // class; invoke with a null receiver only works because the method is static.
        Method method = cls.getMethod("fromJson", JSONObject.class);
        return method.invoke(null, json);
    }

    /**
     * Parcelling keeps every FileHashes field; ScanResult keeps all but packageName; a report and
     * a device info keep everything that differences compares.
     */
    @Test
    public void parcelRoundTripsKeepEveryParcelledField() throws Exception {
        assertEquals(Collections.emptyList(), differences(filled(FileHashes.class), parcelled(filled(FileHashes.class))));
        ScanResult scanResult = filled(ScanResult.class);
        // packageName is the one field the parcel does not carry, so the copy differs there and
        // nowhere else.
        assertEquals(Collections.singletonList("packageName"), differences(scanResult, parcelled(scanResult)));
        // Two parcelled copies, both without packageName, still compare equal.
        assertEquals(parcelled(scanResult), parcelled(scanResult));
        // filled is deterministic, so two separate fills are equal and the set collapses to one
        // element, which also needs hashCode to agree with equals.
        assertEquals(1, new HashSet<>(Arrays.asList(scanResult, filled(ScanResult.class))).size());
        ScanReport report = filled(ScanReport.class);
        // Clears the nested result's packageName so that differences, which compares the first
        // list element by JSON, sees no change from the field the parcel drops.
        report.scanResults.get(0).packageName = null;
        assertEquals(Collections.emptyList(), differences(report, parcelled(report)));
        DeviceInfo device = filled(DeviceInfo.class);
        DeviceInfo copy = parcelled(device);
        assertEquals(Collections.emptyList(), differences(device, copy));
        // cellInfos is also compared with List.equals, since differences only compares it by
        // toString.
        assertEquals(device.cellInfos, copy.cellInfos);
    }

    /**
     * Each model is filled, written with toJson and read back with fromJson; the exact list of
     * lost fields is asserted per class, so a field that starts or stops surviving the round trip
     * fails the test.
     */
    @Test
    public void jsonRoundTripsKeepEveryFieldTheyWrite() throws Exception {
        for (Class<?> cls : Arrays.asList(ApiError.class, DatabaseInfo.class, HostService.class, RemoteData.class,
                SelvaZaRequest.class, StatusResponse.class, DeviceInfo.class, ScanResult.class, SessionInfo.class, ScanReport.class)) {
            Object model = filled(cls);
            List<String> lost = differences(model, fromJson(cls, ((JsonModel) model).toJson()));
            // cellInfos and requestIds are written only; virus names are read from objects, so a
            // report's scan results lose them; the private key stays local.
            List<String> expected = cls == DeviceInfo.class ? Collections.singletonList("cellInfos")
                    : cls == ScanResult.class ? Collections.singletonList("virusDetecteds")
                    : cls == SessionInfo.class ? Collections.singletonList("privateKey")
                    : cls == ScanReport.class ? Arrays.asList("requestIds", "scanResults")
                    : Collections.emptyList();
            assertEquals(cls.getSimpleName(), expected, lost);
        }
        // filled always uses HOURS, so a MINUTES unit is round-tripped separately to show that the
        // unit is read back and not fixed.
        SelvaZaRequest minutes = new SelvaZaRequest();
        minutes.timeUnit = TimeUnit.MINUTES;
        assertEquals(TimeUnit.MINUTES, SelvaZaRequest.fromJson(minutes.toJson()).timeUnit);
    }

    @Test
    public void bodiesEncodeAndRepliesDecodeForEveryModelWithAndWithoutAKey() throws Exception {
        for (Class<?> cls : Arrays.asList(ApiError.class, DatabaseInfo.class, HostService.class, RemoteData.class,
                SelvaZaRequest.class, StatusResponse.class, DeviceInfo.class, ScanResult.class, SessionInfo.class, ScanReport.class)) {
            // Each model is first passed once through JSON, so fields fromJson drops are already
            // gone and the decoded reply can match its JSON text exactly.
            JsonModel model = (JsonModel) fromJson(cls, ((JsonModel) filled(cls)).toJson());
            for (byte[] key : Arrays.asList(KEY, null)) {
                byte[] body = HttpUtils.encryptBody(model, key);
                Object decoded = HttpUtils.decodeResponse(new ByteArrayInputStream(body), cls, key);
                assertEquals(cls.getSimpleName(), model.toJsonString(), ((JsonModel) decoded).toJsonString());
                // These classes are not decoded from arrays here; for the others, decodeResponse
                // turns a JSON array reply into a List of models.
                if (cls == HostService.class || cls == SelvaZaRequest.class || cls == SessionInfo.class) continue; // no list replies
                // A two-element array of the same model; the second element is checked to show
                // that more than the first is decoded.
                String array = "[" + model.toJsonString() + "," + model.toJsonString() + "]";
                List<?> list = (List<?>) HttpUtils.decodeResponse(new ByteArrayInputStream(HttpUtils.encryptBody(array, key)), cls, key);
                assertEquals(cls.getSimpleName(), 2, list.size());
                assertEquals(cls.getSimpleName(), model.toJsonString(), ((JsonModel) list.get(1)).toJsonString());
            }
        }
        // encryptBody also takes an InputStream or raw bytes, and a String target class gets the
        // decoded text back, keyed or not.
        assertEquals("plain", HttpUtils.decodeResponse(new ByteArrayInputStream(HttpUtils.encryptBody(new ByteArrayInputStream("plain".getBytes()), KEY)), String.class, KEY));
        assertEquals("bytes", HttpUtils.decodeResponse(new ByteArrayInputStream(HttpUtils.encryptBody("bytes".getBytes(), null)), String.class, null));
        // Without a key an InputStream body is still encoded and not passed through, so the result
        // is compared with a fixed expected encoding.
        assertArrayEquals("cGxhaW4=".getBytes(), HttpUtils.encryptBody(new ByteArrayInputStream("plain".getBytes()), null));
        InputStream raw = new ByteArrayInputStream(new byte[0]);
        // An InputStream target returns the very stream it was given, and a Void target returns
        // null.
        assertSame(raw, HttpUtils.decodeResponse(raw, InputStream.class, KEY));
        assertNull(HttpUtils.decodeResponse(raw, Void.class, KEY));
        // A null body encrypts to null and does not throw.
        assertNull(HttpUtils.encryptBody(null, KEY));
    }

    @Test
    public void headersCarryTheSessionDeviceAndTimestamp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setImei(0, "356938035643809");
        // Dropping the cached singleton makes getInstance build a new SecureStorage for this
        // test's application.
        SecureStorage.instance = null;
        // CloudClient holds its own context, which is pointed at the test application before the
        // headers are built.
        CloudClient.getInstance().context = RuntimeEnvironment.getApplication();
        // factoryReset clears any device ID stored earlier, so X-HTTP-DID reads as the IMEI seeded
        // above.
        SecureStorage.getInstance(RuntimeEnvironment.getApplication()).getSecureManager().factoryReset();

        Map<String, String> headers = HttpUtils.buildHeaders("sid-1", 1234L);
        assertEquals("sid-1", headers.get("X-HTTP-SID"));
        assertEquals("356938035643809", headers.get("X-HTTP-DID"));
        assertEquals("1234", headers.get("X-HTTP-TIMESTAMP"));
        assertEquals(Build.MODEL, headers.get("X-HTTP-DEVICE-MODEL"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.get("X-HTTP-ANDROID-VERSION"));
        assertEquals("1.0.1", headers.get("X-HTTP-APP-VERSION"));
        // With an empty session id the X-HTTP-SID header is left out entirely; X-HTTP-FW-VERSION
        // is always present, though its value is not checked.
        assertEquals(Set.of("X-HTTP-DID", "X-HTTP-TIMESTAMP", "X-HTTP-DEVICE-MODEL", "X-HTTP-ANDROID-VERSION", "X-HTTP-FW-VERSION", "X-HTTP-APP-VERSION"),
                HttpUtils.buildHeaders("", 1L).keySet());
    }
}
