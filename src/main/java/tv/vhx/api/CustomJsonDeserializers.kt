/*
 * Turns a paginated JSON list response into an ItemListPage by copying "count", "total" and
 * "_links", then reading the first array found under "_embedded". When the requested type argument
 * names one of the supported classes, each element is routed on its "type" field. Videos and
 * collections are parsed with the shared Gson, "file" entries are dropped, and collections without
 * an id get one derived from their links. For any other type argument, each element is parsed
 * reflectively as the named class. The companion supplies the Gson instance and the getOrNull
 * lookup used throughout.
 */
package tv.vhx.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.regex.Pattern
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.ListLinks
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

internal abstract class CustomJsonDeserializers private constructor() {

    /**
     * Custom json deserializer for paginated items list, which includes collections, videos and products.
     */
    internal class ItemListPageDeserializer : JsonDeserializer<ItemListPage<out Item>> {

        companion object {
            /**
             * Compared by fully qualified name against the type argument extracted from typeOfT,
             * to choose the type-dispatching path over the reflective one.
             */
            private val supportedClasses = setOf(
                    Collection::class.java,
                    Video::class.java,
                    Product::class.java,
                    Item::class.java
            )
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ItemListPage<out Item> {
            val jsonObject = json.asJsonObject
            val itemListPage = ItemListPage<Item>()

            if (jsonObject.has("count")) {
                val jsonCount = jsonObject.get("count")
                itemListPage.count = jsonCount.asInt
            }

            if (jsonObject.has("total")) {
                val jsonTotal = jsonObject.get("total")
                itemListPage.total = jsonTotal.asInt
            }

            if (jsonObject.has("_links")) {
                val jsonLinks = jsonObject.get("_links")
                itemListPage.links = gson.fromJson(jsonLinks, ListLinks::class.java)
            }


            // The count only sets the initial capacity; the list can grow beyond it or hold fewer
            // entries.
            val list = ArrayList<Item>(itemListPage.count)
            // Captures the digits after "collections/" anywhere in an href, so
            // ".../collections/123/items" yields 123.
            val regex = Pattern.compile("collections/([0-9]+)")

            // parse the first item array
            jsonObject
                    .getOrNull("_embedded")
                    ?.asJsonObject
                    ?.entrySet()
                    ?.firstOrNull { it.value.isJsonArray }
                    ?.value
                    ?.asJsonArray
                    ?.let { jsonArray ->
                    val typeString = typeOfT.toString()
                    // Keeps only the text inside the angle brackets, e.g.
                    // "tv.vhx.api.models.ItemListPage<tv.vhx.api.models.video.Video>" becomes
                    // "tv.vhx.api.models.video.Video"; without brackets the string is unchanged.
                    val typeName = typeString.replace(Regex("[^<]*<([^>]+)>"), "$1")
                    val canSafelyParse = supportedClasses.map { it.name }.contains(typeName)

                    for (i in 0 until jsonArray.size()) {
                        val jsonElement = jsonArray.get(i)
                        val itemObject = jsonElement.asJsonObject

                        if (canSafelyParse) {
                            // A missing "type" or any value other than "video" or "file" falls
                            // through to the collection branch.
                            when (itemObject.getOrNull("type")?.asString) {
                                "video" -> { //found video
                                    val video = gson.fromJson(itemObject, Video::class.java)
                                    list.add(video)
                                }
                                "file" -> { //found unsupported file
                                    // Skipped files are subtracted from both counters so they stay
                                    // in step with the entries actually kept.
                                    itemListPage.count = itemListPage.count - 1
                                    itemListPage.total = itemListPage.total - 1
                                }
                                else -> { //found collection
                                    val collection = gson.fromJson(itemObject, Collection::class.java)
                                    // An id of 0 means the payload carried none, so one is derived
                                    // from the links.
                                    if (collection.id == 0L) {
                                        // Prefers the self link and falls back to the items link;
                                        // empty strings count as absent.
                                        val href = collection.links.self?.href.takeUnless { it.isNullOrEmpty() } ?:
                                                collection.links.items?.href.takeUnless { it.isNullOrEmpty() }
                                        var id: Long = 0

                                        val matcher = href?.let { regex.matcher(it) }
                                        if (matcher != null && matcher.find()) {
                                            id = matcher.group(1).toLong()
                                        } else {
                                            // Without a numeric id in the href, a string hash is
                                            // used: starting from 7, each char folds as a*31+code,
                                            // e.g. "ab" gives 7*31+97=314, then 314*31+98=9832.
                                            // Long overflow wraps. With no href at all, the
                                            // collection's own hashCode is used.
                                            id = href?.fold(7L) { a, b -> a * 31 + b.toLong() } ?: collection.hashCode().toLong()
                                            // Negating the absolute value keeps derived ids
                                            // negative, apart from the non-negative ids parsed
                                            // from hrefs; Long.MIN_VALUE stays negative here too.
                                            id = -Math.abs(id);     // ensure this id is negative
                                        }

                                        collection.id = id
                                    }
                                    list.add(collection)
                                }
                            }
                        } else {
                            try {
                                // An element that fails to load or cast is logged and skipped, so
                                // items can end up shorter than count.
                                val item = gson.fromJson(itemObject, Class.forName(typeName)) as Item
                                list.add(item)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
            }

            itemListPage.items = list

            return itemListPage
        }
    }

    companion object {

        /**
         * Every parse inside the deserializer goes through this one instance built from the base
         * builder.
         */
        private val gson = RestClient.getBaseGsonBuilder().create()

        // Extension to make it null friendly
        private fun JsonObject.getOrNull(key: String): JsonElement? {
            // Returns null only when the key is absent; a key present with a JSON null value still
            // yields that element.
            return if (this.has(key)) {
                this.get(key)
            } else {
                null
            }
        }
    }

}
