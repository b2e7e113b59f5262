package com.github.kr328.clash

suspend fun MainActivity.showAccountOperation() {
    // refreshNodes(this) is evaluated before accountOperation starts.
    accountOperation(true, refreshNodes(this))
}
