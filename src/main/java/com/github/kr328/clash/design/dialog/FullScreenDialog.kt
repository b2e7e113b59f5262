package com.github.kr328.clash.design.dialog

import android.app.Dialog
import android.content.Context

/** A dialog that covers the whole screen. */
class FullScreenDialog(context: Context) : Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
