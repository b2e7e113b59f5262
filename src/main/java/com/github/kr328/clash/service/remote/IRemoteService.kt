package com.github.kr328.clash.service.remote

/** What the bound RemoteService hands out. */
interface IRemoteService {
    val clash: IClashManager
    val profile: IProfileManager
}
