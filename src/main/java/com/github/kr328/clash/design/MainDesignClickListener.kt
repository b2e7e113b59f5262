/*
 * Forwards a click to MainDesign.request with a request fixed at construction, so busy checks
 * still apply.
 */
package com.github.kr328.clash.design

import android.view.View

class MainDesignClickListener(
    private val design: MainDesign,
    private val action: MainDesign.Request
) : View.OnClickListener {
    override fun onClick(v: View?) {
        design.request(action)
    }
}
