/*
 * Loads the emoji table from the chat_emoji.json asset on a background thread and answers lookups
 * between emoji names and icons. Until fetchEmoji has run and its thread has finished, both
 * getters return null. Every access to the list in this class holds the list's lock.
 */
package live.hearo.Fragments.auth

import live.hearo.App.HearoApp
import live.hearo.Model.Emoji
import live.hearo.Utils.HearoUtils
import org.json.JSONException
import org.json.JSONObject

class EmojiRepository {
    companion object {
        val emojiList = ArrayList<Emoji>()
        var emojiObject: JSONObject? = null
        fun fetchEmoji() {
            val fetchEmoji = Thread(Runnable {
                val str = HearoUtils.readFromAsset(HearoApp.getAppContext(), "chat_emoji.json")
                try {
                    emojiObject = JSONObject(str)
                    if (emojiObject != null) {
                        // Parsing fills a local list and swaps it in under the lock. Readers
                        // therefore never see a half-filled table, and a repeated fetch replaces
                        // the old entries.
                        val parsed = ArrayList<Emoji>()
                        for (key in emojiObject?.keys()!!) {
                            if (emojiObject?.get(key) != null) {
                                val emoji = Emoji()
                                emoji.name = key
                                emoji.icon = emojiObject?.get(key) as String
                                parsed.add(emoji)
                            }
                        }
                        synchronized(emojiList) {
                            emojiList.clear()
                            emojiList.addAll(parsed)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            })
            fetchEmoji.start()
        }

        fun getEmojiIName(icon: String): String? {
            // Linear search. When several keys share an icon, the first one in JSON key iteration
            // order wins.
            val emoji: Emoji? = synchronized(emojiList) { emojiList.firstOrNull { icon == it.icon } }
            return emoji?.name
        }

        fun getEmojiIcon(name: String): String? {
            val emoji: Emoji? = synchronized(emojiList) { emojiList.firstOrNull { name == it.name } }
            return emoji?.icon
        }
    }

}
