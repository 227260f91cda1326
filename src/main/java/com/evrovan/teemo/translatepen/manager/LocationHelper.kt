/*
 * Finds the device location and turns it into a nearby place name stored on the app instance.
 * getLocation works in one of two modes. It either asks for a single fresh fix, network first and
 * else GPS, delivered on the main looper, or it reads the last known fix at once, network first
 * with GPS as fallback. Both modes end in handleLocation, which sends the coordinates to
 * APIManager.getNearbyPoi and, on success, stores the first named place with its address and
 * coordinates in App.poiInfo. A SecurityException from missing location permission is caught and
 * logged, so no place is stored.
 */
package com.evrovan.teemo.translatepen.manager

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Bundle
import android.os.Looper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PoiJson

object LocationHelper {

    /**
     * When requestUpdate is true, handleLocation runs later from a listener; when false, it runs
     * before returning, possibly with null.
     */
    fun getLocation(context: Context, requestUpdate: Boolean) {
        logDebug("getLocation=====$requestUpdate")
        // 获取地理位置管理器
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            var location: Location? = null
            // Used only in the log line; it switches to GPS when the network lookup gives nothing.
            var provider = LocationManager.NETWORK_PROVIDER
            // In this mode, if neither provider is enabled nothing is requested and handleLocation
            // is never called.
            if (requestUpdate) {
                // 通过网络定位信息
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // The main looper makes the callbacks run on the main thread, whatever thread
                    // called getLocation.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                        object : LocationListener {

                            override fun onLocationChanged(location: Location) {
                                logDebug("requestLocation provider=${LocationManager.NETWORK_PROVIDER}, location=$location")
                                handleLocation(context, location)
                                // Unregisters this listener once the fix has been handled.
                                locationManager.removeUpdates(this)
                            }

                            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                                // Any status other than AVAILABLE unregisters the listener, so
                                // this request gives no fix.
                                if (status != LocationProvider.AVAILABLE) {
                                    locationManager.removeUpdates(this)
                                }
                            }

                            // Left empty: enabling or disabling a provider has no effect on the
                            // request.
                            override fun onProviderEnabled(provider: String?) {

                            }

                            override fun onProviderDisabled(provider: String?) {

                            }
                        }, Looper.getMainLooper())
                }
                // 通过GPS定位信息
                else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // GPS is asked only when the network provider is disabled, not after a network
                    // request fails to deliver.
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                        object : LocationListener {

                            override fun onLocationChanged(location: Location) {
                                logDebug("requestLocation provider=${LocationManager.GPS_PROVIDER}, location=$location")
                                handleLocation(context, location)
                                locationManager.removeUpdates(this)
                            }

                            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                                if (status != LocationProvider.AVAILABLE) {
                                    locationManager.removeUpdates(this)
                                }
                            }

                            override fun onProviderEnabled(provider: String?) {

                            }

                            override fun onProviderDisabled(provider: String?) {

                            }
                        }, Looper.getMainLooper())
                }
            } else {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Returns null when no cached fix exists, which leads to the GPS fallback
                    // below.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                // 网络无结果时回退到GPS
                if (location == null) {
                    // Example: network enabled but nothing cached, so location stays null and GPS
                    // is read next.
                    provider = LocationManager.GPS_PROVIDER
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    }
                }
                logDebug("getLocation provider=$provider, location=$location")
                // May pass null, which handleLocation ignores.
                handleLocation(context, location)
            }
        } catch (e: SecurityException) {
            // The message is logged and the method returns without a location.
            logError("${e.message}")
        }
    }

    /**
     * A null location does nothing; no request is sent.
     */
    private fun handleLocation(context: Context, location: Location?) {
        if (location != null) {
            logDebug("getLocation 经度：${location.longitude}, 维度：${location.latitude}")
            // Longitude is passed before latitude.
            APIManager.getInstance().getNearbyPoi(context, location.longitude, location.latitude, {
                val poi = it.pois
                //有poi
                if (poi != null && poi.size > 0) {
                    // Only the first POI counts; a null or empty name leaves the earlier poiInfo
                    // in place.
                    poi.first().name?.let { poiName ->
                        if(poiName.isNotEmpty()) {
                            // A fresh PoiJson replaces the old one before its fields are set; a
                            // null address becomes an empty string.
                            App.getInstance()?.poiInfo = PoiJson()
                            App.getInstance()?.poiInfo!!.name = poiName
                            App.getInstance()?.poiInfo!!.address = it.address ?: ""
                            App.getInstance()?.poiInfo!!.longitude = location.longitude
                            App.getInstance()?.poiInfo!!.latitude = location.latitude
                        }
                    }
                }
                // Logs poiInfo even when this reply left it unchanged.
                logDebug("Location : ${App.getInstance()?.poiInfo}")
            }, {
                // On failure only the error is logged; poiInfo is untouched.
                logError(it)
            })
        }
    }
}
