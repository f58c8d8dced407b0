// Replacement for the Places service: it searches and fetches from stubs/places.txt, one place a
// line as id|name|address|country code|latitude|longitude, and answers with real Tasks.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
  private final List<String[]> places = new ArrayList<>();

  public PlacesClient() {
    new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/places.txt"), StandardCharsets.UTF_8))
        .lines().forEach(line -> places.add(line.split("\\|")));
  }

  /**
   * Answers at once from the local list, unlike the Places service's remote search. A place
   * matches when the query is a case-insensitive substring of its name or address in the one
   * country, and matches come in file order.
   */
  public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
    String query = request.query.toLowerCase(Locale.ROOT);
    List<AutocompletePrediction> found = new ArrayList<>();
    for (String[] p : places) {
      if (p[3].equalsIgnoreCase(request.country) && (p[1] + "\n" + p[2]).toLowerCase(Locale.ROOT).contains(query)) {
        found.add(new AutocompletePrediction(p[0], p[1], p[2]));
      }
    }
    return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
  }

  public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
    for (String[] p : places) {
      if (p[0].equals(request.placeId)) {
        LatLng latLng = new LatLng(Double.parseDouble(p[4]), Double.parseDouble(p[5]));
        return Tasks.forResult(new FetchPlaceResponse(new Place(request.fields, p[1], p[2], latLng)));
      }
    }
    return Tasks.forException(new Exception("NOT_FOUND: no place with id " + request.placeId));
  }
}
