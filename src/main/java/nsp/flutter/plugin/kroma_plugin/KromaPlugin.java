/*
 * Handles calls from the Flutter method channel "kroma_plugin", dispatching each method name to
 * Places autocomplete and place lookup, reverse geocoding, distance, package and device details,
 * settings screens or the Android ID. The activity captured at registration supplies every context
 * used. "initialize" creates the Places client, session token and request builder, so "search" and
 * "getPlace" depend on it having run first. Asynchronous answers from Places listeners or the
 * background geocoding task pass through MethodResultWrapper, which posts them back to the thread
 * that created it. Failures the code catches are reported as a successful null result, and no
 * branch sends a channel error.
 */
package nsp.flutter.plugin.kroma_plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KromaPlugin implements MethodCallHandler {
  /**
   * Set once in registerWith and used for the application context, package manager, content
   * resolver and starting settings activities.
   */
  private Activity mActivity;
  private PlacesClient placesClient;
  /**
   * Session token shared by the autocomplete requests and fetchPlace; a new one replaces it on
   * each "initialize" call.
   */
  private AutocompleteSessionToken token;
  /**
   * One builder reused for every search, so each query overwrites the previous query on the same
   * builder.
   */
  private FindAutocompletePredictionsRequest.Builder builder;

  /** Plugin registration. */
  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "kroma_plugin");

    KromaPlugin plugin = new KromaPlugin();
    // The activity must be present at registration because no later call sets or checks it.
    plugin.mActivity = registrar.activity();

    channel.setMethodCallHandler(plugin);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("search")) {
      // Arguments are read with toString, so a missing "keyword", "apikey" or "placeId" throws
      // before reaching the helper.
      autoCompleteQuery(call.argument("keyword").toString(),result);
    }
    else if (call.method.equals("initialize")) {
      initialize(call.argument("apikey").toString(),result);
    } else if (call.method.equals("getPlace")) {
      fetchPlace(call.argument("placeId").toString(),result);
    } else if (call.method.equals("getAddressFromCoordinate")) {
      getAddressFromCoordinate(toDouble(call.argument("latitude")),toDouble(call.argument("longitude")),result);
    } else if (call.method.equals("getDeviceInfo")) {
      result.success(getDeviceInfo());
    } else if (call.method.equals("getPackageInfo") ) {
      result.success(getPackageInfo());
    } else if (call.method.equals("getDevicePackageInfo") ) {
      // getPackageInfo returns null only when the app's own package cannot be found, and then the
      // device map is not sent either.
      Map<String,Object> data = getPackageInfo();
      if(data != null) {
        // The device map is nested under the "device" key alongside appName, packageName, version
        // and buildNumber.
        data.put("device",getDeviceInfo());
        result.success(data);
      } else {
        result.success(null);
      }
    } else if (call.method.equals("getDistance") ) {
      // distanceBetween writes the distance in meters into the first slot of this array.
      float[] results = new float[1];
      Location.distanceBetween(toDouble(call.argument("flat")),toDouble(call.argument("flng")),toDouble(call.argument("tlat")),toDouble(call.argument("tlng")), results);
      Map<String,Object> map = new HashMap<>();
      // The float is sent as a string, for example 1523.7f becomes "1523.7".
      map.put("distance",results[0] + "");
      result.success(map);
    } else if (call.method.equals("app_settings") ) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // NEW_TASK launches the app details screen in its own task; it is opened for this app's
      // package through a "package:" URI.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
      intent.setData(uri);
      mActivity.startActivity(intent);
      result.success(null);
    } else if (call.method.equals("app_location") ) {
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      mActivity.startActivity(intent);
      result.success(null);
    } else if (call.method.equals("getUUID")) {
      Map<String,Object> map = new HashMap<>();
      map.put("uuid",getAndroidId());
      result.success(map);
    } else if (call.method.equals("read")) {
      // "read" returns the bare Android ID string, while "getUUID" wraps the same value in a map
      // under "uuid".
      result.success(getAndroidId());
    } else if (call.method.equals("write")) {
      // "write" stores nothing and just reports success.
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private void initialize(String apiKey,Result result) {
    try {
      // Places is initialized only once per process, so a later call with a different key keeps
      // the first key.
      if(!Places.isInitialized()) {
        Places.initialize(mActivity.getApplicationContext(), apiKey);
      }

      if (placesClient == null) {
        placesClient = Places.createClient(this.mActivity);
      }

      // Each call starts a new session and rebuilds the builder restricted to country code "kh".
      token = AutocompleteSessionToken.newInstance();
      builder = FindAutocompletePredictionsRequest.builder()
              .setCountry("kh")
              .setSessionToken(token);
      result.success(null);
    } catch (Exception e) {
      // Any exception during setup is swallowed and reported the same way as success.
      result.success(null);
    }
  }

  private void autoCompleteQuery(String keyword,Result methodResult) {
    // The wrapper is created here on the calling thread so the listeners below reply on that
    // thread.
    MethodResultWrapper result = new MethodResultWrapper(methodResult);
    try {
      // If "initialize" has not run, builder is null and the resulting exception is caught below,
      // giving a null result.
      FindAutocompletePredictionsRequest request = builder
              .setQuery(keyword)
              .build();
      placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
        @Override
        public void onSuccess(FindAutocompletePredictionsResponse response) {
          List<Map<String,Object>> data = new ArrayList<>();
          for( AutocompletePrediction item : response.getAutocompletePredictions()) {
            Map<String,Object> map = new HashMap<>();
            // Passing null as the style gives plain text without highlighted matches.
            map.put("name", item.getPrimaryText(null).toString());
            map.put("address",item.getSecondaryText(null).toString());
            map.put("id", item.getPlaceId());
            data.add(map);
          }
          // An empty prediction list produces an empty list, not null.
          result.success(data);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          result.success(null);
        }
      });
    } catch (Exception e) {
      result.success(null);
    }
  }

  private void fetchPlace(String placeId,Result methodResult) {
    List<Place.Field> placeFields = new ArrayList<>();
    MethodResultWrapper result = new MethodResultWrapper(methodResult);
    placeFields.add(Place.Field.NAME);
    placeFields.add(Place.Field.ADDRESS);
    placeFields.add(Place.Field.LAT_LNG);


    // Reusing the session token ties this lookup to the same session as the preceding searches.
    FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(token).build();
    placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
      @Override
      public void onSuccess(FetchPlaceResponse response) {
        // A response whose place has no name is treated as not found and answered with null.
        if(response != null && response.getPlace().getName() != null) {
          Place place = response.getPlace();
          Map<String,Object> map = new HashMap<>();
          map.put("name",place.getName());
          map.put("formattedAddress", place.getAddress() != null ? place.getAddress() : "");
          if(place.getLatLng() != null) {
            // Coordinates are sent as strings; a place without coordinates gets "0" for both.
            map.put("latitude",place.getLatLng().latitude + "");
            map.put("longitude",place.getLatLng().longitude + "");
          } else {
            map.put("latitude","0");
            map.put("longitude","0");
          }

          result.success(map);
        } else {
          result.success(null);
        }
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        result.success(null);
      }
    });
  }

  private void getAddressFromCoordinate(double latitude,double longitude,Result methodResult) {
    // The Geocoder is created on the calling thread and used from the background task.
    Geocoder geocoder = new Geocoder(mActivity.getApplicationContext());
    MethodResultWrapper result = new MethodResultWrapper(methodResult);
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Asks for at most one result; the blocking lookup runs on the AsyncTask pool rather
          // than the calling thread.
          List<Address> addresses = geocoder.getFromLocation(latitude,longitude, 1);

          if(addresses != null && addresses.size() > 0) {
            Address myaddress = addresses.get(0);

            String addressText = "";

            // The first full address line wins; the remaining branches build a line from parts
            // only when it is missing.
            if(myaddress.getAddressLine(0) != null) {
              addressText = myaddress.getAddressLine(0);
            } else {
              if(myaddress.getFeatureName() != null) {
                addressText = myaddress.getFeatureName();
              }

              if(myaddress.getThoroughfare() != null){
                // The street is skipped when it matches the feature name, ignoring case.
                if(!myaddress.getThoroughfare().equalsIgnoreCase(addressText)) {
                  addressText = addressText + ", " + myaddress.getThoroughfare();
                }
              }

              if(myaddress.getLocality() != null){
                // When the text so far equals the locality, for example feature "Phnom Penh" with
                // locality "Phnom Penh", the result becomes "Unnamed Road, Phnom Penh".
                if(myaddress.getLocality().equalsIgnoreCase(addressText)) {
                  addressText = "Unnamed Road, " + myaddress.getLocality();
                } else {
                  // For feature "12", street "Main St" and locality "Town" the text becomes "12,
                  // Main St, Town", and the country name is appended after it.
                  addressText = addressText + ", " + myaddress.getLocality();
                }
              }

              if(myaddress.getCountryName() != null) {
                addressText = addressText + ", " + myaddress.getCountryName();
              }
            }

            // An empty composed text, for example when no part was present, is answered with null.
            if(addressText != null && !addressText.isEmpty()) {
              Map<String,Object> map = new HashMap<>();
              map.put("address",addressText);
              result.success(map);
            } else {
              result.success(null);
            }
          } else {
            result.success(null);
          }
        } catch (Exception e) {
          // Geocoder failures such as I/O errors are answered with null after the reply is posted.
          result.success(null);
          e.printStackTrace();
        }
      }
    });
  }

  private double toDouble(Object object) {
    // Accepts any boxed Number, such as Integer or Double from the channel; null or non-numeric
    // values throw.
    return ((Number) object).doubleValue();
  }

  private Map<String,Object> getPackageInfo() {
    PackageManager packageManager = this.mActivity.getPackageManager();
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(),0);
      Map<String,Object> data = new HashMap<>();
      // The label is the app's display name as resolved by the package manager.
      data.put("appName",packageInfo.applicationInfo.loadLabel(packageManager).toString());
      data.put("packageName",mActivity.getPackageName());
      data.put("version",packageInfo.versionName);
      // The version code is sent as a decimal string.
      data.put("buildNumber",String.valueOf(getLongVersionCode(packageInfo)));
      return data;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  private static long getLongVersionCode(PackageInfo info) {
    // From API level 28 the long code includes the major version bits; earlier versions only have
    // the int versionCode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return info.getLongVersionCode();
    return info.versionCode;
  }

  private Map<String,Object> getDeviceInfo() {
    Map<String,Object> data = new HashMap<>();
    data.put("manufacturer",Build.MANUFACTURER);
    data.put("model",Build.MODEL);
    data.put("product",Build.PRODUCT);
    data.put("version",Build.VERSION.RELEASE);
    // isPhysicalDevice is the negation of the emulator heuristic below.
    data.put("isPhysicalDevice", !isEmulator());
    data.put("androidId",getAndroidId());
    return data;
  }

  private boolean isEmulator() {
    // Because && binds tighter than ||, only the first two checks must both hold; any single later
    // match marks the device as an emulator.
    return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.HARDWARE.contains("goldfish")
            || Build.HARDWARE.contains("ranchu")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.PRODUCT.contains("sdk_google")
            || Build.PRODUCT.contains("google_sdk")
            || Build.PRODUCT.contains("sdk")
            || Build.PRODUCT.contains("sdk_x86")
            || Build.PRODUCT.contains("vbox86p")
            || Build.PRODUCT.contains("emulator")
            || Build.PRODUCT.contains("simulator");
  }

  private String getAndroidId() {
    try {
      // Reads the secure setting "android_id"; any exception becomes null, which "getUUID" and
      // "read" pass on unchanged.
      return android.provider.Settings.Secure.getString(this.mActivity.getContentResolver(), "android_id");
    } catch (Exception e) {
      return null;
    }
  }

  // Wraps a MethodChannel.Result so that all methods are called on the handler's thread
  private static class MethodResultWrapper implements MethodChannel.Result {

    private MethodChannel.Result methodResult;
    private android.os.Handler handler;

    MethodResultWrapper(MethodChannel.Result result) {
      methodResult = result;
      // The no-argument Handler binds to the current thread's Looper, so the wrapper must be built
      // on a thread that has one.
      handler = new android.os.Handler();
    }

    @Override
    public void success(final Object result) {
      // Posting defers the reply to the handler's thread even when success is called from a
      // background thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          methodResult.success(result);
        }
      });
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          methodResult.error(errorCode, errorMessage, errorDetails);
        }
      });
    }

    @Override
    public void notImplemented() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          methodResult.notImplemented();
        }
      });
    }
  }
}
