package com.example.lanrivik_app

/** The app-market update plugin ("com.lanrivik.app/update"); the engine keeps one plugin per class. */
typealias UpdatePlugin = com.lanrivik.plugins.update.LJGUpdatePlugin
