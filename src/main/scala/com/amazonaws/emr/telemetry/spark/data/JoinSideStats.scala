/*
 * Holds statistics for one side of a join: optional input rows, exchange, sort and filter
 * effectiveness, plus upstream join count and totals, defaulting to empty or zero.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Jackson's NON_EMPTY leaves null and empty values out of the serialized output, and the defaults
 * let callers set only the statistics they actually have.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class JoinSideStats(num_join_input_rows: Option[Long] = None,
                         exchange: Option[Exchange] = None,
                         sort: Option[Sort] = None,
                         filter_effectiveness: Option[Double] = None,
                         num_upstream_joins: Int = 0,
                         total_upstream_exchanged_data: Long = 0,
                         total_upstream_spilled_data: Long = 0)
