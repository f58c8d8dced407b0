// Replacement for the Places SDK's Place: it holds only the fields that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

public final class Place {
  public enum Field { NAME, ADDRESS, LAT_LNG }

  private final String name, address;
  private final LatLng latLng;

  public Place(List<Field> fields, String name, String address, LatLng latLng) {
    this.name = fields.contains(Field.NAME) ? name : null;
    this.address = fields.contains(Field.ADDRESS) ? address : null;
    this.latLng = fields.contains(Field.LAT_LNG) ? latLng : null;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public LatLng getLatLng() {
    return latLng;
  }
}
