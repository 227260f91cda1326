/*
 * Returns a new CareerDatail built from the receiver's id and name.
 */
package com.evrovan.teemo.translatepen.business.home.view

import com.evrovan.teemo.translatepen.bean.CareerDatail

public fun CareerDatail.clone(): CareerDatail {
    return CareerDatail(id, name)
}
