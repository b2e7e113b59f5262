package com.github.kr328.clash.common.util

/** A file name the user may enter: no path separators, reserved or control characters. */
val PatternFileName = Regex("""[^/\\:*?"<>|\x00-\x1f]+""")
