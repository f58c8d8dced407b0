// Stand-in for the Flutter engine's PluginRegistry: the Registrar that the host hands to a plug-in.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
  interface Registrar {
    BinaryMessenger messenger();

    Activity activity();
  }
}
