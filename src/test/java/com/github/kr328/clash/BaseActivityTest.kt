package com.github.kr328.clash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.github.kr328.clash.BaseActivity.Event
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.ui.Insets
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class ProbeDesign(context: Context) : Design<Unit>(context) {
        override val root: View = FrameLayout(context)
    }

    class ProbeActivity : BaseActivity<ProbeDesign>() {
        override suspend fun main() = setContentDesign(ProbeDesign(this))
    }

    @Test
    fun eventsInsetsAndResultsReachTheActivity() {
        val controller = Robolectric.buildActivity(ProbeActivity::class.java).setup()
        val activity = controller.get()
        idle()

        BaseActivity.dispatch(Event.ClashStart)
        controller.stop()
        val events = generateSequence { activity.events.tryReceive().getOrNull() }.toList()
        assertEquals(listOf(Event.ActivityStart, Event.ClashStart, Event.ActivityStop), events)
        assertFalse(activity.activityStarted)

        val bars = androidx.core.graphics.Insets.of(1, 2, 3, 4)
        ViewCompat.dispatchApplyWindowInsets(
            activity.findViewById(android.R.id.content),
            WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), bars).build(),
        )
        assertEquals(Insets(1, 2, 3, 4), activity.design!!.surface.insets)

        val result = activity.async {
            activity.startActivityForResult(ActivityResultContracts.StartActivityForResult(), Intent("probe"))
        }
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("probe", started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        idle()
        assertEquals(Activity.RESULT_OK, result.getCompleted().resultCode)
    }
}
