/*
 * Checks each channel method of KromaPlugin through KromaExample's harness and compares whole
 * reply maps where it can. Every test starts from a fresh Activity and a re-registered handler.
 * The Places and geocoder stubs supply the search, place and address data.
 */
package nsp.flutter.plugin.kroma_plugin;

import static nsp.flutter.plugin.kroma_plugin.KromaExample.ANDROID_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class KromaPluginTest {
  @Before
  public void start() {
    KromaExample.start();
  }

  /**
   * Pairs alternating keys and values into the argument map, so send("getPlace", "placeId", "x")
   * sends {placeId=x}.
   */
  private static Object send(String method, Object... keysAndValues) throws InterruptedException {
    Map<String, Object> arguments = new java.util.HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return KromaExample.send(method, arguments);
  }

  /**
   * Coordinates box to Double, the same type run gives numeric text.
   */
  private static Object address(double latitude, double longitude) throws InterruptedException {
    return send("getAddressFromCoordinate", "latitude", latitude, "longitude", longitude);
  }

  @Test
  public void unknownMethodIsNotImplemented() throws Exception {
    assertEquals("notImplemented", send("nope"));
  }

  @Test
  public void distanceIsMetresBetweenPoints() throws Exception {
    Map<?, ?> reply = (Map<?, ?>) send("getDistance", "flat", 11.5564, "flng", 104.9282, "tlat", 13.3633, "tlng", 103.8564);
    // The distance from Phnom Penh to Siem Reap comes back as text and is checked as about 231 km,
    // give or take 500 m.
    assertEquals(231369, Float.parseFloat((String) reply.get("distance")), 500);
  }

  @Test
  public void deviceInfoComesFromBuildAndTellsEmulators() throws Exception {
    ShadowBuild.setManufacturer("samsung");
    ShadowBuild.setModel("SM-A515F");
    ShadowBuild.setProduct("a51nsxx");
    ShadowBuild.setVersionRelease("13");
    assertEquals(Map.of("manufacturer", "samsung", "model", "SM-A515F", "product", "a51nsxx", "version", "13",
        "isPhysicalDevice", true, "androidId", ANDROID_ID), send("getDeviceInfo"));
    // An emulator product name alone must turn isPhysicalDevice false.
    ShadowBuild.setProduct("sdk_gphone64_arm64");
    assertEquals(false, ((Map<?, ?>) send("getDeviceInfo")).get("isPhysicalDevice"));
  }

  @Test
  public void packageInfoComesFromManifest() throws Exception {
    assertEquals(Map.of("appName", "Kroma", "packageName", "nsp.flutter.plugin.kroma_plugin", "version", "1.0.3",
        "buildNumber", "3"), send("getPackageInfo"));
  }

  @Test
  public void devicePackageInfoHoldsBoth() throws Exception {
    Map<?, ?> reply = (Map<?, ?>) send("getDevicePackageInfo");
    assertEquals("nsp.flutter.plugin.kroma_plugin", reply.get("packageName"));
    // The nested device map must equal a separate getDeviceInfo reply.
    assertEquals(send("getDeviceInfo"), reply.get("device"));
  }

  @Test
  public void settingsShortcutsStartTheirScreens() throws Exception {
    // Settings calls succeed with null. Each getNextStartedActivity takes one Intent off the
    // queue, so the second call's Intent is the one read next.
    assertNull(send("app_settings"));
    Intent intent = shadowOf(KromaExample.activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    assertEquals("package:nsp.flutter.plugin.kroma_plugin", intent.getDataString());
    // Flags must be exactly NEW_TASK, with no others set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    assertNull(send("app_location"));
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(KromaExample.activity).getNextStartedActivity().getAction());
  }

  @Test
  public void idCallsAnswerTheAndroidId() throws Exception {
    assertEquals(Map.of("uuid", ANDROID_ID), send("getUUID"));
    assertEquals(ANDROID_ID, send("read"));
    assertNull(send("write"));
  }

  @Test
  public void searchAnswersMatchesInKhOnly() throws Exception {
    assertNull(send("initialize", "apikey", "demo"));
    List<String> ids = new ArrayList<>();
    for (Object item : (List<?>) send("search", "keyword", "MARKET")) ids.add((String) ((Map<?, ?>) item).get("id"));
    // The upper-case keyword still matches because the Places stub compares case-insensitively,
    // and ids come in places.txt order.
    assertEquals(List.of("ChIJkh02", "ChIJkh05", "ChIJkh06", "ChIJkh07"), ids);
  }

  @Test
  public void searchBeforeInitializeIsNull() throws Exception {
    // Without initialize the reply is null, not an error.
    assertNull(send("search", "keyword", "market"));
  }

  @Test
  public void getPlaceAnswersItsFieldsOrNull() throws Exception {
    send("initialize", "apikey", "demo");
    // Coordinates come back as strings.
    assertEquals(Map.of("name", "Royal Palace", "formattedAddress", "Samdach Sothearos Blvd, Phnom Penh",
        "latitude", "11.5637", "longitude", "104.9311"), send("getPlace", "placeId", "ChIJkh01"));
    // An unknown id fails in the Places stub and replies null rather than an error.
    assertNull(send("getPlace", "placeId", "unknown"));
  }

  @Test
  public void addressFromLineOrParts() throws Exception {
    // Each point must lie within 5 km of an addresses.txt entry, since the geocoder shadow answers
    // only the nearest such entry.
    assertEquals(Map.of("address", "Preah Sihanouk Blvd, Phnom Penh, Cambodia"), address(11.556, 104.928));
    assertEquals(Map.of("address", "12, Pokambor Ave, Siem Reap, Cambodia"), address(13.363, 103.856));
    assertEquals(Map.of("address", "Street 1, Battambang, Cambodia"), address(13.101, 103.198));
    assertEquals(Map.of("address", "Unnamed Road, Kep, Cambodia"), address(10.495, 104.315));
  }

  @Test
  public void addressIsNullWhereNoneIsFound() throws Exception {
    // When no entry is within 5 km the shadow returns an empty list, and the plug-in replies null.
    assertNull(address(0, 0));
  }
}
