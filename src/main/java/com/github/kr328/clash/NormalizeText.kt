/*
 * Sends the raw text to the native bridge as a JSON request with action `normalize`, then returns
 * the `body` field of the JSON reply.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.bridge.Bridge
import org.json.JSONObject

class NormalizeText(private val text: String) {
    fun normalize(): String {
        val response = JSONObject(
            Bridge.nativeAirportRequest(
                JSONObject()
                    .put("action", "normalize")
                    .put("brand", "pangzi")
                    .put("body", text)
                    .toString()
            )
        )
        // A reply with no `code` reads as 0, so it fails here like any other code that isn't 200.
        if (response.optInt("code") != 200) {
            throw IllegalArgumentException("配置或节点解析失败，请检查格式；不支持的协议不会被忽略")
        }
        // A reply with code 200 but no `body` makes `getString` throw `JSONException`.
        return response.getString("body")
    }
}
