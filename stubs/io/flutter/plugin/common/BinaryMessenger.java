// Stand-in for the Flutter engine's BinaryMessenger, which can't be had here: the host (here the
// example KromaExample) keeps each channel's handler under the channel's name and calls it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
