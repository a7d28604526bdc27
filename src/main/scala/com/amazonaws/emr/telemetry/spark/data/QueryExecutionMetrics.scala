package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

/**
 * @param num_runs: num query runs (submitted to spark driver)
 * @param num_effective_runs: num query runs (started task execution)
 * @param time_all_runs_nanos: query runtime including whole stack (time from query submission to collecting first
 *                          results)
 * @param time_effective_runs_nanos: query runtime counting only spark tasks
 *
 */
@JsonInclude(Include.NON_EMPTY)
case class QueryExecutionMetrics(
                                num_runs: Int,
                                num_effective_runs: Int,
                                time_all_runs_nanos: Long,
                                time_effective_runs_nanos: Long
                                )
