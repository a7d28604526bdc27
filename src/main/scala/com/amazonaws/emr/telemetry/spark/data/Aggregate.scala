/*
 * Holds the metrics reported for one aggregation step as a record that Jackson serializes to JSON.
 * Only agg_type is required. Row counts are optional longs, the memory, spill, time and hash-probe
 * figures are MetricSummary values, and an Exchange may be attached.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

/**
 * NON_EMPTY makes Jackson skip empty values, so fields left at their None defaults are omitted
 * from the output.
 */
@JsonInclude(Include.NON_EMPTY)
case class Aggregate(
                      agg_type: String,
                      num_initial_input_rows: Option[Long] = None,
                      num_input_rows: Option[Long] = None,
                      num_output_rows: Option[Long] = None,

                      peak_memory: Option[MetricSummary] = None,
                      spill_size: Option[MetricSummary] = None,
                      aggregate_time: Option[MetricSummary] = None,
                      avg_hash_probe: Option[MetricSummary] = None,

                      exchange: Option[Exchange] = None,
                    )
