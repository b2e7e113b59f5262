package com.github.kr328.clash.design

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmpDbInflateAllTest {
    @Test
    fun all() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.pangzi.clashmeta.R.style.AppTheme)
        val lookup = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP
        val failures = mutableListOf<String>()
        for (i in 0 until lookup.size()) {
            val id = lookup.keyAt(i)
            val name = activity.resources.getResourceEntryName(id)
            try {
                val b = ViewDataBinding.inflateInternal<ViewDataBinding>(LayoutInflater.from(activity), id, null, false, null)
                assertNotNull(name, b)
                b!!.executePendingBindings()
                println("OK $name ${b.javaClass.simpleName}")
            } catch (e: Throwable) {
                failures += "$name: $e"
            }
        }
        println(failures.joinToString("\n"))
        assert(failures.isEmpty()) { failures.joinToString("\n") }
    }
}
