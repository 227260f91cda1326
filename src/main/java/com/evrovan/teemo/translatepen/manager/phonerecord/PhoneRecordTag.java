/*
 * Declares an empty interface with no methods or constants.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

public interface PhoneRecordTag {
}
