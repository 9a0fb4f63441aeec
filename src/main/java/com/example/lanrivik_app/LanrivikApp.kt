package com.example.lanrivik_app

import android.app.Application
import com.raldetro.lanrivik_card.tools.TokenUtils
import com.tencent.liteav.demo.superplayer.database.PlayerDatabase
import com.tencent.liteav.demo.superplayer.database.PlayerDatabaseProvider
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository
import com.tencent.liteav.demo.superplayer.util.HttpUtils

/**
 * The app's Application: the course player reaches its database through it
 * (`application as PlayerDatabaseProvider`), its HTTP client its context (HttpUtils), and the card game
 * the user's token (TokenUtils).
 */
class LanrivikApp : Application(), PlayerDatabaseProvider {

    private val provider by lazy { PlayerDatabaseProvider.Instance(this) }

    override val playerRepository: PlayerRepository get() = provider.playerRepository

    override val playerDatabase: PlayerDatabase get() = provider.playerDatabase

    override fun onCreate() {
        super.onCreate()
        HttpUtils.init(this)
        TokenUtils.init(this)
    }
}
