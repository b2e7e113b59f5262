package com.github.kr328.clash

// Scans the local YAML files; the scan itself runs on the IO dispatcher.
suspend fun readFileChoiceScan(activity: ImportActivity) = activity.localFiles.scan()
