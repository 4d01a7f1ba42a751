/*
 * Loads master-track categories from the backend into a process-wide instance and exposes the
 * parent categories and per-parent track lists as LiveData. getSubcategories needs instance
 * assigned first, and the load job needs Api.instance, since both use !!. loadAll fetches every
 * category on an IO coroutine, keeps those that have tracks or no parent, and then publishes the
 * ordered parents that have children. getSubcategories keeps one LiveData per parent id and starts
 * its load only on the first request.
 */
package app.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.net.CronetClient
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MtCategoryRepository(val ctx: Context) {

  companion object {
    @JvmField var instance: MtCategoryRepository? = null
    val categoriesLiveData = MutableLiveData<Array<SlugSettings>>()
    @JvmField val categoryCountLiveData = MutableLiveData<Int>()

    fun getInstance() = instance
    fun get() = instance
    fun getCategoryCountLiveData() = categoryCountLiveData

    /**
     * Returns the live data kept for the given category id, creating it empty and
     * starting a load on the first request.
     */
    fun getSubcategories(parentCategoryId: Int): LiveData<Array<Track>> {
      // Throws NullPointerException when no repository instance is assigned.
      val instance = instance!!

      // The entry is stored before the load is launched, so repeat calls for one id get the same
      // LiveData, which starts as an empty array, and start only one load.
      if (!instance.subcategoriesByParent.containsKey(parentCategoryId)) {
        val liveData = MutableLiveData<Array<Track>>()
        liveData.value = arrayOf()
        instance.subcategoriesByParent.put(parentCategoryId, liveData)
        CoroutineScope(Dispatchers.IO).launch {
          instance.loadMasterTracksForCategory(parentCategoryId)
        }
      }

      return instance
        .subcategoriesByParent[parentCategoryId]
        ?: throw IllegalStateException("There should be a value here")
    }
  }

  @JvmField var parentCategories = arrayOf<SlugSettings>()

  @JvmField var categories = arrayOf<SlugSettings>()

  @JvmField var categoriesById = mapOf<Int, SlugSettings>()

  /**
   * One LiveData per parent category id, created on demand by getSubcategories.
   */
  var subcategoriesByParent = mutableMapOf<Int, MutableLiveData<Array<Track>>>()

  @JvmField var loadCount = 0

  /**
   * Loads categories from backend using Cronet.
   */
  fun loadAll() {
    CoroutineScope(Dispatchers.IO).launch {
      LoadAllCategoriesJob().run()
    }
  }

  private inner class LoadAllCategoriesJob {
    suspend fun run() {
      val api = Api.instance!!
      // Suspends until the Cronet callback resumes with the parsed JSON; a null reply ends the job
      // with no field changed.
      val response = suspendCoroutine<JSONObject?> { continuation ->
        val url = api.buildUrl("mastertracks/categories?pageSize=10000")
        CronetClient.instance?.getJson(url, 0, false) { continuation.resume(it) }
      } ?: return

      // getJSONArray throws JSONException when items is absent, so no field is set in that case.
      val items = response
        .getJSONArray("items")
      // A category stays if it lists tracks or has parentId 0; an empty child is dropped, while an
      // empty parent stays for the check below.
      val categories = (0 until items.length()).map { i ->
        val item = items
          .getJSONObject(i)

        SlugSettings.fromJson(item, ctx)
      }.filter{ category ->
        category.trackIds.isNotEmpty() || category.parentId == 0
      }.toTypedArray()

      this@MtCategoryRepository.categories = categories

      // Parents are sorted by order, and then only those with at least one kept child remain, so a
      // parent whose children all lacked tracks is hidden.
      parentCategories = categories.filter { it.parentId == 0 }
        .sortedWith(ParentOrderComparator()).filter { parentCategory ->
          categories.any { it.parentId == parentCategory.id }
        }.toTypedArray()
      categoriesLiveData.postValue(parentCategories)
      // Assigned after the post and keyed by id over the parent categories.
      categoriesById = parentCategories.map { it.id to it }.toMap()
    }
  }

  class ParentOrderComparator: Comparator<SlugSettings> {
    /**
     * Ascending by order.
     */
    override fun compare(o1: SlugSettings, o2: SlugSettings) = compareValues(o1.order, o2.order)
  }
}
