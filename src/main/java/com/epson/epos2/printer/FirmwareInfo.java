package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Firmware information: an entry of the firmware list, or the firmware of a printer.
 */
public class FirmwareInfo {

    private String mModel;
    private String mVersion;
    private String mRequestModel;
    private String mJson;

    /**
     * Makes an entry of the firmware list.
     * @param model The printer model.
     * @param version The firmware version.
     * @param requestModel The model and option the list was requested for.
     */
    public FirmwareInfo(String model, String version, String requestModel) {
        mModel = model;
        mVersion = version;
        mRequestModel = requestModel;
    }

    /**
     * Makes the firmware information of a printer from the JSON it reports.
     * @param json The firmware information.
     * @throws Epos2Exception ERR_PARAM when json is no firmware information.
     */
    public FirmwareInfo(String json) throws Epos2Exception {
        if (json == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        try {
            JSONObject info = new JSONObject(json);
            mModel = info.getString("model");
            mVersion = info.getString("version");
        } catch (JSONException e) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        mRequestModel = mModel;
        mJson = json;
    }

    /**
     * @return The printer model.
     */
    public String getModel() {
        return mModel;
    }

    /**
     * @return The firmware version.
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * @return The model and option the firmware is requested for.
     */
    public String getRequestModel() {
        return mRequestModel;
    }

    /**
     * @return The JSON this was made from, or null for a list entry.
     */
    public String getJson() {
        return mJson;
    }

    /**
     * Reads the units of a printer's firmware information.
     * @param json The firmware information.
     * @return One map per unit, "id" to Integer and "version" to String, or null when there are none.
     */
    public static ArrayList<Map> makePrinterUnits(String json) {
        ArrayList<Map> units = new ArrayList<Map>();
        if (json == null) {
            return null;
        }
        try {
            JSONArray list = new JSONObject(json).getJSONArray("units");
            for (int i = 0; i < list.length(); i++) {
                JSONObject unit = list.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", unit.getInt("id"));
                map.put("version", unit.getString("version"));
                units.add(map);
            }
        } catch (JSONException e) {
            return null;
        }
        return units.isEmpty() ? null : units;
    }
}
