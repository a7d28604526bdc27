/*
 * Immutable record of memory sizes, cores per executor and time-weighted usage totals for a driver
 * and its executors.
 */
package com.amazonaws.emr.telemetry.spark.data

/**
 * Called with no arguments, it gives unknown memory sizes, one core and zero for every total.
 */
case class ResourceUtilization(driver_memory_mb: Option[Int] = None,
                               executor_memory_mb: Option[Int] = None,
                               executor_cores: Int = 1,
                               driver_core_seconds: Long = 0,
                               driver_memory_mb_seconds: Long = 0,
                               total_executor_core_seconds: Long = 0,
                               total_executor_memory_mb_seconds: Long = 0)
