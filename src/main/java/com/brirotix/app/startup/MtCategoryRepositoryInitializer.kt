package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.core.AppState
import app.data.MtCategoryRepository

class MtCategoryRepositoryInitializer : Initializer<MtCategoryRepository> {
    override fun create(context: Context): MtCategoryRepository {
        MtCategoryRepository(context).also {
            // Loads only when loggedIn is exactly true; null or false skips it, and instance is
            // still unset during loadAll.
            if (AppState.loggedIn.value == true) {
                it.loadAll()
            }
            MtCategoryRepository.instance = it
        }
        // The count resets to 0 whether or not loading ran.
        MtCategoryRepository.categoryCountLiveData.value = 0
        return MtCategoryRepository.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(ApiInitializer::class.java)
}
