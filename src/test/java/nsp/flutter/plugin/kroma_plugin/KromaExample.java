/*
 * Runs KromaPlugin under Robolectric with no Flutter engine. start sets up an Activity, stores a
 * fixed android_id and registers the plug-in through a Registrar whose messenger files each
 * channel handler in the static channels map. send then calls the kroma_plugin handler and idles
 * the main looper until its Result replies. start must run before send.
 */
package nsp.flutter.plugin.kroma_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the Flutter engine and the phone. It registers the plug-in as the engine does,
 * then sends each call of the system property "calls" (";" between calls, each a method name and
 * key=value arguments) through the "kroma_plugin" channel and prints the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class KromaExample {
  static final String ANDROID_ID = "5f2c8a61d03e9b47";
  /**
   * Filled only through the messenger in start, because channels::put fits BinaryMessenger's
   * single method; registering again under the same name replaces the earlier handler.
   */
  static final Map<String, MethodChannel.MethodCallHandler> channels = new HashMap<>();
  static Activity activity;

  static void start() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    Settings.Secure.putString(activity.getContentResolver(), "android_id", ANDROID_ID);
    KromaPlugin.registerWith(new Registrar() {
      public io.flutter.plugin.common.BinaryMessenger messenger() {
        return channels::put;
      }

      public Activity activity() {
        return activity;
      }
    });
  }

  /** Sends one call and waits for its reply: the value, "error CODE: message" or "notImplemented". */
  static Object send(String method, Map<String, Object> arguments) throws InterruptedException {
    // The Result may answer later on the main looper, so replies collect here and only the first
    // is returned. A success(null) still counts as a reply and gives null.
    List<Object> reply = new ArrayList<>();
    MethodChannel.Result result = new MethodChannel.Result() {
      public void success(Object value) {
        reply.add(value);
      }

      public void error(String code, String message, Object details) {
        reply.add("error " + code + ": " + message);
      }

      public void notImplemented() {
        reply.add("notImplemented");
      }
    };
    try {
      channels.get("kroma_plugin").onMethodCall(new MethodCall(method, arguments), result);
    } catch (RuntimeException e) {
      result.error("error", e.getMessage(), null);
    }
    // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds, before
    // giving up.
    for (int waited = 0; waited < 500; waited++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!reply.isEmpty()) return reply.get(0);
      Thread.sleep(10);
    }
    throw new AssertionError("no reply to " + method);
  }

  @Test
  public void run() throws InterruptedException {
    start();
    for (String text : System.getProperty("calls", "").split(";")) {
      String[] words = text.trim().split("\\s+");
      // Skips empty entries, such as those from an unset property or a trailing ";".
      if (words[0].isEmpty()) continue;
      Map<String, Object> arguments = new LinkedHashMap<>();
      for (int i = 1; i < words.length; i++) {
        String[] pair = words[i].split("=", 2);
        // Numeric values become Double and the rest stay String: "flat=11.5 name=x" gives
        // {flat=11.5, name=x}, and "3" becomes 3.0.
        try {
          arguments.put(pair[0], Double.valueOf(pair[1]));
        } catch (NumberFormatException e) {
          arguments.put(pair[0], pair[1]);
        }
      }
      System.out.println(text.trim() + " -> " + send(words[0], arguments));
      // Each Intent is taken off the shadow's queue, so it prints once.
      Intent started = shadowOf(activity).getNextStartedActivity();
      if (started != null) {
        System.out.println("  started " + started.getAction() + " data=" + started.getData()
            + " flags=0x" + Integer.toHexString(started.getFlags()));
      }
    }
  }
}
