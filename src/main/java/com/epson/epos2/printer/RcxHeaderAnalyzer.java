package com.epson.epos2.printer;

import java.util.List;

/**
 * The parsed header of a firmware image: "RCX model version", then "AREA id version size wait"
 * per area, closed by an empty line; the areas' data follow in header order.
 */
public class RcxHeaderAnalyzer {

    /**
     * An area of the image.
     */
    public static class Area {
        final int mId;
        final String mVersion;
        final int mSize;
        final int mWait;
        final int mOffset;

        Area(int id, String version, int size, int wait, int offset) {
            mId = id;
            mVersion = version;
            mSize = size;
            mWait = wait;
            mOffset = offset;
        }
    }

    private String mModel;
    private String mVersion;
    private List<Area> mAreas;

    RcxHeaderAnalyzer(String model, String version, List<Area> areas) {
        mModel = model;
        mVersion = version;
        mAreas = areas;
    }

    /**
     * @return The printer model the image is for.
     */
    public String getModel() {
        return mModel;
    }

    /**
     * @return The firmware version of the image.
     */
    public String getVersion() {
        return mVersion;
    }

    List<Area> getAreas() {
        return mAreas;
    }
}
