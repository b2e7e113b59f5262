package com.github.kr328.clash.design.model

/** A log recorded by LogcatService, named after the time its recording started. */
data class LogFile(val fileName: String, val date: Long) {
    companion object {
        private val PATTERN = Regex("clash-(\\d+)\\.log")

        fun create(date: Long) = LogFile("clash-$date.log", date)

        fun parse(fileName: String): LogFile? =
            PATTERN.matchEntire(fileName)?.let { LogFile(fileName, it.groupValues[1].toLong()) }
    }
}
