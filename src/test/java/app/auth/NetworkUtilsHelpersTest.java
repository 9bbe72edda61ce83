/*
 * Covers the NetworkUtils helpers that need no server: theme detection from the night qualifier,
 * resolving a theme attribute with a default, and turning a mixed list into JSON. Each test uses
 * the Robolectric application directly, and the @Config qualifiers pick the UI mode for each test.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;

import app.device.info.HostService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "night")
    public void nightModeCountsAsLightTheme() {
        // Under the night qualifier isLightTheme is expected to answer true, and under notnight it
        // answers false.
        assertTrue(NetworkUtils.isLightTheme(app));
    }

    @Test
    @Config(qualifiers = "notnight")
    public void dayModeIsNotLightTheme() {
        assertFalse(NetworkUtils.isLightTheme(app));
    }

    @Test
    public void attributeDataIsResolvedOrDefaulted() {
        app.setTheme(android.R.style.Theme_Material_Light);
        // Under Theme.Material.Light the boolean isLightTheme resolves to data -1. The other id is
        // not resolved, so the default of 7 comes back.
        assertEquals(-1, NetworkUtils.resolveAttributeData(app, android.R.attr.isLightTheme, 7));
        assertEquals(7, NetworkUtils.resolveAttributeData(app, 0x7f7f7f7f, 7));
    }

    @Test
    public void cellInfosAndModelsBecomeJsonAndOthersAreSkipped() throws Exception {
        // The CDMA info is built by hand. The third identity argument, 13, is read back as
        // basestationId, and the first signal argument, -80, as cdmaDbm.
        CellInfoCdma cdma = new CellInfoCdma();
        cdma.setRegistered(true);
        cdma.setCellIdentity(new CellIdentityCdma(11, 12, 13, 14, 15, "Long", "Short"));
        cdma.setCellSignalStrength(new CellSignalStrengthCdma(-80, -60, -90, -70, 5));
        HostService model = new HostService();
        model.serviceName = "vsm-defense";

        // Input order is kept in the output. The plain string is skipped, so six inputs give five
        // objects and the model ends up at index 4.
        JSONArray array = NetworkUtils.toJsonArray(Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setRegistered(true).setCellIdentity(
                        CellIdentityGsmBuilder.newBuilder().setLac(21).setCid(22).setMcc("452").setMnc("04").build()).build(),
                cdma,
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(31).setTac(32).build()).build(),
                CellInfoWcdmaBuilder.newBuilder().setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setLac(41).setPsc(42).build()).build(),
                "not a model",
                model));

        assertEquals(5, array.length());
        JSONObject gsm = array.getJSONObject(0);
        assertTrue(gsm.getBoolean("registered"));
        assertEquals(21, gsm.getInt("lac"));
        assertEquals("452", gsm.getString("mccStr"));
        assertEquals(13, array.getJSONObject(1).getInt("basestationId"));
        assertEquals("Long", array.getJSONObject(1).getString("alphaLong"));
        assertEquals(-80, array.getJSONObject(1).getInt("cdmaDbm"));
        assertEquals(31, array.getJSONObject(2).getInt("ci"));
        assertEquals(42, array.getJSONObject(3).getInt("psc"));
        assertEquals("vsm-defense", array.getJSONObject(4).getString("serviceName"));
    }
}
