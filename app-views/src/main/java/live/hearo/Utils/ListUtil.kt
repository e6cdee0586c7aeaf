/*
 * Builds the call's user list: the user at index 0 stays first, and the rest are ordered by
 * User.IsMuted with a stable sort. A null user or zero users gives an empty list.
 */
package live.hearo.Utils

import live.hearo.Audio.HearoCall
import stadium.voice.User

object ListUtil {
    fun sortedList(value: List<Long>?): List<Long>? {
        return value?.sortedBy { User.IsMuted(it) }
    }

    fun getMumbleUserList(): List<Long>? {
        val list: MutableList<Long> = ArrayList()
        val ownerUser: Long
        if (HearoCall.getUser() == null || HearoCall.getUser().userCount() == 0) return list
        ownerUser = HearoCall.getUser().userAt(0)
        for (i in 1 until HearoCall.getUser().userCount()) {
            list.add(HearoCall.getUser().userAt(i))
        }
        val newList = sortedList(list)?.toMutableList()
        newList?.add(0, ownerUser)
        return newList
    }
}
