// Stand-in for AMap search's GeocodeResult: the answer to an address search, which nothing here makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
