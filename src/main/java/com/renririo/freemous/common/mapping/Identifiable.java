/*
 * Declares no members, so implementing types carry it only as a marker.
 */
package com.renririo.freemous.common.mapping;

public interface Identifiable {
}
