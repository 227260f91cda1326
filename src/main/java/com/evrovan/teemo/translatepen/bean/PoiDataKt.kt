/*
 * Builds a new PoiData carrying this one's name, longitude, latitude and address.
 */
package com.evrovan.teemo.translatepen.bean

fun PoiData.clone(): PoiData = PoiData(this.name, this.longitude, this.latitude, this.address)
