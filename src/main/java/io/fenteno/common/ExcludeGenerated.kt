package io.fenteno.common

/**
 * Marks generated-like code, such as data classes, to leave out of coverage reports.
 */
annotation class ExcludeGenerated
