// Replacement for the Google Places SDK, which can't be had here: it keeps the key and hands out a
// client that answers from the small place list in stubs/places.txt.
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
  private static String apiKey;

  public static void initialize(Context context, String key) {
    if (key == null || key.isEmpty()) throw new IllegalArgumentException("Places needs an API key");
    apiKey = key;
  }

  public static boolean isInitialized() {
    return apiKey != null;
  }

  public static PlacesClient createClient(Context context) {
    if (apiKey == null) throw new IllegalStateException("Places is not initialized");
    return new PlacesClient();
  }
}
