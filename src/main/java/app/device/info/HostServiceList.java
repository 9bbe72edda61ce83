/*
 * Holds a public list of HostService entries. Both JSON methods return null whatever the list
 * holds.
 */
package app.device.info;

import java.util.List;

import org.json.JSONObject;

public class HostServiceList extends JsonModel {

    public List<HostService> hostServices;


    public HostServiceList() {
    }

    @Override
    public String toJsonString() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
