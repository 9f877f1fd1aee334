/*
 * Holds one shared constant: a DNS-SD style TCP service type string.
 */
package com.quavorio.soundsteer.sl.utils;

public class CommonConst {
    public static final String SERVICE_TYPE = "_soundsteer._tcp";
}
