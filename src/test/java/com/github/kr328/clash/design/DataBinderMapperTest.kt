/*
 * Inflates every layout in DataBinderMapperImpl's lookup table through
 * ViewDataBinding.inflateInternal on a set-up activity, runs its pending bindings, and checks that
 * each yields the BindingImpl class named after the layout in camel case; a platform layout
 * outside the table must yield null.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperTest {
    @Test
    fun everyLayoutOfTheMapperInflatesToItsBinding() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val lookup = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP
        // The count is fixed at 44, so adding or removing a bound layout changes this number.
        assertEquals(44, lookup.size())
        val bound = (0 until lookup.size()).map { lookup.keyAt(it) }.map { id ->
            val name = activity.resources.getResourceEntryName(id)
            // Inflated with no parent, not attached and no component, so the mapper receives the
            // inflated view itself.
            val binding = ViewDataBinding.inflateInternal<ViewDataBinding>(LayoutInflater.from(activity), id, null, false, null)
            binding.executePendingBindings()
            name to binding.javaClass.simpleName
        }
        // adapter_log_message -> AdapterLogMessageBindingImpl, for each of the 44
        bound.forEach { (name, binding) ->
            assertEquals(name, name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "BindingImpl", binding)
        }
        // A layout of another mapper is not this mapper's.
        assertEquals(null, DataBinderMapperImpl().getDataBinder(activity.window.decorView, android.R.layout.simple_list_item_1))
    }
}
