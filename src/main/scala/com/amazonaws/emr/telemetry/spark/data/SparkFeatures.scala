/*
 * Immutable set of flags recording which features a workload used.
 */
package com.amazonaws.emr.telemetry.spark.data

/**
 * Every flag defaults to false, so callers pass only the features that were used.
 */
case class SparkFeatures(sql: Boolean = false,
                         streaming: Boolean = false,
                         structured_streaming: Boolean = false,
                         ml: Boolean = false,
                         graphx: Boolean = false,
                         aqe: Boolean = false)
