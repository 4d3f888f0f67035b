package io.fenteno.models

/**
 * How a plan change replaces the previous purchase.
 */
enum class PLYPlanUpdatePolicy
