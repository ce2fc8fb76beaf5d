package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMLocationMessageBody. */
public class EMLocationMessageBody extends EMMessageBody {
    private final String address;
    private final double latitude;
    private final double longitude;

    /**
     * The SDK's location body has getters for address, latitude and longitude, but this stub has
     * none.
     */
    public EMLocationMessageBody(String address, double latitude, double longitude) {
        super(EMMessage.Type.LOCATION);
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
