/*
 * Immutable record of one join: a required operator name, optional type, build side, row count and
 * per-side stats, plus a conversion flag defaulting to false.
 */
package com.amazonaws.emr.telemetry.spark.data
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Jackson leaves null or empty fields out of the serialized JSON.
 */
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
case class Join(join_operator: String,
                join_type: Option[String] = None,
                build_side: Option[String] = None,
                num_output_rows: Option[Long] = None,
                left_side_stats: Option[JoinSideStats] = None,
                right_side_stats: Option[JoinSideStats] = None,
                was_converted: Boolean = false)
