// Replacement for the phone's geocoding provider: a Robolectric shadow of android.location.Geocoder,
// loaded through robolectric.properties. getFromLocation answers the entry of stubs/addresses.txt
// nearest the coordinate, within 5 km. A line there is latitude|longitude|address line|feature
// name|thoroughfare|locality|country name; an empty part is absent.
package geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PhoneGeocoder {
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
    List<Address> found = new ArrayList<>();
    float[] metres = new float[1];
    float nearest = 5000;
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(getClass().getResourceAsStream("/addresses.txt"), StandardCharsets.UTF_8));
    for (String line; (line = reader.readLine()) != null; ) {
      String[] p = line.split("\\|", -1);
      Location.distanceBetween(latitude, longitude, Double.parseDouble(p[0]), Double.parseDouble(p[1]), metres);
      if (metres[0] <= nearest) {
        nearest = metres[0];
        Address address = new Address(Locale.getDefault());
        if (!p[2].isEmpty()) address.setAddressLine(0, p[2]);
        address.setFeatureName(p[3].isEmpty() ? null : p[3]);
        address.setThoroughfare(p[4].isEmpty() ? null : p[4]);
        address.setLocality(p[5].isEmpty() ? null : p[5]);
        address.setCountryName(p[6].isEmpty() ? null : p[6]);
        found.clear();
        found.add(address);
      }
    }
    return found;
  }
}
