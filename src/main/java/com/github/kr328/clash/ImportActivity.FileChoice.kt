package com.github.kr328.clash

/**
 * The chooser's result; a null FileChoice means the user picked nothing.
 */
internal sealed class `ImportActivity$FileChoice`
