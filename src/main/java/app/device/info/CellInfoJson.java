/*
 * Wraps one platform CellInfo and flattens it into a JSONObject. toJson writes the registration
 * flag, timestamp and connection status for every cell. It then picks a branch by the runtime
 * subtype (GSM, CDMA, LTE or WCDMA) and adds that subtype's identity fields and signal-strength
 * readings. Any other subtype gets only the three common keys. The wrapped object is set once in
 * the constructor and never replaced, and each call reads its current values through the getters.
 */
package app.device.info;

import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

public class CellInfoJson extends JsonModel {
    /**
     * May be null; toJson then yields null and toJsonString an empty string.
     */
    public final CellInfo cellInfo;
    public CellInfoJson(CellInfo cellInfo)
    {
        this.cellInfo = cellInfo;
    }

    /**
     * On success toJson runs twice, once for the null check and once for the string. A
     * JSONException from either call is printed and becomes an empty string.
     */
    @Override
    public String toJsonString() {
        try {
            if (toJson()!= null)
                return toJson().toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null wrapped cell gives null rather than an empty object, so direct callers of toJson
        // must check for it.
        if (cellInfo == null)
            return null;
        JSONObject object = new JSONObject();
        object.put("registered", cellInfo.isRegistered());
        object.put("timeStamp", cellInfo.getTimeStamp());
        object.put("cellConnectionStatus", cellInfo.getCellConnectionStatus());
        // The checked subtypes are sibling classes of CellInfo, so exactly one branch can match
        // and their order does not change which one runs.
        if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm)cellInfo;
            CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
            // When the identity is null its keys are skipped, but the signal readings below are
            // still added.
            if (identityGsm != null) {
                // MCC and MNC are taken as strings, so a leading zero in the network code is kept.
                // A null string passed to put removes the key, so it is simply absent from the
                // output.
                object.put("mccStr", identityGsm.getMccString());
                object.put("mncStr", identityGsm.getMncString());
                object.put("alphaLong", identityGsm.getOperatorAlphaLong());
                object.put("alphaShort", identityGsm.getOperatorAlphaShort());
                object.put("lac", identityGsm.getLac());
                object.put("cid", identityGsm.getCid());
                object.put("arfcn", identityGsm.getArfcn());
                object.put("bsic", identityGsm.getBsic());
            }
            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
            // Returning here has the same effect as the if-guards in the CDMA and WCDMA branches,
            // because nothing is added after the instanceof chain.
            if (cellSignalStrengthGsm == null)
                return object;
            // level is the platform's coarse signal bar count. Values the platform reports as
            // unavailable are written as whatever sentinel the getter returns, typically
            // Integer.MAX_VALUE.
            object.put("level", cellSignalStrengthGsm.getLevel());
            object.put("asuLevel", cellSignalStrengthGsm.getAsuLevel());
            object.put("dbm", cellSignalStrengthGsm.getDbm());
            object.put("timingAdvance", cellSignalStrengthGsm.getTimingAdvance());
        }
        else if (cellInfo instanceof CellInfoCdma) {
            CellInfoCdma infoCdma = (CellInfoCdma)cellInfo;
            CellIdentityCdma identityCdma = infoCdma.getCellIdentity();
            if(identityCdma !=null) {
                object.put("alphaLong", identityCdma.getOperatorAlphaLong());
                object.put("alphaShort", identityCdma.getOperatorAlphaShort());
                object.put("networkId", identityCdma.getNetworkId());
                object.put("systemId", identityCdma.getSystemId());
                object.put("basestationId", identityCdma.getBasestationId());
                // These are the base station's coordinates as the CDMA identity reports them, in
                // the platform's integer units rather than decimal degrees.
                object.put("longitude", identityCdma.getLongitude());
                object.put("latitude", identityCdma.getLatitude());
            }
            CellSignalStrengthCdma cellSignalStrengthCdma = infoCdma.getCellSignalStrength();
            if (cellSignalStrengthCdma != null) {
                object.put("level", cellSignalStrengthCdma.getLevel());
                object.put("asuLevel", cellSignalStrengthCdma.getAsuLevel());
                object.put("dbm", cellSignalStrengthCdma.getDbm());
                object.put("cdmaDbm", cellSignalStrengthCdma.getCdmaDbm());
                object.put("cdmaEcio", cellSignalStrengthCdma.getCdmaEcio());
                object.put("evdoDbm", cellSignalStrengthCdma.getEvdoDbm());
                object.put("evdoEcio", cellSignalStrengthCdma.getEvdoEcio());
                object.put("evdoSnr", cellSignalStrengthCdma.getEvdoSnr());
            }
        }
        else if (cellInfo instanceof CellInfoLte) {
            CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
            CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
            if (identityLte != null) {
                object.put("mccStr", identityLte.getMccString());
                object.put("mncStr", identityLte.getMncString());
                object.put("alphaLong", identityLte.getOperatorAlphaLong());
                object.put("alphaShort", identityLte.getOperatorAlphaShort());
                object.put("bandwidth", identityLte.getBandwidth());
                object.put("ci", identityLte.getCi());
                object.put("pci", identityLte.getPci());
                object.put("tac", identityLte.getTac());
                object.put("earfcn", identityLte.getEarfcn());
            }
            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
            if (cellSignalStrengthLte == null)
                return object;
            // LTE adds RSRP, RSRQ, RS-SNR, CQI and timing advance beside the level, ASU and dBm
            // readings the other branches also write.
            object.put("level", cellSignalStrengthLte.getLevel());
            object.put("asuLevel", cellSignalStrengthLte.getAsuLevel());
            object.put("dbm", cellSignalStrengthLte.getDbm());
            object.put("rsrp", cellSignalStrengthLte.getRsrp());
            object.put("rsrq", cellSignalStrengthLte.getRsrq());
            object.put("rssnr", cellSignalStrengthLte.getRssnr());
            object.put("cqi", cellSignalStrengthLte.getCqi());
            object.put("timingAdvance", cellSignalStrengthLte.getTimingAdvance());
        }
        else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma)cellInfo;
            CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
            if (identityWcdma != null) {
                object.put("mccStr", identityWcdma.getMccString());
                object.put("mncStr", identityWcdma.getMncString());
                object.put("alphaLong", identityWcdma.getOperatorAlphaLong());
                object.put("alphaShort", identityWcdma.getOperatorAlphaShort());
                object.put("lac", identityWcdma.getLac());
                object.put("cid", identityWcdma.getCid());
                object.put("psc", identityWcdma.getPsc());
                object.put("uarfcn", identityWcdma.getUarfcn());
            }
            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
            // WCDMA writes only the three generic signal readings.
            if (cellSignalStrengthWcdma != null) {
                object.put("level", cellSignalStrengthWcdma.getLevel());
                object.put("asuLevel", cellSignalStrengthWcdma.getAsuLevel());
                object.put("dbm", cellSignalStrengthWcdma.getDbm());
            }
        }

        // If the subtype matched no branch, this object holds only the three common keys.
        return object;
    }
}
