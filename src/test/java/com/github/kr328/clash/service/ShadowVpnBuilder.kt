package com.github.kr328.clash.service

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * The TUN device under Robolectric: the host has no VPN device behind establish(), so it hands back
 * a plain descriptor (a temporary file) that the engine stand-in holds as its device.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    protected fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null).apply { deleteOnExit() }, ParcelFileDescriptor.MODE_READ_WRITE)
}
