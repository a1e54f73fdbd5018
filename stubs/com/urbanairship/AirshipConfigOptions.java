/*
 * Stand-in for Urban Airship's AirshipConfigOptions (the Urban Airship push service SDK is not
 * served). This push service has no settings: the options only mark that takeOff was configured.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
