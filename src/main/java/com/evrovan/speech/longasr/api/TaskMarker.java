/*
 * Marker interface with no methods, so it adds no behaviour.
 */
package com.evrovan.speech.longasr.api;

public interface TaskMarker {
}
