// Stand-in for Urban Airship (com.urbanairship.android:urbanairship-core), a push service not served here:
// the options Airship takes off with.
package com.urbanairship;

public class AirshipConfigOptions {
}
