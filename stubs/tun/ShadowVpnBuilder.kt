/*
 * Stands in for the TUN device (a device the host cannot give): under Robolectric establish() has no
 * VPN device behind it, so this shadow hands back a plain descriptor (a temporary file) that the
 * engine stand-in holds as its device. Built with the test classes only, since it needs Robolectric.
 */
package com.github.kr328.clash.service

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    protected fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null).apply { deleteOnExit() }, ParcelFileDescriptor.MODE_READ_WRITE)
}
