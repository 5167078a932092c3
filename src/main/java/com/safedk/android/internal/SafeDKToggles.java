package com.safedk.android.internal;

import org.json.JSONArray;
import org.json.JSONObject;

/** One SDK's toggles; a toggle the configuration leaves out is on. */
public class SafeDKToggles {
    private static final String MASTER = "master";
    private static final String FILES = "files";
    private static final String CAMERA = "camera";
    private static final String ADVERTISING_ID = "advertisingId";
    /**
     * Only these names are read from a configuration; any other key is ignored.
     */
    private static final String[] NAMES = {MASTER, FILES, CAMERA, ADVERTISING_ID};

    private final JSONObject toggles = new JSONObject();

    public SafeDKToggles(JSONObject toggles) {
        setToggles(toggles);
    }

    /** Overlays the given toggles on the current ones. */
    public void setToggles(JSONObject overlay) {
        for (String name : NAMES) {
            // A name the overlay leaves out keeps its current value.
            if (overlay.has(name)) {
                try {
                    // optBoolean also reads the text "true" or "false". Any other value turns the
                    // toggle on.
                    toggles.put(name, overlay.optBoolean(name, true));
                } catch (org.json.JSONException e) {
                    // a known name and a boolean value cannot fail
                }
            }
        }
    }

    private boolean isEnabled(String name) {
        return toggles.optBoolean(name, true);
    }

    public boolean isSdkEnabled() {
        return isEnabled(MASTER);
    }

    public boolean isFilesEnabled() {
        return isEnabled(FILES);
    }

    public boolean isCameraEnabled() {
        return isEnabled(CAMERA);
    }

    public boolean isAdvertisingIdEnabled() {
        return isEnabled(ADVERTISING_ID);
    }

    /** The names of the toggles that are off; with onlyMasterWhenOff, just "master" when master is off. */
    public JSONArray getDeactivatedToggles(boolean onlyMasterWhenOff) {
        JSONArray deactivated = new JSONArray();
        if (onlyMasterWhenOff && !isSdkEnabled()) {
            // With master off and onlyMasterWhenOff set, the result is just ["master"], whatever
            // the other toggles say.
            return deactivated.put(MASTER);
        }
        for (String name : NAMES) {
            if (!isEnabled(name)) {
                deactivated.put(name);
            }
        }
        return deactivated;
    }
}
