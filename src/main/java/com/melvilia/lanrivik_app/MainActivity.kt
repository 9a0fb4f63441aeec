/*
 * Hosts the Flutter UI using FlutterActivity as is, with no overrides.
 */
package com.melvilia.lanrivik_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
