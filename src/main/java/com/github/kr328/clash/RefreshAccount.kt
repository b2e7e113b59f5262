package com.github.kr328.clash

suspend fun MainActivity.refreshAccount() {
    // AirportRefresh(this) is evaluated before accountOperation starts.
    accountOperation(true, AirportRefresh(this))
}
