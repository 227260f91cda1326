/*
 * Callback receiving a resolved location together with its address.
 */
package com.dradaria.da.sdk;

import android.location.Address;
import android.location.Location;

public interface LocationListener2 {
    public void onLocationResolved(Location location, Address address);
}
