package pl.fenvitix.android.jellyfish.request;

import org.json.JSONObject;

/**
 * A request calls onError(id) as it starts and onFailure(id) as it ends, just before onResult;
 * onCancelled() when it is cancelled. A null data is an empty successful answer.
 */
public interface RequestCallback {

    void onResult(JSONObject data, int id);

    void onFailure(int id);

    void onError(int id);

    void onCancelled();
}
