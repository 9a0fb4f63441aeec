/*
 * Supplies PlayerViewModel instances to the lifecycle ViewModelProvider, passing each one the
 * course id and repository held by the factory, and throws when the requested class is one
 * PlayerViewModel cannot satisfy.
 */
package com.tencent.liteav.demo.player.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository

class PlayerViewModelFactory(
    private val courseId: String,
    private val repository: PlayerRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PlayerViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlayerViewModel(courseId, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
