package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrar, as Flutter's tools generate it from the app's plugin packages: one
 * plugin per channel, the fuller version where two packages share one.
 */
@Keep
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.example.lanrivik_pubs.LanrivikPubsPlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.material.LJGMaterialPlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.screen.LJGScreenPlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.superplayer.LJGSuperPlayerPlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.update.LJGUpdatePlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.volume.LJGVolumePlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.ljg_audio.MediaPlayerPlugin());
    flutterEngine.getPlugins().add(new com.lanrivik.plugins.speech.LJGSpeechPlugin());
    flutterEngine.getPlugins().add(new com.video.lanrivik_image_picker.LJGVideoUtilPlugin());
  }
}
