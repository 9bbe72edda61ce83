/*
 * Base for the JSON-serialized models. It requires toJson and toJsonString and carries two
 * counters that start at 2 and drop by one per consume call, with no lower bound.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link JsonModel} 是JavaBean和Json字符串之间的桥梁
 */
public abstract class JsonModel {
    public int retryBudget = 2;

    public JsonModel()
    {

    }

    public void consumeRetry() {
        retryBudget--;
    }

    public abstract JSONObject toJson() throws JSONException;

    public abstract String toJsonString();

    public int pollBudget = 2;

    public void consumePoll() {
        pollBudget--;
    }


}
