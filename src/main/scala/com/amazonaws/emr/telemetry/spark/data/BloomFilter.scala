/*
 * Carries optional bloom filter statistics (subquery output rows, filter effectiveness, size,
 * generation time) plus a disabled flag.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * When Jackson serializes this, fields left as None are omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class BloomFilter(
  subquery_num_output_rows: Option[Long] = None,
  subquery_filter_effectiveness: Option[Double] = None,
  filter_size: Option[Long] = None,
  generation_time_ms: Option[Long] = None,
  disabled: Boolean = false
)
